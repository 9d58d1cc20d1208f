/*
 * Holds a recipe object parsed by Moshi, with yield and image as string lists; every property
 * defaults to empty, so absent JSON keys leave blanks.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.recipes.parsers.RecipeInstructionSection
import com.squareup.moshi.Json

data class ParsedWebMultiYieldRecipe(
    var name: String = "",
    var image: List<String> = listOf(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name="@type") var type: String = "",
    var recipeYield: List<String> = listOf(),
    var recipeCategory: List<String> = listOf(),
    var keywords: String = "",
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstructionSection> = listOf(),
    var video: RecipeVideo = RecipeVideo(),
)
