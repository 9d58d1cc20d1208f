/*
 * Holds one recipe decoded from JSON through Moshi, where the JSON key "@type" fills type, image
 * is a single string, and yield and times stay as text.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

/**
 * Every property is a mutable var with an empty default, so the class can be built with no
 * arguments and filled in later.
 */
data class ParsedWebImageStepsRecipe (
    var name: String = "",
    var image: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstruction> = emptyList(),
)
