/*
 * Pairs a source and target recipe unit with a factor, defaulting to grams, kilograms and zero.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.data.RecipeUnit

data class UnitConversion(
    val fromUnit: RecipeUnit = RecipeUnit.GRAMS,
    val toUnit: RecipeUnit = RecipeUnit.KILOGRAMS,
    val conversionFactor: Double = 0.0
)
