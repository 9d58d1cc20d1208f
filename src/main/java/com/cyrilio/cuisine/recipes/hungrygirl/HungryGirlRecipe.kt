/*
 * Holds one recipe's fields for Moshi JSON mapping, with property names matching the JSON keys.
 * The defaults give empty strings, empty lists and a zero yield when a value is absent.
 */
package com.cyrilio.cuisine.recipes.hungrygirl

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

data class HungryGirlRecipe(
    var name: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: Int = 0,
    var recipeCategory: String = "",
    var keywords: List<String> = emptyList(),
    var image: List<String> = emptyList(),
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstruction> = emptyList()
)
