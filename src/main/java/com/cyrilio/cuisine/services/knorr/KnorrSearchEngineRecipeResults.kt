/*
 * Top-level result wrapper whose data property has no default.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.Json

data class KnorrSearchEngineRecipeResults(
    @Json(name = "data")
    val data: KnorrRecipeData
)
