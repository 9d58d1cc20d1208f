/*
 * Launches the recipe picker with the current choices as a string array and reads the chosen names
 * back as a list.
 */
package com.cyrilio.cuisine.ui.menu

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class RecipeSelectionContract : ActivityResultContract<List<String>, List<String>>() {

    override fun createIntent(context: Context, input: List<String>): Intent  {
        val intent = Intent(context, MenuSelectRecipesActivity::class.java)
        intent.putExtra("recipeChoices", input.toTypedArray())
        return intent
    }
    override fun parseResult(resultCode: Int, intent: Intent?): List<String> {
        // A non-OK result or a missing extra both yield an empty list; the picker must return its
        // choices as a string ArrayList under the same key.
        if (resultCode != Activity.RESULT_OK) return listOf()
        return intent?.getStringArrayListExtra("recipeChoices") ?: listOf()
    }
}
