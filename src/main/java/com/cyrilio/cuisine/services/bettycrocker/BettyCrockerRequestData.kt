/*
 * Holds the paged search request body. Unless overridden it asks for page 1 with 12 results sorted
 * by "Best Match", and each field is written under its @Json name.
 */
package com.cyrilio.cuisine.services.bettycrocker

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BettyCrockerRequestData(
    @Json(name = "pageIndex") val pageIndex: Int = 1,
    @Json(name = "searchTerm") val searchTerm: String = "",
    @Json(name = "pageSize") val pageSize: Int = 12,
    @Json(name = "sortKey") val sortKey: String = "Best Match",
    @Json(name = "DataSource") val dataSource: String = "d6fb75f5-d19a-49cd-9ba0-c10a6e45afb2"
)
