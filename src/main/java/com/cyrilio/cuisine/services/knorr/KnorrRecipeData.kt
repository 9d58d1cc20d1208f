/*
 * Wraps the recipesList JSON array, defaulting to an empty list.
 */
package com.cyrilio.cuisine.services.knorr

import com.squareup.moshi.Json

data class KnorrRecipeData(
    @Json(name = "recipesList")
    val recipesList: List<KnorrSearchEngineRecipe> = emptyList()
)
