/*
 * Holds one image variant's file value, null when the key is absent.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

data class TeleQuebecRecipeImageDeclinaison(
    @Json(name = "file") val file: String? = null
)
