/*
 * Opens the create/edit meal screen with the existing meal names and returns the name entered
 * there, or an empty string when the screen is cancelled or sends no name.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

class MealCreationContract : ActivityResultContract<List<String>, String>() {
    override fun createIntent(
        context: Context,
        input: List<String>
    ): Intent {
        val intent = Intent(context, MenuCreateEditMealActivity::class.java)
        val meals: Array<String> = input.toTypedArray()
        // The names travel as a String array under "meals"; an empty input list still sends an
        // empty array.
        intent.putExtra("meals", meals)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        if (resultCode != AppCompatActivity.RESULT_OK) {
            return ""
        }
        // A RESULT_OK with no intent or no "mealName" extra also ends in an empty string, so empty
        // covers every failed case.
        intent?.let {
            val name = it.getStringExtra("mealName")
            if (name != null)
                return name
        }
        return ""
    }
}
