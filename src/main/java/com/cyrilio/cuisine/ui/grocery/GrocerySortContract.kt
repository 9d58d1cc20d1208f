/*
 * Launches GrocerySortActivity and turns its result back into a GrocerySorting. The input sort is
 * not put in the intent, because the activity reads the stored preference itself.
 */
package com.cyrilio.cuisine.ui.grocery

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class GrocerySortContract : ActivityResultContract<GrocerySorting, GrocerySorting>() {
    override fun createIntent(context: Context, input: GrocerySorting): Intent {
        val intent = Intent(context, GrocerySortActivity::class.java)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): GrocerySorting {
        // A cancelled result, such as from the close button, or a missing intent yields
        // CATEGORY_AZ rather than the previous sort.
        if (resultCode != Activity.RESULT_OK) return GrocerySorting.CATEGORY_AZ
        return if (intent != null) {
            val sortChoice = intent.getIntExtra("sortChoice", GrocerySorting.CATEGORY_AZ.ordinal)
            GrocerySorting.values()[sortChoice]
        } else {
            return GrocerySorting.CATEGORY_AZ
        }
    }
}
