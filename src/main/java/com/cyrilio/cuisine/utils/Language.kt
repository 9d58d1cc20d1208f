/*
 * App languages; LanguageUtils maps Canadian French to FRENCH, other French to FRENCH_EUROPE.
 */
package com.cyrilio.cuisine.utils

enum class Language {
    FRENCH,
    FRENCH_EUROPE,
    ENGLISH
}
