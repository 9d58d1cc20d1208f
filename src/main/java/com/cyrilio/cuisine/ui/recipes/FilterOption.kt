package com.cyrilio.cuisine.ui.recipes

import com.cyrilio.cuisine.data.RecipeAllergy
import java.io.Serializable

/**
 * Simple class to hold the values and options for filtering queried recipes.
 */
class FilterOption : Serializable {
    /**
     * Serializable, so every field's type must be serializable too. Duration is the only filter
     * not defaulting to None.
     */
    var type = RecipeFilteringType.None
    var duration = RecipeFilteringDuration.LessThan30mins
    var ingredientName: String = ""
    var ingredientAvailability = RecipeFilteringIngredientAvailability.None
    var minimumRating = RecipeFilteringMinimumRating.None
    var allergyExclusions: MutableList<RecipeAllergy> = ArrayList<RecipeAllergy>()
}
