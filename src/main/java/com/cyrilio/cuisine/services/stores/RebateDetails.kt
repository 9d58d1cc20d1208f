/*
 * Wraps a single required RebateItem, the one field here without a default.
 */
package com.cyrilio.cuisine.services.stores

data class RebateDetails(
        val item: RebateItem
)
