/*
 * Holds one recipe read from web JSON: image is one string, ingredients and instructions are plain
 * string lists, and Moshi maps the "@type" key to type.
 */
package com.cyrilio.cuisine.recipes

import com.squareup.moshi.Json

/**
 * Every property has an empty default, so the class can be built with no arguments.
 */
data class ParsedWebImageInstructionStringListRecipe(
    var name: String = "",
    //image represents single image URL from the webpage
    var image: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",
    @Json(name = "@type")
    var type: String = "",
    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRatingString = RecipeRatingString(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<String> = listOf()
)
