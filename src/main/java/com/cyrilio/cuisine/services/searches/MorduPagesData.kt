/*
 * Wraps the results object of a search page, or a default MorduResults() when missing.
 */
package com.cyrilio.cuisine.services.searches

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MorduPagesData(
    @Json(name = "results") var results: MorduResults = MorduResults()
)
