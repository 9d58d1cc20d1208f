/*
 * Moshi model of an image object, mapping the JSON "@type" key and its url.
 */
package com.cyrilio.cuisine.recipes

import com.squareup.moshi.Json

data class RecipeImage(
    @Json(name="@type") var type: String = "",
    var url: String = ""
)
