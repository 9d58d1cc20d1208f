/*
 * Wraps the media object inside a recipe's multimediaItem, defaulting to an empty
 * MorduRecipeMedia.
 */
package com.cyrilio.cuisine.services.searches

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MorduRecipeMultimediaItem(
    @Json(name = "media") var media: MorduRecipeMedia = MorduRecipeMedia(),
)
