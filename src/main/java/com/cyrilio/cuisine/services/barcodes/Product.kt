/*
 * Describes a product by its names, quantity, image and tag lists; the names default to null and
 * both lists to empty.
 */
package com.cyrilio.cuisine.services.barcodes

data class Product (
    // Name
    val product_name: String? = null,
    val product_name_fr: String? = null,
    val product_name_en: String? = null,

    val quantity: String? = null,
    var image_url: String? = null,

    val categories_tags: List<String> = emptyList(),

    // Warnings
    val allergens_tags: List<String> = emptyList()
)
