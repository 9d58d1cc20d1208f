/*
 * Barcode lookup response: status, message, product and code, all defaulted.
 */
package com.cyrilio.cuisine.services.barcodes

data class FoodItem(
        val status: Int = 0,
        val status_verbose: String? = null,
        val product: Product? = null,
        val code: String? = null,
)
