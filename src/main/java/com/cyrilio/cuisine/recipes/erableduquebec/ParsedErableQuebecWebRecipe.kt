/*
 * Holds one recipe's fields as read from JSON with Moshi, with every field defaulting to an empty
 * value.
 */
package com.cyrilio.cuisine.recipes.erableduquebec

import com.cyrilio.cuisine.recipes.parsers.RecipeInstructionSection
import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

data class ParsedErableQuebecWebRecipe(
        var name: String = "",
        var prepTime: String = "",
        var cookTime: String = "",
        var totalTime: String = "",
        @Json(name = "@type") var type: String = "",
        var recipeYield: String = "",
        var recipeCategory: String = "",
        var keywords: String = "",
        var aggregateRating: RecipeRating = RecipeRating(),
        var recipeIngredient: List<String> = listOf(),
        var recipeInstructions: List<RecipeInstructionSection> = listOf()
)
