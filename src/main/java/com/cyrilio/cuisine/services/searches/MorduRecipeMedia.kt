/*
 * Holds a recipe's media entry: its own url, a picture object, and isVideo, which stays false
 * unless the response sets it.
 */
package com.cyrilio.cuisine.services.searches

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MorduRecipeMedia(
    @Json(name = "url") var url: String = "",
    @Json(name = "picture") var picture: MorduRecipePicture = MorduRecipePicture(),
    @Json(name = "isVideo") var isVideo: Boolean = false,
)
