/*
 * Holds one recipe from a search response; each property has a default, so JSON keys that are
 * missing fall back to null or zero.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.Json

data class KnorrSearchEngineRecipe(
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "cookingTime")
    val cookingTime: Int = 0,
    @Json(name = "preparationTime")
    val preparationTime: Int = 0,
    @Json(name = "assets")
    val assets: KnorrSearchEngineRecipeAssets? = null,
    @Json(name = "aemProperties")
    val aemProperties: KnorrSearchEngineRecipeProperties? = null
)
