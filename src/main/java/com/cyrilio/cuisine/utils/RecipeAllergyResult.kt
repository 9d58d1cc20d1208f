package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.data.RecipeIngredient

/**
 * Class~~ RecipeAllergyResult
 *
 * Class holding allergy information for a recipe, regarding a specific ingredient.
 *
 * *ingredient* is an ingredient tied to the recipe,
 * *allergies* is the list of allergies for this ingredient.
 */
class RecipeAllergyResult {
    /**
     * Null until assigned; allergies defaults to an empty list.
     */
    var ingredient: RecipeIngredient? = null
    var allergies: List<RecipeAllergy> = arrayListOf()
}
