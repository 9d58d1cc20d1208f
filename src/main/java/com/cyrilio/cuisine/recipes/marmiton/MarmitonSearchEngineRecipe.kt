/*
 * Holds one search result's name, url, image list and prepTime, all defaulting to empty.
 */
package com.cyrilio.cuisine.recipes.marmiton

data class MarmitonSearchEngineRecipe(
    var name: String = "",
    var url: String = "",
    var image: List<String> = listOf(),
    var prepTime: String = ""
)
