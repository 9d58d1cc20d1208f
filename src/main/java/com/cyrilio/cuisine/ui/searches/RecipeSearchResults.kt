/*
 * Mutable container pairing parsed search recipes with header text; both default empty.
 */
package com.cyrilio.cuisine.ui.searches

import com.cyrilio.cuisine.recipes.ParsedRecipe

data class RecipeSearchResults (
    var recipes: MutableList<ParsedRecipe> = emptyList<ParsedRecipe>().toMutableList(),
    var headerText: String = "",
)
