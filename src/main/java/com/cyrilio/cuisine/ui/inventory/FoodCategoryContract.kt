/*
 * Opens the category selection screen with the current category in the "foodCategory" extra. It
 * reads the chosen category back from the same key and falls back to an empty string.
 */
package com.cyrilio.cuisine.ui.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class FoodCategoryContract : ActivityResultContract<String, String>() {
    override fun createIntent(context: Context, input: String): Intent {
        val intent = Intent(context, FoodCategorySelectionActivity::class.java)
        intent?.putExtra("foodCategory", input)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        return if (resultCode == Activity.RESULT_OK) {
            // A cancelled result and a missing extra both yield an empty string.
            intent?.getStringExtra("foodCategory") ?: ""
        } else {
            ""
        }
    }

}
