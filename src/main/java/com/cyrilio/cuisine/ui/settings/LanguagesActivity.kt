/*
 * Lists the available languages and, on a tap, stores the code at the same index and relaunches
 * the app. R.array.languages supplies the row labels and R.array.language_codes the stored codes,
 * paired by position. The two arrays must therefore keep the same order and length. After saving,
 * the launch intent clears the existing task so every screen is rebuilt in the new language.
 */
package com.cyrilio.cuisine.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivityLanguagesBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.OnItemClickListener
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.addOnItemClickListener

class LanguagesActivity : CuisineAppCompatActivity() {
    private lateinit var binding : ActivityLanguagesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLanguagesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Index i here must correspond to index i in language_codes.
        val languages = resources.getStringArray(R.array.languages)

        val adapter = LanguageSelectionAdapter(this, languages)
        binding.languagesRecyclerView.adapter = adapter
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.languagesRecyclerView.layoutManager = linearLayoutManager

        binding.languagesRecyclerView.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                // Read on each tap. A position past the end of this array would throw.
                val languageCodes = resources.getStringArray(R.array.language_codes)

                // Saved before the restart so the relaunched app reads the new value.
                UserPreferencesManager.Language.setLanguageSetting(languageCodes[position], this@LanguagesActivity)

                // Restart the app so the new language is applied everywhere
                val intent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
                // getLaunchIntentForPackage can return null. In that case nothing restarts,
                // although the setting is already saved.
                intent?.let {
                    // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK.
                    // Used together, they finish the current task, including this screen, and
                    // start the launcher activity fresh.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it)
                }
            }
        })
    }
}
