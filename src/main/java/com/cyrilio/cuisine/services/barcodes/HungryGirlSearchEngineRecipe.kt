/*
 * Holds one recipe search result's titles and URLs, each defaulting to an empty string.
 */
package com.cyrilio.cuisine.services.barcodes

data class HungryGirlSearchEngineRecipe(
        val title: String = "",
        val short_title: String = "",
        val thumb_url: String = "",
        val relative_url: String = ""
)
