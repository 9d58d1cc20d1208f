/*
 * Holds one parsed ingredient line, with zero quantity and unknown units by default.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.data.RecipeUnit

class ParsedIngredient () {
    var quantity: Float = 0f
    var name: String = ""
    var description: String = ""
    var units: RecipeUnit = RecipeUnit.UNKNOWN

}
