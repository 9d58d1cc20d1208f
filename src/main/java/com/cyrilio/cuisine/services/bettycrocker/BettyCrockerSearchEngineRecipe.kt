/*
 * Models one recipe entry of a search response and maps the capitalised JSON keys to Kotlin
 * properties. Absent text and image fields become null, and both property lists default to empty.
 */
package com.cyrilio.cuisine.services.bettycrocker

import com.squareup.moshi.Json

data class BettyCrockerSearchEngineRecipe(
        @Json(name = "Title") val title: String? = null,
        @Json(name = "ItemUrl") val itemUrl: String? = null,
        @Json(name = "ContentType") val contentType: String? = null,
        @Json(name = "StandardImages") val standardImages: BettyCrockerStandardImages? = null,
        @Json(name = "InfoProperties") val infoProperties: List<BettyCrockerInfoProperty> = emptyList(),
        @Json(name = "SecondaryProperties") val secondaryProperties: List<BettyCrockerInfoProperty> = emptyList()
)
