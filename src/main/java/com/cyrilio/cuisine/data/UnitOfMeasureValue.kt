/*
 * Pairs an amount with its RecipeUnit; both fields can be reassigned after construction.
 */
package com.cyrilio.cuisine.data

data class UnitOfMeasureValue(
    var value: Double,
    var units: RecipeUnit)
