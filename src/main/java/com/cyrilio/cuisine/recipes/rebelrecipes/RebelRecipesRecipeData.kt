/*
 * Moshi wrapper that reads recipe objects from the "@graph" array.
 */
package com.cyrilio.cuisine.recipes.rebelrecipes

import com.squareup.moshi.Json

data class RebelRecipesRecipeData(
        @Json(name = "@graph")
        var recipes: List<RebelRecipesRecipe> = emptyList()
) {
}
