/*
 * Carries the search parameters. Omitted arguments give page 1 with 12 results, an empty term,
 * Best Match sorting and a fixed DataSource value. The generated adapter writes every field,
 * defaults included.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PillsburyRequestData(
    @Json(name = "pageIndex")
    val pageIndex: Int = 1,
    @Json(name = "searchTerm")
    val searchTerm: String = "",
    @Json(name = "pageSize")
    val pageSize: Int = 12,
    @Json(name = "sortKey")
    val sortKey: String = "Best Match",
    @Json(name = "DataSource")
    val dataSource: String = "d6fb75f5-d19a-49cd-9ba0-c10a6e45afb2"
)
