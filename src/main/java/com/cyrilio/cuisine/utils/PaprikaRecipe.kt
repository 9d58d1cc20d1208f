/*
 * Holds one recipe as mutable text fields, a category list and a numeric rating.
 */
package com.cyrilio.cuisine.utils

/**
 * Every parameter has an empty or zero default, so a no-argument instance can be filled field by
 * field.
 */
data class PaprikaRecipe(
    var name: String = "",
    var ingredients: String = "",
    var directions: String = "",
    var total_time: String = "",
    var prep_time: String = "",
    var cook_time: String = "",
    var servings: String = "",
    var source_url: String = "",
    var image_url: String = "",
    var categories: List<String> = emptyList(),
    var rating: Double = 0.0,
    var notes: String = "",
    var source: String = "",
    var photo_data: String = ""
)
