/*
 * Opens the defrost notification screen for a menu entry and returns that screen's result code
 * unchanged.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class MealDefrostNotificationContract : ActivityResultContract<DailyMenuEntry, Int>() {
    override fun createIntent(
        context: Context,
        input: DailyMenuEntry
    ): Intent {
        val intent = Intent(context, MenuMealDefrostNotificationActivity::class.java)
        // The entry's uuid is passed as "currentMeal" only when both the meal name and the grocery
        // item list are non-empty.
        if (input.mealName.isNotEmpty() && input.mealGroceryItems.isNotEmpty()){
            intent.putExtra("currentMeal", input.uuid)
        }
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return resultCode
    }
}
