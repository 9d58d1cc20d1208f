/*
 * Holds one recipe record from a search result, as listed in
 * FoodDotComSearchEngineRecipesResponse.results.
 */
package com.cyrilio.cuisine.services.fooddotcom

/**
 * All fields are nullable Strings defaulting to null, including ratings and times.
 */
data class FoodDotComSearchEngineRecipe(
    val recordType: String? = null,
    val has_photo: String? = null,
    val recipe_photo_url: String? = null,
    val main_num_ratings: String? = null,
    val main_rating: String? = null,
    val title: String? = null,
    val recipe_cooktime: String? = null,
    val recipe_preptime: String? = null,
    val recipe_totaltime: String? = null,
    val record_url: String? = null
)
