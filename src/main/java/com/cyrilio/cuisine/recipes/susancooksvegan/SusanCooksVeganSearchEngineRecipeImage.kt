/*
 * Nested image object of a JSON-LD entry; its url becomes the recipe's imageUrl.
 */
package com.cyrilio.cuisine.recipes.susancooksvegan

data class SusanCooksVeganSearchEngineRecipeImage(
    var url: String = ""
)
