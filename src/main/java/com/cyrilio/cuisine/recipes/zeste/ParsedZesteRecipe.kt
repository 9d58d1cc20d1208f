/*
 * Moshi model mapping the JSON "@graph" array onto ZesteRecipe entries.
 */
package com.cyrilio.cuisine.recipes.zeste

import com.squareup.moshi.Json

data class ParsedZesteRecipe(
    @Json(name = "@graph")
    var recipes: List<ZesteRecipe> = emptyList()
)
