/*
 * Builds the launch intent for the defrost notification screen from a menu entry and hands back
 * that screen's raw result code, ignoring any returned intent.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.cyrilio.cuisine.data.Recipe

class RecipeDefrostNotificationContract : ActivityResultContract<DailyMenuEntry, Int>() {

    override fun createIntent(context: Context, input: DailyMenuEntry): Intent  {
        val intent = Intent(context, MenuRecipeDefrostNotificationActivity::class.java)
        // With no recipe the intent carries no extras at all, not even the servings quantity.
        input.recipe?.also {
            intent.putExtra("currentRecipeName", it.nameFrench)
            // Only one identifier is sent: the Firebase id when it is non-empty, otherwise the
            // vote id.
            if (it.firebaseId.isNotEmpty())
                intent.putExtra("currentRecipeFirebaseId", it.firebaseId)
            else
                intent.putExtra("currentRecipeVoteId", it.uniqueVoteId)
            intent.putExtra("recipeServicesQty", input.recipeServicesQty)
        }
        return intent
    }
    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return resultCode
    }
}
