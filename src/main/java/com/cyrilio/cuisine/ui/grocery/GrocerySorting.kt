/*
 * Eight direction-and-grouping sorts whose ordinals are stored and passed, so their order matters.
 */
package com.cyrilio.cuisine.ui.grocery

enum class GrocerySorting {
    ALPHABETICAL_AZ, ALPHABETICAL_ZA, CATEGORY_AZ, CATEGORY_ZA, STORE_AZ, STORE_ZA, RECIPE_AZ, RECIPE_ZA
}
