/*
 * Moshi maps a recipe category's type and name here, both null by default.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

data class TeleQuebecRecipeCategory(
    @Json(name = "type")
    val type : String? = null,
    @Json(name = "nom")
    val nom : String? = null
)
