/*
 * Innermost layer of a response, holding the recipe rows, which default to an empty ArrayList.
 */
package com.cyrilio.cuisine.services.searches

data class RicardoRecipeResults(
    var rows: List<RicardoRecipe> = arrayListOf()
)
