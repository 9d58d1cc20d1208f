/*
 * Holds recipe data that Moshi maps from JSON, with property names following schema.org Recipe
 * fields and times kept as unparsed strings.
 */
package com.cyrilio.cuisine.recipes.hellofresh

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

data class HelloFreshRecipe(
    var name: String = "",
    var image: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type")
    var type: String = "",
    var recipeYield: Int = 0,
    var recipeCategory: String = "",
    var recipeCuisine: String = "",
    var keywords: List<String> = emptyList(),
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstruction> = emptyList()
)
