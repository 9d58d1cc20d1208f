/*
 * Moshi model for one Zeste recipe entry; @Json maps the "Preparationtime", "Cookingtime" and
 * "@type" keys onto Kotlin names, and every field has a default, so absent keys leave empty
 * values.
 */
package com.cyrilio.cuisine.recipes.zeste

import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

data class ZesteRecipe(
    var name: String = "",
    var image: String = "",
    @Json(name = "Preparationtime")
    var prepTime: String = "",
    @Json(name = "Cookingtime")
    var cookTime: String = "",

    @Json(name = "@type")
    var type: String = "" ,
    var recipeYield: String = "" ,
    var recipeCategory: String = "" ,
    var keywords: String = "" ,
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: String = ""

)
