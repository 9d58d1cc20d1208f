/*
 * Holds one search result entry and maps its capitalised JSON keys to properties. The scalar
 * fields default to null when absent, and the two property lists default to empty.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.squareup.moshi.Json

internal data class PillsburySearchEngineRecipe(
    @Json(name = "Title")
    val title: String? = null,

    @Json(name = "ItemUrl")
    val itemUrl: String? = null,

    @Json(name = "ContentType")
    val contentType: String? = null,

    @Json(name = "StandardImages")
    val standardImages: PillsburyStandardImages? = null,

    @Json(name = "InfoProperties")
    val infoProperties: List<PillsburyInfoProperty> = emptyList(),

    @Json(name = "SecondaryProperties")
    val secondaryProperties: List<PillsburyInfoProperty> = emptyList()
)
