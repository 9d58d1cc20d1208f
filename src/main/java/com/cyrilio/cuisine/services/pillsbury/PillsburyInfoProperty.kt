/*
 * Holds one named property of a search result, read from capitalized JSON keys. Its defaults are
 * null for the strings and zero for the rating average and count.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.squareup.moshi.Json

data class PillsburyInfoProperty(
    @Json(name = "Template")
    val template: String? = null,
    @Json(name = "Name")
    val name: String? = null,
    @Json(name = "Value")
    val value: String? = null,
    @Json(name = "AverageRating")
    val averageRating: Float = 0f,
    @Json(name = "RatingCount")
    val ratingCount: Int = 0
)
