/*
 * Maps merchant ids to extra grocery stores; from returns the matching entry, or null when no id
 * matches.
 */
package com.cyrilio.cuisine.ui.stores

enum class AdditionalGroceryStore(val merchantId: Int) {
    Costco(2596),
    Pharmaprix(2170),
    ShoppersDrugMart(208),
    Rossy(3544),
    Hart(3482),
    JeanCoutu(2521),
    Uniprix(3467),
    Brunet(3753),
    Rexall(2023);

    companion object {
        fun from(merchantId: Int): AdditionalGroceryStore? = values().firstOrNull { it.merchantId == merchantId }
    }
}
