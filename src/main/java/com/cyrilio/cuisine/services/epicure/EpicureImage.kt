/*
 * Holds the image URL from a recipe's tileImage object, defaulting to null.
 */
package com.cyrilio.cuisine.services.epicure

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class EpicureImage(
    @Json(name = "url") val url: String? = null
)
