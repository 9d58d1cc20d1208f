/*
 * Holds the image address of a media picture, taken from url; it is empty if missing.
 */
package com.cyrilio.cuisine.services.searches

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MorduRecipePicture(
    @Json(name = "url") var url: String = "",
)
