/*
 * Holds the recipe fields that Moshi reads from the site's structured recipe JSON, with the
 * "@type" key mapped to type. Every field has an empty default, so keys absent from the JSON stay
 * blank.
 */
package com.cyrilio.cuisine.recipes.noovo

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

data class NoovoRecipe(
    var name: String = "",
    var image: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: List<String> = emptyList(),
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstruction> = emptyList()
)
