/*
 * The JSON body of a food.com search request. Every property has a default, so giving only a term
 * requests page 1 with 30 results.
 */
package com.cyrilio.cuisine.services.fooddotcom

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FoodDotComRequestData(
    @Json(name = "searchTerm") val searchTerm: String = "",
    @Json(name = "pn") val pn: Int = 1,                             // Page number requested
    @Json(name = "pageSize") val pageSize: Int = 30                 // === Results/page
)
