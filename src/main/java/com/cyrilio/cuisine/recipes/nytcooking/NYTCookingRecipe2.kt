/*
 * Holds recipe data read from JSON with Moshi, where the key "@type" fills type; every property
 * has a default, so an absent key leaves an empty string, empty list or default-constructed object
 * instead of failing.
 */
package com.cyrilio.cuisine.recipes.nytcooking

import com.cyrilio.cuisine.recipes.RecipeVideo
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

data class NYTCookingRecipe2 (
    var name: String = "",
    var image: List<String> = listOf(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstruction> = listOf(),
    var video: RecipeVideo = RecipeVideo()
)
