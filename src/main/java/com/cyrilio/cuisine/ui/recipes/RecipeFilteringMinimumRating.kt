/*
 * Four minimum-rating choices, from None up to FiveStars.
 */
package com.cyrilio.cuisine.ui.recipes

import java.io.Serializable

enum class RecipeFilteringMinimumRating : Serializable {
    None,
    ThreeStarsPlus,
    FourStarsPlus,
    FiveStars
}
