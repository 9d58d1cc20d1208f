/*
 * Pins UnitUtils' results for direct conversion between two units and for the rounded metric and
 * imperial conversions.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.UnitOfMeasureValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UnitUtilsTest {

    @Test
    fun convertUsesEachTableEntryBothWaysAndNeverChains() {
        // 2 ounces make 0.125 pounds, and 2 pounds make 32 ounces.
        assertEquals(0.125, UnitUtils.convert(2.0, RecipeUnit.OUNCES, RecipeUnit.POUNDS)!!, 1e-9)
        assertEquals(32.0, UnitUtils.convert(2.0, RecipeUnit.POUNDS, RecipeUnit.OUNCES)!!, 1e-9)
        assertEquals(250.0, UnitUtils.convert(1.0, RecipeUnit.CUP, RecipeUnit.MILLILITERS)!!, 1e-9)
        // Converting a unit to itself returns the value unchanged, even for UNKNOWN, while UNKNOWN
        // to grams gives null.
        assertEquals(3.0, UnitUtils.convert(3.0, RecipeUnit.UNKNOWN, RecipeUnit.UNKNOWN)!!, 0.0)
        assertNull(UnitUtils.convert(1.0, RecipeUnit.UNKNOWN, RecipeUnit.GRAMS))
    }

    @Test
    fun metricAndImperialRoundTheirApproximations() {
        assertEquals(UnitOfMeasureValue(250.0, RecipeUnit.MILLILITERS), UnitUtils.convertToMetric(1.0, RecipeUnit.CUP))
        // 1.3 pounds scale from 1 pound = 454 g and round to a multiple of 5
        assertEquals(UnitOfMeasureValue(590.0, RecipeUnit.GRAMS), UnitUtils.convertToMetric(1.3, RecipeUnit.POUNDS))
        // 300 / 250 = 1.2, since one cup counts as 250 ml.
        assertEquals(UnitOfMeasureValue(1.2, RecipeUnit.CUP), UnitUtils.convertToImperial(300.0, RecipeUnit.MILLILITERS))
        // A round trip of 2 cups through metric must come back as exactly 2 cups.
        assertEquals(UnitOfMeasureValue(2.0, RecipeUnit.CUP), UnitUtils.convertToMetric(2.0, RecipeUnit.CUP).let {
            UnitUtils.convertToImperial(it.value, it.units)
        })
    }
}
