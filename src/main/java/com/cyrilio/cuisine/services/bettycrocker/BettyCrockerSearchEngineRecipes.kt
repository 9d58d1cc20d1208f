/*
 * Wraps the search response in one nullable property that defaults to null.
 */
package com.cyrilio.cuisine.services.bettycrocker

data class BettyCrockerSearchEngineRecipes(
        val d: BettyCrockerSearchEngineRecipesData? = null
)
