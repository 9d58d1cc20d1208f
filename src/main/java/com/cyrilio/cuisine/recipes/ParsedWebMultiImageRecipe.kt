/*
 * Holds a recipe parsed by Moshi from JSON whose image is a list of strings and whose instructions
 * are a list of RecipeInstructionSection objects, not plain strings.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.recipes.parsers.RecipeInstructionSection
import com.squareup.moshi.Json

internal data class ParsedWebMultiImageRecipe(
    var name: String = String(),
    var image: List<String> = listOf(),
    var prepTime: String = String(),
    var cookTime: String = String(),
    @Json(name = "@type")
    var type: String = String(),
    var recipeYield: String = String(),
    var recipeCategory: String = String(),
    var keywords: String = String(),
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstructionSection> = listOf()
)
