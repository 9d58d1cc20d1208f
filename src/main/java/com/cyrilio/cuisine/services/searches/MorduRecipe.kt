/*
 * Maps one search hit: its title, link, duration and media, each from the JSON key of the same
 * name. With the generated adapter, missing keys keep these defaults (empty strings or default
 * objects) instead of failing.
 */
package com.cyrilio.cuisine.services.searches

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MorduRecipe(
    @Json(name = "recipeDuration") var recipeDuration: MorduRecipeDuration = MorduRecipeDuration(),
    @Json(name = "title") var title: String = "",
    @Json(name = "link") var link: MorduRecipeLink = MorduRecipeLink(),
    @Json(name = "multimediaItem") var multimediaItem: MorduRecipeMultimediaItem = MorduRecipeMultimediaItem(),
)
