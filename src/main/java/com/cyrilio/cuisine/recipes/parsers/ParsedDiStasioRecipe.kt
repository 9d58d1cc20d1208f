/*
 * Moshi target for one recipe JSON object; rating and instruction sections decode into
 * RecipeRating and RecipeInstructionSection.
 */
package com.cyrilio.cuisine.recipes.parsers

import com.squareup.moshi.Json

/**
 * Every property defaults to an empty or zero value.
 */
data class ParsedDiStasioRecipe(
    var name: String = "",
    var image: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    @Json(name = "@type")
    var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstructionSection> = emptyList()
)
