/*
 * Launches RecipeCategoriesSelectionActivity with the current category ids and reads the selection
 * back; both directions use the "recipeCategories" extra.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class RecipeCategoriesContract : ActivityResultContract<ArrayList<Int>, ArrayList<Int>>() {

    override fun createIntent(context: Context, input: ArrayList<Int>): Intent {
        val intent = Intent(context, RecipeCategoriesSelectionActivity::class.java)
        intent.putExtra("recipeCategories", input)
        return intent
    }

    /**
     * Any result other than RESULT_OK, or a missing intent or extra, yields an empty list rather
     * than null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ArrayList<Int> {
        return when {
            resultCode != Activity.RESULT_OK -> {
                arrayListOf()
            }

            else -> {
                intent?.getIntegerArrayListExtra("recipeCategories") ?: arrayListOf()
            }
        }
    }
}
