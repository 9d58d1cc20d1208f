/*
 * Moshi maps a recipe image here: type and path default to null, declinaisons to an empty list.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

data class TeleQuebecRecipeImage(
    @Json(name = "type")
    val type : String? = null,
    @Json(name = "path")
    val path : String? = null,
    @Json(name = "declinaisons")
    val declinaisons : List<TeleQuebecRecipeImageDeclinaison> = emptyList()
)
