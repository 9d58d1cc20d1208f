/*
 * Moshi model of a JSON rating object, keeping every value as a string.
 */
package com.cyrilio.cuisine.recipes

import com.squareup.moshi.Json

data class RecipeRatingString(
    @Json(name = "@type")
    var type: String = "",
    
    var ratingValue: String = "",
    var ratingCount: String = "",
    var reviewCount: String = "",
)
