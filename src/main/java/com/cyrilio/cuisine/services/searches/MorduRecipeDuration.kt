/*
 * Adds one level between a recipe and its MorduDuration, matching the JSON nesting under the
 * duration key.
 */
package com.cyrilio.cuisine.services.searches

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MorduRecipeDuration(
    @Json(name = "duration") var duration: MorduDuration = MorduDuration(),
)
