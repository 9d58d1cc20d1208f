/*
 * Recipe languages with fixed integer raw values; ALL_LANGUAGES uses 100.
 */
package com.cyrilio.cuisine.data

enum class RecipeLanguage(val rawValue: Int) {
    ENGLISH(0),
    FRENCH(1),
    ALL_LANGUAGES(100)
}
