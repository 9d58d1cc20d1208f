/*
 * Describes each ingredient unit as an enum entry with an integer id, a measurement system,
 * English and French short forms, Android string resource ids and extra spellings. The companion
 * finds entries by id, by exact short form or by localized display text. Each lookup scans
 * values() in declaration order and returns the first match or null. getUnitsOfMeasureShortString
 * uses the two short-form lookups to pull a short form out of free text.
 */
package com.cyrilio.cuisine.data

import android.content.Context

import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.utils.IngredientsUnitSystem

/**
 * The localized* fields are resource ids passed to Context.getString. The rawValue of each entry
 * is distinct, running 0 to 15 in declaration order.
 */
enum class RecipeUnit (val rawValue: Int, val system: IngredientsUnitSystem, val englishShort: String, val englishShortPlural: String,
                       val frenchShort: String, val frenchShortPlural: String,
                       val localizedShort: Int, val localizedDisplay: Int, val localizedPluralDisplay: Int,
                       val parsingPossibleNotations: List<String>) {

    UNKNOWN(0,
        IngredientsUnitSystem.Default,
        "",
        "",
        "",
        "",
        -1,
        R.string.none,
        -1,
        emptyList()),

    GRAMS(1,
        IngredientsUnitSystem.Metric,
        "g",
        "g",
        "g",
        "g",
        R.string.g,
        R.string.grams,
        -1,
        listOf("gr", "gr.")),

    KILOGRAMS(2,
        IngredientsUnitSystem.Metric,
        "kg",
        "kg",
        "kg",
        "kg",
        R.string.kg,
        R.string.kilograms,
        -1,
        listOf("kg.")),

    OUNCES(3,
        IngredientsUnitSystem.Imperial,
        "oz",
        "oz",
        "oz",
        "oz",
        R.string.oz,
        R.string.ounces,
        -1,
        listOf("oz.")),

    POUNDS(4,
        IngredientsUnitSystem.Imperial,
        "lb",
        "lbs",
        "lb",
        "lbs",
        R.string.lbs,
        R.string.pound,
        R.string.pounds,
        listOf("lb", "pound", "pounds", "lb(s)", "lb.")),

    MILLILITERS(5,
        IngredientsUnitSystem.Metric,
        "ml",
        "ml",
        "ml",
        "ml",
        R.string.ml,
        R.string.milliliters,
        -1,
        listOf("ml.")),

    LITERS(6,
        IngredientsUnitSystem.Metric,
        "l",
        "l",
        "l",
        "l",
        R.string.l,
        R.string.liters,
        -1,
        listOf("l.")),

    /**
     * PINT uses the same resource id for its short and display forms. UNITS, TABLESPOON, TEASPOON
     * and FLUID_OUNCES do the same.
     */
    PINT(7,
        IngredientsUnitSystem.Imperial,
        "pint",
        "pints",
        "pinte",
        "pintes",
        R.string.pints,
        R.string.pints,
        -1,
        listOf("pint", "pinte", "quart", "pt.")),

    UNITS(8,
        IngredientsUnitSystem.Default,
        "unit",
        "units",
        "unité",
        "unités",
        R.string.units,
        R.string.units,
        -1,
        emptyList()),

    CUP(9,
        IngredientsUnitSystem.Imperial,
        "cup",
        "cups",
        "tasse",
        "tasses",
        R.string.cup,
        R.string.cups,
        R.string.cups,
        listOf("cups", "tasses", "t")),

    /**
     * This frenchShort contains spaces and periods, so getUnitsOfMeasureShortString can never
     * return it: one path checks only the second word and the other keeps only letters.
     */
    TABLESPOON(10,
        IngredientsUnitSystem.Imperial,
        "tbsp",
        "tbsp",
        "c. à soupe",
        "c. à soupe",
        R.string.tbsp,
        R.string.tbsp,
        R.string.tbsp,
        listOf("tablespoon", "tablespoons", "tbsps", "cuillère à soupe", "cuillères à soupe", "cuillère à table", "cuillères à table", "c. à s.", "c-à-s", "c à tab", "c. à soupe", "c. à tab", "c. à table", "tbsp.", "tbs.", "Tbs.")),

    TEASPOON(11,
        IngredientsUnitSystem.Imperial,
        "tsp",
        "tsp",
        "c. à thé",
        "c. à thé",
        R.string.tsp,
        R.string.tsp,
        R.string.tsp,
        listOf("teaspoon", "teaspoons", "tsps", "cuillère à thé", "cuillères à thé", "c-à-c", "c à thé", "c. à thé", "tsp.", "c. à c.", "c. à café", "cuillère à café", "c à café", "c à c", "cuillères à café")),

    FLUID_OUNCES(12,
        IngredientsUnitSystem.Imperial,
        "fl oz",
        "fl oz",
        "oz liq",
        "oz liq",
        R.string.floz,
        R.string.floz,
        R.string.floz,
        listOf("fl oz", "oz liq", "fl oz.", "fl. oz.")),

    DOZEN(13,
        IngredientsUnitSystem.Default,
        "dozen",
        "dozens",
        "douzaine",
        "douzaines",
        R.string.dozen,
        R.string.dozen,
        R.string.dozens,
        listOf("dozen", "douzaine")),

    CENTILITERS(14,
        IngredientsUnitSystem.Metric,
        "cl",
        "cl",
        "cl",
        "cl",
        R.string.cl,
        R.string.centilitre,
        R.string.centilitres,
        listOf("cl", "centilitre", "cl.", "centiliter", "centiliters", "centilitres")),

    PINCH(15, IngredientsUnitSystem.Default,
        "pinch",
        "pinches",
        "pincée",
        "pincées",
        R.string.pinch,
        R.string.pinch,
        R.string.pinches,
        listOf());

    companion object {
        /**
         * Builds a new array on each call with all 16 entries, in declaration order except that
         * CENTILITERS follows MILLILITERS and DOZEN follows UNITS.
         */
        fun displayUnitValues(): Array<RecipeUnit> {
            return arrayOf(UNKNOWN, GRAMS, KILOGRAMS, OUNCES, POUNDS, MILLILITERS, CENTILITERS, LITERS, PINT, UNITS, DOZEN, CUP, TABLESPOON, TEASPOON, FLUID_OUNCES, PINCH)
        }

        /**
         * Because rawValues are distinct, at most one entry matches, and any value outside 0..15
         * gives null.
         */
        fun from(rawValue: Int): RecipeUnit? {
            for (u in values()) {
                if (u.rawValue == rawValue) {
                    return u
                }
            }
            return null
        }

        /**
         * Compares exactly and case-sensitively against the singular form only, so "cups" and
         * "lbs" match nothing.
         */
        fun fromEnglishShortString(englishShort: String): RecipeUnit? {
            for (u in values()) {
                if (u.englishShort == englishShort) {
                    return u
                }
            }
            return null
        }

        private fun fromFrenchShortString(frenchShort: String): RecipeUnit? {
            for (u in values()) {
                if (u.frenchShort == frenchShort) {
                    return u
                }
            }
            return null
        }

        /**
         * Renders each localizedDisplay through the context and compares exactly. If two resources
         * render the same text, the entry declared earlier wins.
         */
        fun from(context: Context, localizedDisplay: String): RecipeUnit? {
            for (u in values()) {
                if (context.getString(u.localizedDisplay) == localizedDisplay) {
                    return u
                }
            }
            return null
        }

        // Uses the second word as the unit when there are several words, otherwise the letters of the whole string
        fun getUnitsOfMeasureShortString(units: String): String? {
            // "250 g" splits to ["250", "g"]. A leading space gives an empty first element, so "
            // g" still checks "g".
            val components = units.split(" ")
            val unitsStr: String?
            if (components.size > 1) {
                // Only the second word is checked, English first and then French. So "250 g" gives
                // "g" and "2 tasse" gives "tasse", but "1 fl oz" checks only "fl" and gives null.
                val unitParsed = fromEnglishShortString(components[1])
                unitsStr = unitParsed?.englishShort ?: fromFrenchShortString(components[1])?.frenchShort
            } else {
                // Keeps letters, including accented ones, so "250g" becomes "g" and "1/2lb"
                // becomes "lb". "2unités" becomes "unités", which is not a frenchShort, so the
                // result is null.
                val u = units.filter { it.isLetter() }
                val unitParsed = fromEnglishShortString(u)
                unitsStr = unitParsed?.englishShort ?: fromFrenchShortString(u)?.frenchShort
            }

            // An empty or missing result comes back as null.
            return if ((unitsStr?.length ?: 0) > 0) unitsStr else null
        }
    }
}
