/*
 * Moshi target for a recipe's rating.
 */
package com.cyrilio.cuisine.recipes.parsers

import com.squareup.moshi.Json

/**
 * RatingValue and ReviewCount take capitalised keys as strings, apart from the numeric fields.
 */
data class RecipeRating(
    @Json(name = "@type")
    var type: String = "",
    var ratingValue: Double = 0.0,
    var ratingCount: Int = 0,
    var reviewCount: Int = 0,
    var RatingValue: String = "",
    var ReviewCount: String = "",
)
