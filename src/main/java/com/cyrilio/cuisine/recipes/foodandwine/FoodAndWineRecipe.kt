/*
 * Holds one recipe read from structured recipe data, with every field defaulting to an empty value
 * so that keys absent from the source still produce a usable object.
 */
package com.cyrilio.cuisine.recipes.foodandwine

import com.cyrilio.cuisine.recipes.RecipeImage
import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

data class FoodAndWineRecipe(
    var name: String = "",
    var image: RecipeImage = RecipeImage(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type")
    var type: List<String> = listOf(),
    var recipeYield: String = "",
    var recipeCategory: List<String> = listOf(),
    var keywords: String = "",
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstruction> = listOf()
)
