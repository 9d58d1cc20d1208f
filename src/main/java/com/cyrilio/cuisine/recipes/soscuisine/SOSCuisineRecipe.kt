/*
 * Holds one recipe as read from JSON with Moshi, where the type field comes from the "@type" key.
 * Every field has a default, so unset values stay as empty strings, zero, empty lists or a fresh
 * RecipeRating.
 */
package com.cyrilio.cuisine.recipes.soscuisine

import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

data class SOSCuisineRecipe (
    var name: String = "",
    var image: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: Int = 0,
    var recipeCategory: String = "",
    var keywords: List<String> = emptyList(),
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<String> = emptyList()
)
