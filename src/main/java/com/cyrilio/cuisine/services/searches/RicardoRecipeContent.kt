/*
 * Middle layer of a response: data holds content, content holds results, and results hold rows.
 */
package com.cyrilio.cuisine.services.searches

data class RicardoRecipeContent(
    var results: RicardoRecipeResults = RicardoRecipeResults()
)
