/*
 * Top-level search response read by a generated Moshi adapter, with both lists defaulting to
 * empty. The searchAfter elements are EpicureSearchAfterData values.
 */
package com.cyrilio.cuisine.services.epicure

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class EpicureSearchEngineRecipeResults(
    @Json(name = "recipes") var recipes: List<EpicureRecipe> = listOf(),
    @Json(name = "searchAfter") var searchAfter: List<EpicureSearchAfterData> = listOf()
)
