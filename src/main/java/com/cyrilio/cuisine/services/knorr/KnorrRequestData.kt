/*
 * Holds the search request body; generated adapters map each field to its capitalized JSON key,
 * and the defaults ask for page 1 with 12 results and did-you-mean enabled.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KnorrRequestData(
    @Json(name = "PageIndex")
    val pageIndex: Int = 1,
    @Json(name = "SearchKeyword")
    val searchKeyword: String = "",
    @Json(name = "SU")
    val su: String = "",
    @Json(name = "PageSize")
    val pageSize: Int = 12,
    @Json(name = "EnableDidYouMean")
    val enableDidYouMean: Boolean = true
)
