/*
 * One recipe time entry read from JSON: a type label, an integer duree defaulting to zero, and its
 * dureeIso8601 text.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

data class TeleQuebecRecipeTime(
    @Json(name = "typeTemps") val typeTemps: String? = null,
    @Json(name = "duree") val duree: Int = 0,
    @Json(name = "dureeIso8601") val dureeIso8601: String? = null
)
