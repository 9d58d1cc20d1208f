/*
 * Chooses whether tapping a rebate opens its details or toggles selection.
 */
package com.cyrilio.cuisine.ui.grocery

enum class RebatesDisplayMode {
    NORMAL,
    ADD_TO_GROCERY_LIST
}
