/*
 * Wraps the response's top-level "d" object, which stays null when absent.
 */
package com.cyrilio.cuisine.services.pillsbury

internal data class PillsburySearchEngineRecipes(
    val d: PillsburySearchEngineRecipesData? = null
)
