/*
 * Moshi model for a search hit's thumbnail, holding only its URL.
 */
package com.cyrilio.cuisine.services.stefanofaita

import com.squareup.moshi.Json

data class EmptyStefanoFaitaSearchEngineThumbnail(
    @Json(name = "url") var url: String? = null
)
