/*
 * Compile-time limits and defaults; both default times evaluate to 900, the product 15*60.
 */
package com.cyrilio.cuisine.utils

object Constants {
    const val maxHeightPicassoImage = 768
    const val maxWidthPicassoImage = 1024
    const val maxSuggestionSearchesFreeVersion = 10
    const val maxBarcodeScansFreeVersion = 25
    const val defaultRecipePortions = 4
    const val defaultRecipeCookTime = 15*60
    const val defaultRecipePrepTime = 15*60
}
