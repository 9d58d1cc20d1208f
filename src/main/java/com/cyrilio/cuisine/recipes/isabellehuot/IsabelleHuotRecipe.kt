/*
 * Holds one recipe's structured data as a Moshi-mapped class, with a default for every field so an
 * instance can be built empty.
 */
package com.cyrilio.cuisine.recipes.isabellehuot

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

data class IsabelleHuotRecipe(
    var name: String = "",
    var image: List<String> = listOf(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type")
    var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstruction> = listOf(),
    var aggregateRating: RecipeRatingString = RecipeRatingString())
