/*
 * Three recipe duration ranges: under 30, 30 to 60, over 60 minutes.
 */
package com.cyrilio.cuisine.ui.recipes

import java.io.Serializable

enum class RecipeFilteringDuration : Serializable {
    LessThan30mins, Between30to60mins, MoreThan60mins
}
