/*
 * Holds one recipe as a mutable data class, with each property defaulting to an empty string, an
 * empty list, or a new rating or video object.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.recipes.RecipeVideo
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.cyrilio.cuisine.recipes.parsers.RecipeRating

/**
 * Since every parameter has a default, CookBookRecipe() needs no arguments and can be filled in
 * later through its var properties.
 */
data class CookBookRecipe(
    var name: String = String(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstruction> = listOf(),
    var totalTime: String = String(),
    var prepTime: String = String(),
    var cookTime: String = String(),
    var recipeYield: String = String(),
    var image: List<String> = listOf(),
    var recipeCategory: String = String(),
    var keywords: String = String(),
    var aggregateRating: RecipeRating = RecipeRating(),
    var video: RecipeVideo = RecipeVideo()
)
