/*
 * Shows the about screen from its view binding and closes it on the first user interaction.
 */
package com.cyrilio.cuisine.ui

import android.os.Bundle
import com.cyrilio.cuisine.databinding.ActivityAboutBinding

class AboutActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Any touch, key or trackball event on this screen finishes it at once.
        finish()
    }

}
