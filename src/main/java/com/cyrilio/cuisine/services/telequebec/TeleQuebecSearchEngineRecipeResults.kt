/*
 * Wraps the items array of a search response; when the key is absent, items is an empty list.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

data class TeleQuebecSearchEngineRecipeResults(
    @Json(name = "items") val items: List<TeleQuebecSearchEngineRecipe> = emptyList()
)
