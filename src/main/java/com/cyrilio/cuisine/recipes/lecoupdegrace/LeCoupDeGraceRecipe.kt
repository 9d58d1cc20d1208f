/*
 * Holds recipe fields mapped from JSON by Moshi, with the "@type" key bound to type; every field
 * has an empty default, so an instance can be built without arguments.
 */
package com.cyrilio.cuisine.recipes.lecoupdegrace

import com.squareup.moshi.Json

data class LeCoupDeGraceRecipe(

    var name: String = "",

    var image: List<String> = listOf(),

    var prepTime: String = "",

    var cookTime: String = "",

    var totalTime: String = "",

    @Json(name = "@type") var type: String = "",

    var recipeYield: String = "",

    var recipeCategory: String = "",

    var recipeSubCategories: List<String> = listOf(),

    var keywords: String = "",

    var recipeIngredient: List<String> = listOf(),

    var recipeInstructions: List<String> = listOf()

)
