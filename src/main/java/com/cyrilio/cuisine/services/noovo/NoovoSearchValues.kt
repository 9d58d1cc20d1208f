package com.cyrilio.cuisine.services.noovo

import com.squareup.moshi.Json

/**
 * One page of search results; a missing results key leaves it null.
 */
data class NoovoSearchValues(
    @Json(name = "results") var results: List<NoovoSearchItem>? = null
)
