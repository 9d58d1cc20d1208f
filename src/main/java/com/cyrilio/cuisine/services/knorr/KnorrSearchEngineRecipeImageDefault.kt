/*
 * Carries one image variant's thumbnail URL, null when absent.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.Json

data class KnorrSearchEngineRecipeImageDefault(
    @Json(name = "thumbUrl")
    val thumbUrl: String? = null
)
