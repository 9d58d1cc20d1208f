/*
 * Maps capitalized JSON keys such as "Name" and "Value" onto one property entry; the text fields
 * default to null and the ratings to zero.
 */
package com.cyrilio.cuisine.services.bettycrocker

import com.squareup.moshi.Json

data class BettyCrockerInfoProperty(
        @Json(name = "Template") val template: String? = null,
        @Json(name = "Name") val name: String? = null,
        @Json(name = "Value") val value: String? = null,
        @Json(name = "AverageRating") val averageRating: Float = 0f,
        @Json(name = "RatingCount") val ratingCount: Int = 0
)
