package com.cyrilio.cuisine.ui.pantry

/**
 * Sort orders whose ordinals are passed between screens and read back as preference indices, so
 * reordering entries changes their meaning.
 */
enum class InventorySorting {
    ALPHABETICAL_AZ,
    ALPHABETICAL_ZA,
    CATEGORY_AZ,
    CATEGORY_ZA,
    STORAGE_AZ,
    STORAGE_ZA,
    EXPIRY_DATE_AZ,
    EXPIRY_DATE_ZA
}
