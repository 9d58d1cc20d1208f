/*
 * Callbacks a menu row uses to report serving changes and button presses by adapter position.
 */
package com.cyrilio.cuisine.ui.menu

interface MenuEntryModifier {
    fun portionsModified(recipePosition: Int, newValue: Int)
    fun addToGroceryListButtonClicked(recipePosition: Int)
    fun defrostNotificationButtonClicked(recipePosition: Int)
    fun notificationButtonClicked(recipePosition: Int)
}
