/*
 * Wraps the request parameters in a single top-level searchQuery object, which is the shape the
 * POST body takes.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PillsburyQueryData(
    @Json(name = "searchQuery")
    val searchQuery: PillsburyRequestData
)
