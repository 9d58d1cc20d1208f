/*
 * One video stream entry, with source and sourceId both nullable.
 */
package com.cyrilio.cuisine.services.telequebec

data class TeleQuebecRecipeVideoStream(
    val source: String? = null,
    val sourceId: String? = null
)
