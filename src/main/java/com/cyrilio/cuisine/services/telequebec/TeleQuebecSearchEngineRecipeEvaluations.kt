/*
 * Rating summary of a search hit: total and moyenne, both integers that default to zero.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

data class TeleQuebecSearchEngineRecipeEvaluations(
    @Json(name = "total") val total: Int = 0,
    @Json(name = "moyenne") val moyenne: Int = 0
)
