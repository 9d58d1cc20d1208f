/*
 * Holds the JSON "Results" list, which is empty when the key is absent.
 */
package com.cyrilio.cuisine.services.bettycrocker

import com.squareup.moshi.Json

data class BettyCrockerSearchEngineRecipesData(
    @Json(name = "Results")
    val results: List<BettyCrockerSearchEngineRecipe> = listOf()
)
