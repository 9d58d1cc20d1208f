/*
 * Holds one recipe's structured data for Moshi JSON decoding, with the "@type" key mapped onto
 * type and every field defaulting to an empty value, so an absent key can leave a blank instead of
 * null.
 */
package com.cyrilio.cuisine.recipes.boblechef

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.cyrilio.cuisine.recipes.RecipeVideo
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.squareup.moshi.Json

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor; an unset
 * recipeYield stays 0.
 */
data class BobLeChefRecipe(
    var name: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    @Json(name = "@type")
    var type: String = "",
    var recipeYield: Int = 0,
    var recipeCategory: String = "",
    var keywords: String = "",
    var image: List<String> = emptyList(),
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstruction> = emptyList(),
    var video: RecipeVideo = RecipeVideo()
)
