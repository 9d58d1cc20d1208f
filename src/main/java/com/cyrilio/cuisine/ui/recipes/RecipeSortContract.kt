/*
 * Launches RecipeSortActivity and turns its result back into a SortOption, falling back to AZ when
 * the activity is cancelled or returns no data.
 */
package com.cyrilio.cuisine.ui.recipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class RecipeSortContract : ActivityResultContract<SortOption, SortOption>() {
    /**
     * The input option is not put in the intent; the activity loads the stored choice itself.
     */
    override fun createIntent(context: Context, input: SortOption): Intent {
        return Intent(context, RecipeSortActivity::class.java)
    }

    /**
     * Decodes the ordinal written by saveSortChoice; a missing extra or a null intent also gives
     * AZ.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): SortOption {
        return if (resultCode == Activity.RESULT_OK) {
            intent?.let {
                val sortChoice = it.getIntExtra("sortChoice", SortOption.AZ.ordinal)
                SortOption.values()[sortChoice]
            } ?: SortOption.AZ
        } else {
            SortOption.AZ
        }
    }
}
