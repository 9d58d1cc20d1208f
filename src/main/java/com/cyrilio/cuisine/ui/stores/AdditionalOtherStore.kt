/*
 * Holds extra non-grocery stores with a name string, a logo and a Canada-only flag; from looks one
 * up by merchant id, else null.
 */
package com.cyrilio.cuisine.ui.stores

import com.cyrilio.cuisine.R

enum class AdditionalOtherStore(val merchantId: Int, val storeNameResId: Int, val logoResId: Int, val isCanadaOnly: Boolean) {
    Dollarama(100000, R.string.dollarama, R.drawable.ic_dollarama, true);

    companion object {
        fun from(merchantId: Int): AdditionalOtherStore? = values().firstOrNull { it.merchantId == merchantId }
    }
}
