/*
 * Launches SearchesFilterActivity with the current SearchFilterOption serialized under the
 * "searchFilters" extra, and turns its result back into a SearchFilterOption.
 */
package com.cyrilio.cuisine.ui.searches

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract

class RecipeWebsiteFiltersContract : ActivityResultContract<SearchFilterOption, SearchFilterOption>() {
    override fun createIntent(context: Context, input: SearchFilterOption): Intent {
        val intent = Intent(context, SearchesFilterActivity::class.java)
        intent.putExtra("searchFilters", input)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): SearchFilterOption {
        // A cancelled result yields fresh default filters rather than the input the screen was
        // opened with.
        if (resultCode != Activity.RESULT_OK) {
            return SearchFilterOption()
        }
        val result = intent?.let {
            // API 33 added the typed getSerializableExtra; older versions use the deprecated
            // untyped call plus a cast.
            if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra("searchFilters", SearchFilterOption::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("searchFilters") as SearchFilterOption?
            }
        } ?: return SearchFilterOption()
        return result
    }
}
