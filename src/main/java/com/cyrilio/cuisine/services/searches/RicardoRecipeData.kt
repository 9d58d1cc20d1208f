/*
 * Top level of a search response, holding a status string plus the nested content.
 */
package com.cyrilio.cuisine.services.searches

data class RicardoRecipeData(
    var status: String = "",
    var content: RicardoRecipeContent = RicardoRecipeContent()
)
