package com.cyrilio.cuisine.utils

/**
 * Defines availability result constants
 */

enum class GroceryItemAvailabilityResult {
    /**
     * Ordered from most to least available.
     */
    fullyAvailable,
    partiallyAvailable,
    notAvailable
}
