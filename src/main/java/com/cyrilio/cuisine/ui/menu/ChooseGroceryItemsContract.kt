/*
 * Launches the grocery-item chooser screen with no extras on the intent and hands the caller the
 * raw activity result code unchanged.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class ChooseGroceryItemsContract : ActivityResultContract<Int, Int>() {
    override fun createIntent(
        context: Context,
        input: Int
    ): Intent {
        return Intent(context, MenuMealChooseGroceryItemsActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return resultCode
    }
}
