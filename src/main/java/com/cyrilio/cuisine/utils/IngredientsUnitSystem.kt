/*
 * Ingredient unit system choices, each paired with an integer rawValue.
 */
package com.cyrilio.cuisine.utils

enum class IngredientsUnitSystem (val rawValue: Int) {
    Default (0),
    Imperial (1),
    Metric (2)
}
