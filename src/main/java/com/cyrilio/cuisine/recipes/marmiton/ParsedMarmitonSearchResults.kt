/*
 * Wraps the list of search hits, which stays empty when the key is absent.
 */
package com.cyrilio.cuisine.recipes.marmiton

internal data class ParsedMarmitonSearchResults(
    var itemListElement: List<MarmitonSearchEngineRecipe> = emptyList(),
)
