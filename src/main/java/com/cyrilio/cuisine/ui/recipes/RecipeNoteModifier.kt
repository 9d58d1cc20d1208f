/*
 * Reports a click on the item at the given list position.
 */
package com.cyrilio.cuisine.ui.recipes

interface RecipeNoteModifier {

    fun itemClick(position: Int)
}
