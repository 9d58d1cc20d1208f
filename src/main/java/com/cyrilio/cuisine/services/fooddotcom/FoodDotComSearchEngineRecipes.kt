/*
 * Outer wrapper whose response may be null, so callers check it before reading results.
 */
package com.cyrilio.cuisine.services.fooddotcom

data class FoodDotComSearchEngineRecipes(
    val response: FoodDotComSearchEngineRecipesResponse? = null
)
