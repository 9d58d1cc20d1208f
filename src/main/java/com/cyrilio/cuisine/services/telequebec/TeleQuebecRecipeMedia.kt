package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

/**
 * A missing id reads as 0, which the parser takes as "no video".
 */
data class TeleQuebecRecipeMedia(
    @Json(name = "id") val id: Int = 0
)
