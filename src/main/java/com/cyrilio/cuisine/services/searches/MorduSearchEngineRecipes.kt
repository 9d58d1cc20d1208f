/*
 * Wraps a MorduPagesData value, which defaults to a freshly constructed instance.
 */
package com.cyrilio.cuisine.services.searches

data class MorduSearchEngineRecipes(
    var data: MorduPagesData = MorduPagesData()
)
