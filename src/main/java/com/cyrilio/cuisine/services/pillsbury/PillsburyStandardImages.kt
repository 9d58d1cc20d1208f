/*
 * Carries a result's full-size and thumbnail image URLs; each is null when its key is absent.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.squareup.moshi.Json

internal data class PillsburyStandardImages(
    @Json(name = "StandardImageUrl")
    val standardImageUrl: String? = null,

    @Json(name = "ThumbnailImageUrl")
    val thumbnailImageUrl: String? = null
)
