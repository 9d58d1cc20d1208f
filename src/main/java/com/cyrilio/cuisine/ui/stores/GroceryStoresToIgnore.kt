/*
 * Merchant ids to ignore; from returns the match or null.
 */
package com.cyrilio.cuisine.ui.stores

enum class GroceryStoresToIgnore(val merchantId: Int) {
    FlippDeals(6390);

    companion object {
        fun from(merchantId: Int): GroceryStoresToIgnore? = values().firstOrNull { it.merchantId == merchantId }
    }
}
