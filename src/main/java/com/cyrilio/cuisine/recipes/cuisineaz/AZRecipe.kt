/*
 * Holds one recipe's fields as Moshi reads them from JSON, with the JSON key "@type" mapped onto
 * the property type.
 */
package com.cyrilio.cuisine.recipes.cuisineaz

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.RecipeVideo
import com.squareup.moshi.Json

/**
 * Every property has a default value, so an instance can be created with no arguments at all.
 */
data class AZRecipe(
    var name: String = "",
    var image: List<String> = listOf(),
    var prepTime: String = "",
    var cookTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<String> = listOf(),
    var video: RecipeVideo = RecipeVideo()
)
