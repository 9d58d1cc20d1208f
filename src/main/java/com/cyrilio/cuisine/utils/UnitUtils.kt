/*
 * Converts recipe quantities between units in two ways. convert multiplies or divides by a fixed
 * factor taken from a table of unit pairs, reading each pair forwards or backwards, and returns
 * null for a pair it lacks. convertToMetric and convertToImperial instead map an amount to a
 * rounded kitchen equivalent in the other system. An amount listed exactly is returned as listed;
 * any other amount is scaled from a listed entry of the same unit and rounded more coarsely as the
 * result grows. The object holds only read-only lists, so its methods can be called in any order.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.UnitOfMeasureValue

object UnitUtils {

    /**
     * Each entry means one fromUnit equals conversionFactor of toUnit, so convert multiplies going
     * forwards and divides going backwards. For example, 1 KILOGRAMS is 1000.0 MILLILITERS, so 2
     * kg gives 2000 ml and 500 ml gives 0.5 kg. Grams and milliliters are linked here at 1.0, so
     * mass and volume units convert into each other as if one gram were one milliliter. Units that
     * appear in no entry cannot be converted by convert.
     */
    private val conversionTable = listOf(
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.KILOGRAMS, 0.001),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.OUNCES, 0.0352733333),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.POUNDS, 0.0022046179),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.MILLILITERS, 1.0),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.CENTILITERS, 0.1),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.LITERS, 0.001),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.PINT, 0.0021133785),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.CUP, 0.004),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.TABLESPOON, 0.0676279),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.TEASPOON, 0.2028842),
        UnitConversion(RecipeUnit.GRAMS, RecipeUnit.FLUID_OUNCES, 0.032),

        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.OUNCES, 35.2733333),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.POUNDS, 2.204),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.MILLILITERS, 1000.0),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.CENTILITERS, 100.0),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.LITERS, 1.0),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.PINT, 2.1134),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.CUP, 4.0),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.TABLESPOON, 67.6279),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.TEASPOON, 202.8842),
        UnitConversion(RecipeUnit.KILOGRAMS, RecipeUnit.FLUID_OUNCES, 32.0),

        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.OUNCES, 16.0),
        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.MILLILITERS, 453.592),
        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.CENTILITERS, 45.3592),
        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.LITERS, 0.453592),
        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.PINT, 0.9586),
        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.CUP, 1.8144),
        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.TABLESPOON, 30.6755),
        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.TEASPOON, 92.0267),
        UnitConversion(RecipeUnit.POUNDS, RecipeUnit.FLUID_OUNCES, 14.5149),

        UnitConversion(RecipeUnit.OUNCES, RecipeUnit.MILLILITERS, 28.3495),
        UnitConversion(RecipeUnit.OUNCES, RecipeUnit.CENTILITERS, 2.83495),
        UnitConversion(RecipeUnit.OUNCES, RecipeUnit.LITERS, 0.0283495),
        UnitConversion(RecipeUnit.OUNCES, RecipeUnit.PINT, 0.0599137242),
        UnitConversion(RecipeUnit.OUNCES, RecipeUnit.CUP, 0.1134),
        UnitConversion(RecipeUnit.OUNCES, RecipeUnit.TABLESPOON, 1.9172),
        UnitConversion(RecipeUnit.OUNCES, RecipeUnit.TEASPOON, 5.7517),
        UnitConversion(RecipeUnit.OUNCES, RecipeUnit.FLUID_OUNCES, 0.9072),

        UnitConversion(RecipeUnit.MILLILITERS, RecipeUnit.CENTILITERS, 0.1),
        UnitConversion(RecipeUnit.MILLILITERS, RecipeUnit.LITERS, 0.001),
        UnitConversion(RecipeUnit.MILLILITERS, RecipeUnit.PINT, 0.0021133756),
        UnitConversion(RecipeUnit.MILLILITERS, RecipeUnit.CUP, 0.004),
        UnitConversion(RecipeUnit.MILLILITERS, RecipeUnit.TABLESPOON, 0.067626666666),
        UnitConversion(RecipeUnit.MILLILITERS, RecipeUnit.TEASPOON, 0.2029),
        UnitConversion(RecipeUnit.MILLILITERS, RecipeUnit.FLUID_OUNCES, 0.032),

        UnitConversion(RecipeUnit.CENTILITERS, RecipeUnit.LITERS, 0.01),
        UnitConversion(RecipeUnit.CENTILITERS, RecipeUnit.PINT, 0.0211337560),
        UnitConversion(RecipeUnit.CENTILITERS, RecipeUnit.CUP, 0.04),
        UnitConversion(RecipeUnit.CENTILITERS, RecipeUnit.TABLESPOON, 0.67626666666),
        UnitConversion(RecipeUnit.CENTILITERS, RecipeUnit.TEASPOON, 2.02883333333333),
        UnitConversion(RecipeUnit.CENTILITERS, RecipeUnit.FLUID_OUNCES, 0.32),

        UnitConversion(RecipeUnit.LITERS, RecipeUnit.PINT, 2.1133333),
        UnitConversion(RecipeUnit.LITERS, RecipeUnit.CUP, 4.0),
        UnitConversion(RecipeUnit.LITERS, RecipeUnit.TABLESPOON, 67.626666666666),
        UnitConversion(RecipeUnit.LITERS, RecipeUnit.TEASPOON, 202.883333333333),
        UnitConversion(RecipeUnit.LITERS, RecipeUnit.FLUID_OUNCES, 32.0),

        UnitConversion(RecipeUnit.PINT, RecipeUnit.CUP, 1.893333333333),
        UnitConversion(RecipeUnit.PINT, RecipeUnit.TABLESPOON, 32.0),
        UnitConversion(RecipeUnit.PINT, RecipeUnit.TEASPOON, 96.0),
        UnitConversion(RecipeUnit.PINT, RecipeUnit.FLUID_OUNCES, 15.14),

        UnitConversion(RecipeUnit.CUP, RecipeUnit.TABLESPOON, 16.906666666666),
        UnitConversion(RecipeUnit.CUP, RecipeUnit.TEASPOON, 50.72),
        UnitConversion(RecipeUnit.CUP, RecipeUnit.FLUID_OUNCES, 8.0),

        UnitConversion(RecipeUnit.TABLESPOON, RecipeUnit.TEASPOON, 3.0),
        UnitConversion(RecipeUnit.TABLESPOON, RecipeUnit.FLUID_OUNCES, 0.473),

        UnitConversion(RecipeUnit.TEASPOON, RecipeUnit.FLUID_OUNCES, 0.1576666666666)
    )

    /**
     * Pairs of rounded kitchen amounts, each read in both directions by convertToMetric and
     * convertToImperial. List order matters, because the scaling step takes the last matching
     * entry rather than the largest. For cups, the 4.0 and 2.0 entries come after 1.0. So 3 cups
     * scales from the 2 cup entry and gives 75 centiliters, while 1.5 cups scales from the 1 cup
     * entry and gives 375 milliliters. The same value can appear under different units, as with
     * 1.0 for milliliters, liters and kilograms, so each lookup also checks the unit.
     */
    val imperialMetricConversionMap = listOf(
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.125, RecipeUnit.TEASPOON),
            UnitOfMeasureValue(0.5, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.25, RecipeUnit.TEASPOON),
            UnitOfMeasureValue(1.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.5, RecipeUnit.TEASPOON),
            UnitOfMeasureValue(2.5, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(1.0, RecipeUnit.TEASPOON),
            UnitOfMeasureValue(5.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(1.0, RecipeUnit.TABLESPOON),
            UnitOfMeasureValue(15.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(2.0, RecipeUnit.TABLESPOON),
            UnitOfMeasureValue(30.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.25, RecipeUnit.CUP),
            UnitOfMeasureValue(60.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.33333333, RecipeUnit.CUP),
            UnitOfMeasureValue(80.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.5, RecipeUnit.CUP),
            UnitOfMeasureValue(125.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.66666666, RecipeUnit.CUP),
            UnitOfMeasureValue(165.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.75, RecipeUnit.CUP),
            UnitOfMeasureValue(190.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(1.0, RecipeUnit.CUP),
            UnitOfMeasureValue(250.0, RecipeUnit.MILLILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(4.0, RecipeUnit.CUP),
            UnitOfMeasureValue(1.0, RecipeUnit.LITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(2.0, RecipeUnit.CUP),
            UnitOfMeasureValue(50.0, RecipeUnit.CENTILITERS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.5, RecipeUnit.OUNCES),
            UnitOfMeasureValue(14.0, RecipeUnit.GRAMS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(1.0, RecipeUnit.OUNCES),
            UnitOfMeasureValue(28.0, RecipeUnit.GRAMS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(2.0, RecipeUnit.OUNCES),
            UnitOfMeasureValue(56.0, RecipeUnit.GRAMS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.25, RecipeUnit.POUNDS),
            UnitOfMeasureValue(113.0, RecipeUnit.GRAMS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.5, RecipeUnit.POUNDS),
            UnitOfMeasureValue(227.0, RecipeUnit.GRAMS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(0.75, RecipeUnit.POUNDS),
            UnitOfMeasureValue(340.0, RecipeUnit.GRAMS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(1.0, RecipeUnit.POUNDS),
            UnitOfMeasureValue(454.0, RecipeUnit.GRAMS)
        ),
        UnitImperialMetricEquivalent(
            UnitOfMeasureValue(2.2, RecipeUnit.POUNDS),
            UnitOfMeasureValue(1.0, RecipeUnit.KILOGRAMS)
        ),
    )

    /**
     * Returns the value unchanged for equal units, or null when no table entry links the two units
     * in either direction. The first entry that matches in either direction decides the result.
     */
    fun convert(fromValue: Double, fromUnit: RecipeUnit, toUnit: RecipeUnit): Double? {
        if (fromUnit == toUnit) return fromValue

        // Each table entry is used in both directions
        for (conversion in conversionTable) {
            if (fromUnit == conversion.fromUnit && toUnit == conversion.toUnit) {
                // Forward use of the table: for example, 2 TABLESPOON to TEASPOON gives 2 * 3.0 =
                // 6.
                return fromValue * conversion.conversionFactor
            }
            if (fromUnit == conversion.toUnit && toUnit == conversion.fromUnit) {
                // Reverse use of the same entry: 6 TEASPOON to TABLESPOON gives 6 / 3.0 = 2. No
                // factor in the table is zero, so the division is always defined.
                return fromValue / conversion.conversionFactor
            }
        }
        return null
    }

    /**
     * Always returns a value and never null. An amount that cannot be mapped is returned in its
     * own unit.
     */
    fun convertToMetric(quantity: Double, fromUnit: RecipeUnit): UnitOfMeasureValue {
        // Metric amounts, and amounts in units of any other system, pass through untouched.
        if (fromUnit.system != IngredientsUnitSystem.Imperial) return UnitOfMeasureValue(
            quantity,
            fromUnit
        )

        // Doubles are compared with ==, so 1/3 cup matches only if the quantity is exactly
        // 0.33333333 as listed.
        val exactConversion =
            imperialMetricConversionMap.firstOrNull { it.imperial.value == quantity && it.imperial.units == fromUnit }
        if (exactConversion != null) return exactConversion.metric

        // Scale from the last listed entry of the same unit that is below the quantity
        val approximateConversion =
            imperialMetricConversionMap.lastOrNull { quantity > it.imperial.value && it.imperial.units == fromUnit }

        if (approximateConversion != null) {
            // Scales linearly from the chosen entry. For example, 0.2 TEASPOON is not listed, and
            // the only teaspoon entry below it is 0.125, so the result is 0.2 / 0.125 * 0.5 = 0.8
            // milliliters.
            val approximateMetricEquivalent =
                quantity / approximateConversion.imperial.value * approximateConversion.metric.value

            // These thresholds test the bare number, whatever the resulting unit is. So 4
            // centiliters and 4 milliliters both take this finer rounding.
            if (approximateMetricEquivalent < 5) return UnitOfMeasureValue(
                round(approximateMetricEquivalent, 1),
                approximateConversion.metric.units
            )

            if (approximateMetricEquivalent < 10) return UnitOfMeasureValue(
                round(approximateMetricEquivalent, 0),
                approximateConversion.metric.units
            )

            // Larger amounts are rounded to the nearest multiple of 5
            return UnitOfMeasureValue(
                5 * round(approximateMetricEquivalent / 5, 0).toInt().toDouble(),
                approximateConversion.metric.units
            )
        }

        // Reached when the unit has no entries, or when the quantity is at or below that unit's
        // smallest listed amount without matching it, such as 0.1 TEASPOON. The amount is then
        // returned in its imperial unit.
        return UnitOfMeasureValue(quantity, fromUnit)
    }

    /**
     * Mirrors convertToMetric, with the metric side of each equivalence used as the key and the
     * imperial side as the result.
     */
    fun convertToImperial(quantity: Double, fromUnit: RecipeUnit): UnitOfMeasureValue {
        // Imperial amounts, and amounts in units of any other system, pass through untouched.
        if (fromUnit.system != IngredientsUnitSystem.Metric) return UnitOfMeasureValue(
            quantity,
            fromUnit
        )

        // The unit check keeps 1.0 LITERS from matching the 1.0 MILLILITERS entry, so a liter maps
        // to 4 cups rather than a quarter teaspoon.
        val exactConversion =
            imperialMetricConversionMap.firstOrNull { it.metric.value == quantity && it.metric.units == fromUnit }
        if (exactConversion != null) return exactConversion.imperial

        // Scale from the last listed entry of the same unit that is below the quantity
        val approximateConversion =
            imperialMetricConversionMap.lastOrNull { quantity > it.metric.value && it.metric.units == fromUnit }

        if (approximateConversion != null) {
            // For example, 500 GRAMS is not listed, and the last grams entry below it is 454, so
            // the result is 500 / 454 * 1.0, about 1.1 POUNDS. As a second example, 2 KILOGRAMS
            // scales from the 1 kg entry to 4.4 POUNDS.
            val approximateImperialEquivalent =
                quantity / approximateConversion.metric.value * approximateConversion.imperial.value

            // For example, 20 MILLILITERS scales from the 15 ml entry to about 1.33 TABLESPOON,
            // which lands in this finer band.
            if (approximateImperialEquivalent < 5) return UnitOfMeasureValue(
                round(approximateImperialEquivalent, 1),
                approximateConversion.imperial.units
            )

            if (approximateImperialEquivalent < 10) return UnitOfMeasureValue(
                round(approximateImperialEquivalent, 0),
                approximateConversion.imperial.units
            )

            // Larger amounts are rounded to the nearest multiple of 5
            return UnitOfMeasureValue(
                5 * round(approximateImperialEquivalent / 5, 0).toInt().toDouble(),
                approximateConversion.imperial.units
            )
        }

        // Reached when the unit has no entries, or when the amount lies at or below its smallest
        // listed value without matching it, such as 10 GRAMS against the 14 gram entry.
        return UnitOfMeasureValue(quantity, fromUnit)
    }

}
