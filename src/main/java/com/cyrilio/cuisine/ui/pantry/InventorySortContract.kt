/*
 * Opens the pantry sort screen and decodes the chosen sort order from an ordinal integer extra.
 */
package com.cyrilio.cuisine.ui.pantry

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class InventorySortContract : ActivityResultContract<InventorySorting, InventorySorting>() {

    /**
     * The sorting passed in is not sent; the sort screen reads the saved preference itself.
     */
    override fun createIntent(context: Context, input: InventorySorting): Intent {
        return Intent(context, PantrySortActivity::class.java)
    }
    override fun parseResult(resultCode: Int, intent: Intent?): InventorySorting {
        // Any non-OK result, including closing the screen without saving, falls back to
        // CATEGORY_AZ rather than the previous choice.
        if (resultCode == Activity.RESULT_OK) {
            intent?.getIntExtra("sortChoice", InventorySorting.CATEGORY_AZ.ordinal)?.let {
                // The extra must be a valid ordinal of InventorySorting; for example 5 maps to
                // STORAGE_ZA.
                return InventorySorting.values()[it]
            }
        }
        return InventorySorting.CATEGORY_AZ
    }
}
