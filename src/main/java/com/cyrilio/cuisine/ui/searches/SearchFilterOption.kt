/*
 * Serializable set of search filters passed between activities as an Intent extra; defaults are no
 * type, LessThan30mins duration, no minimum rating and no websites.
 */
package com.cyrilio.cuisine.ui.searches

import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import java.io.Serializable

class SearchFilterOption : Serializable {
    var type: RecipeFilteringType = RecipeFilteringType.None
    var duration: RecipeFilteringDuration = RecipeFilteringDuration.LessThan30mins
    var minimumRating: RecipeFilteringMinimumRating = RecipeFilteringMinimumRating.None

    var recipeWebsites: ArrayList<String> = arrayListOf()
}
