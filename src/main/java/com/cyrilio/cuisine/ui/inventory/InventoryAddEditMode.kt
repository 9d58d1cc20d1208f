/*
 * Add/edit modes with integer codes; from returns null for any unknown code.
 */
package com.cyrilio.cuisine.ui.inventory

enum class InventoryAddEditMode(val rawValue: Int) {
    NEW_FROM_PANTRY(0),
    NEW_FROM_GROCERY(1),
    EXISTING_ITEM(2);

    companion object {
        fun from(rawValue: Int) = values().find { it.rawValue == rawValue }
    }
}
