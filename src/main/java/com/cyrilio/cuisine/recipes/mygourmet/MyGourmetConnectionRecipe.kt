/*
 * Holds one recipe read from JSON, where yield and category are string lists, a total time is kept
 * beside prep and cook times, and instructions form one flat list.
 */
package com.cyrilio.cuisine.recipes.mygourmet

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

data class MyGourmetConnectionRecipe(
    var name: String = "",
    var image: List<String> = listOf(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: List<String> = listOf(),
    var recipeCategory: List<String> = listOf(),
    var keywords: String = "",
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstruction> = listOf()
)
