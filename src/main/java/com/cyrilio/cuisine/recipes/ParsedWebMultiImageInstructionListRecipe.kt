/*
 * Holds a recipe decoded from JSON whose image is a list of strings, whose recipeYield is an
 * integer and whose rating is a RecipeRatingString.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

data class ParsedWebMultiImageInstructionListRecipe (
    var name: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: Int = 0,
    var recipeCategory: String = "",
    var keywords: String = "",
    var image: List<String> = emptyList(),
    var aggregateRating : RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstruction> = emptyList(),
)
