package com.cyrilio.cuisine.ui.pantry

/**
 * Enumerates three pantry display modes with no attached data.
 */
enum class PantryDisplayMode {
    NORMAL,
    GROCERY_EDIT,
    MEAL_GROCERY_SELECTION
}
