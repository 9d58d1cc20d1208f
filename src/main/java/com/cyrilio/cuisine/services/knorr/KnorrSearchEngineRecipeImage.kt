/*
 * Lists image variants under key default; empty when absent.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.Json

data class KnorrSearchEngineRecipeImage(
    @Json(name = "default")
    val default: List<KnorrSearchEngineRecipeImageDefault> = listOf()
)
