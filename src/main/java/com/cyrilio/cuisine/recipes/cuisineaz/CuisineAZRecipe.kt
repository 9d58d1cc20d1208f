/*
 * Wraps a JSON object whose "@graph" array is read as AZRecipe entries.
 */
package com.cyrilio.cuisine.recipes.cuisineaz

import com.squareup.moshi.Json

data class CuisineAZRecipe(
    @Json(
        name = "@graph"
    ) var recipes: List<AZRecipe> = emptyList(),
)
