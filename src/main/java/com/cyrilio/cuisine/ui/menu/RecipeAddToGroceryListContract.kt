/*
 * Launches MenuRecipeAddToGroceryListActivity for a DailyMenuEntry and hands back the raw result
 * code. It sends the recipe's French name and its Firebase id, or its unique vote id when the
 * Firebase id is empty, plus the chosen servings. These are the same extra keys the defrost
 * activity uses to find its recipe.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class RecipeAddToGroceryListContract : ActivityResultContract<DailyMenuEntry, Int>()
{
    override fun createIntent(context: Context, input: DailyMenuEntry): Intent
    {
        val intent = Intent(context, MenuRecipeAddToGroceryListActivity::class.java)
        val currentRecipe = input.recipe
        // With no recipe, the intent carries no extras at all.
        if (currentRecipe != null)
        {
            intent.putExtra("currentRecipeName", input.recipe?.nameFrench)

            if (currentRecipe.firebaseId.isNotEmpty())
            {
                intent.putExtra("currentRecipeFirebaseId", currentRecipe.firebaseId)
            }
            else
            {
                intent.putExtra("currentRecipeVoteId", currentRecipe.uniqueVoteId)
            }

            intent.putExtra("recipeServicesQty", input.recipeServicesQty)
        }
        return intent
    }

    /**
     * Passes the result code through unchanged, for example Activity.RESULT_OK (-1) when the
     * launched screen finishes with setResult(RESULT_OK).
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Int
    {
        return resultCode
    }
}
