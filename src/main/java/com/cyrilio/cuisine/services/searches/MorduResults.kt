/*
 * Holds a list of MorduRecipe items, which is empty unless one is supplied.
 */
package com.cyrilio.cuisine.services.searches

data class MorduResults(
    var items: List<MorduRecipe> = listOf()
)
