/*
 * One recipe hit in a search response, mapping JSON keys such as titre and dureeTotal onto Kotlin
 * properties.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

/**
 * Unlike every other field here, evaluations has no default value, so it cannot be left out.
 */
data class TeleQuebecSearchEngineRecipe(
    @Json(name = "type") val type: String? = null,
    @Json(name = "id") val id: Int = 0,
    @Json(name = "titre") val titre: String? = null,
    @Json(name = "slug") val slug: String? = null,
    @Json(name = "dureeTotal") val dureeTotal: Int = 0,
    @Json(name = "evaluations") val evaluations: TeleQuebecSearchEngineRecipeEvaluations,
    @Json(name = "images") val images: List<TeleQuebecRecipeImage> = emptyList(),
)
