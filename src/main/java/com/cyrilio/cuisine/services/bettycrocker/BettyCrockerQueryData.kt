/*
 * Wraps the request data under a "searchQuery" key, using a generated Moshi adapter.
 */
package com.cyrilio.cuisine.services.bettycrocker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BettyCrockerQueryData(
        @Json(name = "searchQuery") val searchQuery: BettyCrockerRequestData
)
