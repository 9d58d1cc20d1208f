/*
 * Wraps a search response's items, which stay empty when the JSON lacks that key.
 */
package com.cyrilio.cuisine.services.hellofresh

import com.squareup.moshi.Json

data class HelloFreshSearchEngineRecipeResults (
    @Json(name = "items") var items: List<HelloFreshSearchEngineRecipe> = emptyList(),
)
