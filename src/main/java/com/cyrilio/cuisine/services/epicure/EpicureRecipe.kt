/*
 * Maps one entry of the search results' recipes list. Every field is nullable and defaults to
 * null, including times and servings, which stay as raw strings.
 */
package com.cyrilio.cuisine.services.epicure

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class EpicureRecipe(
    @Json(name = "recipeName") val recipeName: String? = null,
    @Json(name = "totalTime") val totalTime: String? = null,
    @Json(name = "servings") val servings: String? = null,
    @Json(name = "epicureComUrl") val epicureComUrl: String? = null,

    @Json(name = "tileImage") val tileImage: EpicureImage? = null,
)
