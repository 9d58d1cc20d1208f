/*
 * Fields read from one JSON-LD block; each defaults to empty, so blocks without a headline are
 * later skipped.
 */
package com.cyrilio.cuisine.recipes.susancooksvegan

data class SusanCooksVeganSearchEngineRecipe(
    var headline: String = "",
    var url: String = "",
    var image: SusanCooksVeganSearchEngineRecipeImage = SusanCooksVeganSearchEngineRecipeImage()
)
