/*
 * Carries the recipe's path string, null when the key is absent.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.Json

data class KnorrSearchEngineRecipeProperties(
    @Json(name = "path")
    val path: String? = null
)
