/*
 * Lists the places an inventory item can be stored, each with a stored integer code and a display
 * string resource, and converts back from either one.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.cyrilio.cuisine.R

enum class InventoryStorage(val rawValue: Int, val stringId: Int) {
    NOT_SPECIFIED(0, R.string.notSpecified),
    KITCHEN_REFRIGERATOR(1, R.string.kitchen_refrigerator),
    BASEMENT_REFRIGERATOR(2, R.string.basement_refrigerator),
    GARAGE_REFRIGERATOR(3, R.string.garage_refrigerator),
    KITCHEN_FREEZER(4, R.string.kitchen_freezer),
    BASEMENT_FREEZER(5, R.string.basement_freezer),
    GARAGE_FREEZER(6, R.string.garage_freezer),
    PANTRY_REFRIGERATOR(7, R.string.pantry_refrigerator),
    PANTRY_FREEZER(8, R.string.pantry_freezer),
    PANTRY(9, R.string.pantry_pantry),
    COUNTER(10, R.string.counter),
    OTHER(50, R.string.other),
    CUSTOM(100, -1);

    companion object {
        /**
         * Looks up by stored code and returns null for codes not listed, e.g. 50 gives OTHER and
         * 11 gives null.
         */
        fun from(rawValue: Int): InventoryStorage? {
            return values().find { it.rawValue == rawValue }
        }

        fun from(context: Context, localizedDisplay: String): InventoryStorage? {
            return allDisplayValues().find {
                context.getString(it.stringId) ==localizedDisplay
            }
        }

        /**
         * Leaves out CUSTOM, whose -1 is not a string resource, so the display lookup never calls
         * getString with it and CUSTOM can't be found by display text.
         */
        fun allDisplayValues(): Array<InventoryStorage> {
            val values = values().toMutableList()
            values.remove(CUSTOM)
            return values.toTypedArray()
        }
    }
}
