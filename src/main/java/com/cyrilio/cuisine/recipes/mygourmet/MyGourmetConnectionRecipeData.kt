/*
 * Holds the Moshi-decoded root whose "@graph" array lists page recipe nodes.
 */
package com.cyrilio.cuisine.recipes.mygourmet

import com.squareup.moshi.Json

data class MyGourmetConnectionRecipeData(
    @Json(name = "@graph") var graph: List<MyGourmetConnectionRecipe> = listOf()
)
