/*
 * Describes one merchant flyer entry; every field has a default, so partial data still constructs.
 */
package com.cyrilio.cuisine.services.stores

data class Flyer(
        val merchant: String? = null,
        val merchant_logo: String? = null,
        val categories: List<String> = emptyList(),
        val merchant_id: Int = 0
)
