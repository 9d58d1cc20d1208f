/*
 * Video fields for Moshi; the JSON key "@type" maps to type.
 */
package com.cyrilio.cuisine.recipes

import com.squareup.moshi.Json

data class RecipeVideo(
        @Json(name = "@type") var type: String = "",
        var embedUrl: String = "",
        var contentUrl: String = ""
)
