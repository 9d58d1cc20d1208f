/*
 * Callback that reports a click on the list row at a given position.
 */
package com.cyrilio.cuisine.ui.grocery

interface GroceryItemNoteModifier {
	fun itemClick(position: Int)
}
