/*
 * Holds one recipe read from JSON, with several image strings, a whole-number yield, a single
 * category string and instructions grouped into sections; each property has an empty or zero
 * default.
 */
package com.cyrilio.cuisine.recipes.mordu

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.parsers.RecipeInstructionSection
import com.squareup.moshi.Json

data class ParsedWebMorduMultiImageRecipe(
    var name: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: Int = 0,
    var recipeCategory: String = "",
    var keywords: String = "",
    var image: List<String> = listOf(),
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstructionSection> = listOf()
)
