/*
 * Lists language names from a string array, one row each, and shows a checked circle on the row
 * that matches the device's default locale. The mark is recomputed from Locale.getDefault() on
 * every bind, so the adapter holds no selection state.
 */
package com.cyrilio.cuisine.ui.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.LanguageSelectionItemRowBinding
import java.util.Locale

/**
 * The order of languages is the row order, which the hosting activity relies on to map taps to
 * codes.
 */
class LanguageSelectionAdapter(private val context: Context, private val languages: Array<String>) :
    RecyclerView.Adapter<LanguageSelectionAdapter.LanguageSelectionHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LanguageSelectionHolder {
        val binding = LanguageSelectionItemRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return LanguageSelectionHolder(context, binding)
    }

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onBindViewHolder(holder: LanguageSelectionHolder, position: Int) {
        return holder.bindLanguage(context, languages[position])
    }

    class LanguageSelectionHolder(val context: Context, val binding: LanguageSelectionItemRowBinding)
        : RecyclerView.ViewHolder(binding.root) {
        private var language: String? = null

        fun bindLanguage(context: Context, language: String) {
            this.language = language

            binding.categoryName.text = language

            // displayName can include a country, such as "English (Canada)", while displayLanguage
            // gives only "English". Checking both lets an array entry match either form.
            val defaultDisplayName = Locale.getDefault().displayName
            val defaultDisplayLanguage = Locale.getDefault().displayLanguage

            // The current language is checked when it matches the default locale's name or language
            if (defaultDisplayName.compareTo(language, ignoreCase = true) == 0 ||
                defaultDisplayLanguage.compareTo(language, ignoreCase = true) == 0) {
                // Both branches set an image because a recycled holder may still show the checked
                // circle from another row.
                binding.selectionImageView.setImageDrawable(ContextCompat
                    .getDrawable(context, R.drawable.circle_checked))
            } else {
                binding.selectionImageView.setImageDrawable(ContextCompat
                    .getDrawable(context, R.drawable.circle))
            }
        }
    }
}
