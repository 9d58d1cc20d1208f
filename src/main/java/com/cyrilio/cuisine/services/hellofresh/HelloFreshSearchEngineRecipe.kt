/*
 * Holds one search hit as parsed by Moshi; every field is a nullable String with a null default,
 * so a key missing from the JSON leaves that field null.
 */
package com.cyrilio.cuisine.services.hellofresh

import com.squareup.moshi.Json

data class HelloFreshSearchEngineRecipe(
    @Json(name = "id") var id: String? = null,
    @Json(name = "name") var name: String? = null,
    @Json(name = "slug") var slug: String? = null,
    @Json(name = "prepTime") var prepTime: String? = null,
    @Json(name = "totalTime") var totalTime: String? = null,
    @Json(name = "imagePath") var imagePath: String? = null,
)
