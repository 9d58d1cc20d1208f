/*
 * Recipe list sort choices, Serializable so they can be stored in a Bundle.
 */
package com.cyrilio.cuisine.ui.recipes

import java.io.Serializable

enum class SortOption : Serializable {
    AZ, ZA, PREPERATION_TIME, COOKING_TIME, TOTAL_TIME, RATING
}
