/*
 * Describes one search hit, with every field defaulting to an empty string or zero.
 */
package com.cyrilio.cuisine.services.searches

data class RicardoRecipe(
    var title: String = "",
    var thumbnail: String = "",
    var url: String = "",
    var type: String = "",
    var ratingAvg: Int = 0,
    var ratingTotal: Int = 0
)
