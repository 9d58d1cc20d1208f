/*
 * Opens RecipeFilterActivity with the current FilterOption in the "filterOption" extra and reads
 * the chosen option back. A cancelled result, a missing intent or a missing extra all give a fresh
 * default FilterOption, so callers never receive null.
 */
package com.cyrilio.cuisine.ui.recipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract

class RecipeFilterContract : ActivityResultContract<FilterOption, FilterOption>() {

    override fun createIntent(context: Context, input: FilterOption): Intent {
        val intent = Intent(context, RecipeFilterActivity::class.java)
        intent.putExtra("filterOption", input)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): FilterOption {
        return if (resultCode == Activity.RESULT_OK && intent != null) {
            // The typed getSerializableExtra overload exists only from API 33; older versions need
            // the deprecated call and a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("filterOption", FilterOption::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("filterOption") as FilterOption?
            } ?: FilterOption()
        } else {
            FilterOption()
        }
    }
}
