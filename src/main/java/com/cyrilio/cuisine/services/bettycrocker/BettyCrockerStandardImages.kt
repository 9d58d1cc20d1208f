/*
 * Maps the standard and thumbnail image URLs from JSON, and either one stays null when its key is
 * missing.
 */
package com.cyrilio.cuisine.services.bettycrocker

import com.squareup.moshi.Json

data class BettyCrockerStandardImages(
    @Json(name = "StandardImageUrl")
    val standardImageUrl: String? = null,
    @Json(name = "ThumbnailImageUrl")
    val thumbnailImageUrl: String? = null
)
