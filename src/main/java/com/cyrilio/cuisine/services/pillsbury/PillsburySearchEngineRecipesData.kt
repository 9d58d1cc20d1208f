/*
 * Holds the "Results" array of entries, empty when the key is missing.
 */
package com.cyrilio.cuisine.services.pillsbury

import com.squareup.moshi.Json

internal data class PillsburySearchEngineRecipesData(
    @Json(name = "Results")
    val results: List<PillsburySearchEngineRecipe> = emptyList()
)
