package com.cyrilio.cuisine.recipes.jamieoliver

import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

/**
 * This class stores the data received during parsing
 */
data class ParsedJamieOliverRecipe(
    var name: String = "",
    var image: List<String> = emptyList(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name="@type") var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: String = "",
)
