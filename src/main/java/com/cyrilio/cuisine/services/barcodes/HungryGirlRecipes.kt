/*
 * Holds a list of recipes, empty when none are supplied.
 */
package com.cyrilio.cuisine.services.barcodes

data class HungryGirlRecipes(
        val recipes: List<HungryGirlSearchEngineRecipe> = emptyList()
)
