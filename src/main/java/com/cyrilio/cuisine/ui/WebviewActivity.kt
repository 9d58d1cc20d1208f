/*
 * Shows a web page in a WebView under a toolbar titled from the "title" extra, with Up acting like
 * Back. The "website" extra is loaded only when it is a valid URL.
 */
package com.cyrilio.cuisine.ui

import android.os.Bundle
import android.webkit.URLUtil
import com.cyrilio.cuisine.databinding.ActivityWebviewBinding

class WebviewActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityWebviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val title = intent.getStringExtra("title")
        val website = intent.getStringExtra("website")

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            this.title = title
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // isValidUrl returns false for null, so the !! below cannot throw; a missing or invalid
        // URL leaves the page blank.
        if (URLUtil.isValidUrl(website)) {
            binding.webview.loadUrl(website!!)
        }
        binding.webview.requestFocus()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

}
