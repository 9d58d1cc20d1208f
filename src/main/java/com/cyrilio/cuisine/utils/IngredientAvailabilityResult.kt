/*
 * Three outcomes for ingredient availability: fully, partially or not available.
 */
package com.cyrilio.cuisine.utils

enum class IngredientAvailabilityResult {
    fullyAvailable,
    partiallyAvailable,
    notAvailable
}
