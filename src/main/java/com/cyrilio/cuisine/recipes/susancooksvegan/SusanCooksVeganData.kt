/*
 * Moshi maps the JSON "@graph" array onto graph as a list of recipe nodes.
 */
package com.cyrilio.cuisine.recipes.susancooksvegan

import com.squareup.moshi.Json

data class SusanCooksVeganData(
    @Json(name = "@graph") var graph: List<SusanCooksVeganRecipe> = emptyList()
)
