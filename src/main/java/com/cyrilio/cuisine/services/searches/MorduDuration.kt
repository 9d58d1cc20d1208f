/*
 * Holds a recipe duration in whole seconds, read from tickInSeconds; it is 0 when absent.
 */
package com.cyrilio.cuisine.services.searches

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MorduDuration(
    @Json(name = "tickInSeconds") var tickInSeconds: Int = 0,
)
