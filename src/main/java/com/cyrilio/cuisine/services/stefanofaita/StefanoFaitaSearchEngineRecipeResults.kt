/*
 * Top-level search response, with the list of hits read from the JSON key data.
 */
package com.cyrilio.cuisine.services.stefanofaita

import com.squareup.moshi.Json

data class StefanoFaitaSearchEngineRecipeResults(
    @Json(name = "data") var data: List<StefanoFaitaSearchEngineRecipe> = emptyList()
)
