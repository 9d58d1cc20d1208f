/*
 * Holds recipes decoded from a JSON-LD block's @graph array.
 */
package com.cyrilio.cuisine.recipes.recipemagik

import com.squareup.moshi.Json

data class RecipeMagikRecipeData(@Json(name = "@graph") var recipes: List<RecipeMagikRecipe> = emptyList())
