/*
 * Holds one recipe read from JSON by Moshi; every field has an empty default, so keys missing from
 * the input keep their defaults, and only aggregateRating may be null.
 */
package com.cyrilio.cuisine.recipes.marmiton

import com.cyrilio.cuisine.recipes.RecipeVideo
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

internal data class ParsedMarmitonRecipe(
    var name: String = "",
    var image: List<String> = emptyList(),
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type")
    var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRating? = null,
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstruction> = emptyList(),
    var video: RecipeVideo = RecipeVideo(),
)
