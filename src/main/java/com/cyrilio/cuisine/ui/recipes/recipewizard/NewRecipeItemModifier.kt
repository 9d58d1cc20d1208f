/*
 * Lets a wizard list report which row was clicked by position.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

interface NewRecipeItemModifier {

    fun itemClick(position: Int)

}
