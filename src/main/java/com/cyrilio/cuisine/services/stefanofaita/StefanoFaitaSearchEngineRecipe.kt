/*
 * One search hit parsed by Moshi: thumbnail, title and link, each nullable and defaulting to null.
 */
package com.cyrilio.cuisine.services.stefanofaita

import com.squareup.moshi.Json

data class StefanoFaitaSearchEngineRecipe(
    @Json(name = "thumbnail") var thumbnail: EmptyStefanoFaitaSearchEngineThumbnail? = null,
    @Json(name = "title") var title: String? = null,
    @Json(name = "permalink") var permalink: String? = null
)
