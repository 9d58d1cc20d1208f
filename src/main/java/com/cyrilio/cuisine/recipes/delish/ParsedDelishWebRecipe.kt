/*
 * Holds the recipe fields of a page's structured recipe data for Moshi to fill. Every property has
 * a default, so a missing key leaves an empty value.
 */
package com.cyrilio.cuisine.recipes.delish

import com.cyrilio.cuisine.recipes.RecipeImage
import com.cyrilio.cuisine.recipes.RecipeVideo
import com.cyrilio.cuisine.recipes.parsers.RecipeInstructionSection
import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

data class ParsedDelishWebRecipe(
    var name: String = "",
    var image: List<RecipeImage> = emptyList(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",

    @Json(name = "@type")
    var type: String = "",

    var recipeYield: String = "",

    var recipeCategory: List<String> = emptyList(),

    var keywords: String = "",
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstructionSection> = emptyList(),
    var video: RecipeVideo = RecipeVideo()
)
