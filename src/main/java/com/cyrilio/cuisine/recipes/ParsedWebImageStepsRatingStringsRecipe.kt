/*
 * Holds a recipe mapped through Moshi, with image, times, yield and rating kept as strings; every
 * property has an empty default, so the class can be built without arguments.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

data class ParsedWebImageStepsRatingStringsRecipe(
        var name: String = "",
        var image: String = "",
        var prepTime: String = "",
        var cookTime: String = "",
        var totalTime: String = "",
        @Json(name = "@type") var type: String = "",
        var recipeYield: String = "",
        var recipeCategory: String = "",
        var keywords: String = "",
        var aggregateRating: RecipeRatingString = RecipeRatingString(),
        var recipeIngredient: List<String> = listOf(),
        var recipeInstructions: List<RecipeInstruction> = listOf(),
        var video: RecipeVideo = RecipeVideo()
)
