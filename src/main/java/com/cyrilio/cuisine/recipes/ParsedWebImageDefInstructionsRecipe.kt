/*
 * Holds one recipe read from web JSON through Moshi, with instructions kept as a single string and
 * empty defaults for fields the JSON omits.
 */
package com.cyrilio.cuisine.recipes

import com.squareup.moshi.Json

data class ParsedWebImageDefInstructionsRecipe(
    var name: String = "",
    var image: RecipeImage = RecipeImage(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type")
    var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: String = "",
)
