/*
 * Declares a single no-argument callback, onRecipeSelectionModified, for implementers.
 */
package com.cyrilio.cuisine.ui.menu

interface RecipeSelectionModifier {
    fun onRecipeSelectionModified()
}
