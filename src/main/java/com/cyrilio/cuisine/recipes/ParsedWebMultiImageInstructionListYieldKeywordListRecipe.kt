/*
 * Holds one recipe's structured web data: several image URLs, instruction objects, keyword
 * strings, one yield string and an optional rating, with text fields defaulting to empty strings,
 * lists to empty lists and the rating to null.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

data class ParsedWebMultiImageInstructionListYieldKeywordListRecipe(
    var name: String = "",
    var image: List<String> = listOf(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: List<String> = listOf(),
    var aggregateRating: RecipeRating? = null,
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstruction> = listOf(),
)
