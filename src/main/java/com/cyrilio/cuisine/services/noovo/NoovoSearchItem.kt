package com.cyrilio.cuisine.services.noovo

import com.squareup.moshi.Json

/**
 * url and image are paths on the site's host. Every field is optional, and any missing JSON key
 * leaves it null.
 */
data class NoovoSearchItem(
    @Json(name = "templateType") var templateType: String? = null,
    @Json(name = "title") var title: String? = null,
    @Json(name = "url") var url: String? = null,
    @Json(name = "image") var image: String? = null
)
