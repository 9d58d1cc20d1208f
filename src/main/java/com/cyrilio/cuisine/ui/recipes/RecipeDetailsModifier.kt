/*
 * Callback reporting a grocery-list ingredient's selection change by its position.
 */
package com.cyrilio.cuisine.ui.recipes

interface RecipeDetailsModifier {
    fun groceryListIngredientSelectionModified(position: Int, isSelected: Boolean)
}
