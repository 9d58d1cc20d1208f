/*
 * Callbacks for user actions on meals in a menu list; most address a meal by its menu's position
 * and its own position in that menu, and portion changes also pass the new count.
 */
package com.cyrilio.cuisine.ui.menu

interface MenuModifier {
    fun addToGroceryListButtonClicked(menuPosition: Int, menuItemPosition: Int)
    fun defrostNotificationButtonClicked(menuPosition: Int, menuItemPosition: Int)
    fun notificationButtonClicked(menuPosition: Int, menuItemPosition: Int)
    fun menuItemDeleted(menuPosition: Int, menuItemPosition: Int)
    fun menuItemCooked(menuPosition: Int, menuItemPosition: Int)
    fun portionsModified(menuPosition: Int, menuItemPosition: Int, newValue: Int)
    fun addMenuItemClicked(position: Int)
}
