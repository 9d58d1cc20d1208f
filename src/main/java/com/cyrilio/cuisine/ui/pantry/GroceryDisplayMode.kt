/*
 * Lists two grocery display modes, IN_STOCK and OUT_OF_STOCK, with no attached data.
 */
package com.cyrilio.cuisine.ui.pantry

enum class GroceryDisplayMode {
    IN_STOCK,
    OUT_OF_STOCK
}
