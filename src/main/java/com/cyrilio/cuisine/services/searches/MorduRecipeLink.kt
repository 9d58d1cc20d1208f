/*
 * Holds the address a recipe points to, from url; it is empty when absent.
 */
package com.cyrilio.cuisine.services.searches

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MorduRecipeLink(
    @Json(name = "url") var url: String = "",
)
