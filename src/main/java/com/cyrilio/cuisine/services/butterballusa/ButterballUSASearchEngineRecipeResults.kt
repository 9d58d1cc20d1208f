/*
 * Wraps the "results" list returned by getSearchItems, which is empty if the key is absent.
 */
package com.cyrilio.cuisine.services.butterballusa

import com.squareup.moshi.Json

data class ButterballUSASearchEngineRecipeResults(
    @Json(name = "results")
    var results: List<ButterballUSASearchEngineRecipe> = listOf()
)
