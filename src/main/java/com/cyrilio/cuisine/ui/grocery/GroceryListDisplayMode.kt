/*
 * Lists the grocery list's two display modes, NORMAL and PURCHASE_EDIT.
 */
package com.cyrilio.cuisine.ui.grocery

enum class GroceryListDisplayMode {
    NORMAL, PURCHASE_EDIT
}
