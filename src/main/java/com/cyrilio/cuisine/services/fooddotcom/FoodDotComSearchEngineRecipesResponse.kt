/*
 * Carries the list of recipe records; results is an empty list when not supplied.
 */
package com.cyrilio.cuisine.services.fooddotcom

data class FoodDotComSearchEngineRecipesResponse (
    val results: List<FoodDotComSearchEngineRecipe> = listOf()
)
