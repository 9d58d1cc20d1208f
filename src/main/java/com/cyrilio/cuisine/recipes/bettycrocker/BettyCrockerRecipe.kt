/*
 * Holds one recipe read from JSON through Moshi: name, image, times, yield, category, keywords,
 * rating, ingredients, instruction steps and video.
 */
package com.cyrilio.cuisine.recipes.bettycrocker

import com.cyrilio.cuisine.recipes.RecipeVideo
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

/**
 * Every property has an empty default, so a key missing from the JSON leaves an empty value rather
 * than null.
 */
data class BettyCrockerRecipe(
    var name: String = String(),
    var image: String = String(),
    var prepTime: String = String(),
    var cookTime: String = String(),
    var totalTime: String = String(),
    @Json(name = "@type")
    var type: String = String(),
    var recipeYield: String = String(),
    var recipeCategory: String = String(),
    var keywords: String = String(),
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstruction> = emptyList(),
    var video: RecipeVideo = RecipeVideo()
)
