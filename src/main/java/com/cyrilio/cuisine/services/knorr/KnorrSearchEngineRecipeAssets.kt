/*
 * Wraps the optional image block of a recipe's assets.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.Json

data class KnorrSearchEngineRecipeAssets(
    @Json(name = "image")
    val image: KnorrSearchEngineRecipeImage? = null
)
