/*
 * Maps the default locale to a Language on every call, with no caching; all French checks go
 * through currentAppLanguage.
 */
package com.cyrilio.cuisine.utils

import java.util.Locale

object LanguageUtils {

    fun currentAppLanguage(): Language {
        val languageCode = Locale.getDefault().language //en, fr
        val countryCode = Locale.getDefault().country //CA, FR

        // French with any country but CA, or none, gives FRENCH_EUROPE.
        return when (languageCode) {
            "fr" -> if (countryCode == "CA") Language.FRENCH else Language.FRENCH_EUROPE
            "en" -> Language.ENGLISH
            else -> Language.ENGLISH // Default to ENGLISH for unknown codes
        }
    }

    fun isAppFrench(): Boolean = isAppFrenchCanada() || isAppFrenchEurope()

    fun isAppFrenchCanada(): Boolean = currentAppLanguage() == Language.FRENCH
    fun isAppFrenchEurope(): Boolean = currentAppLanguage() == Language.FRENCH_EUROPE
}
