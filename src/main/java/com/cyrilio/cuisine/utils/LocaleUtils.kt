/*
 * Country checks on the default locale, read at each call; an empty country matches neither.
 */
package com.cyrilio.cuisine.utils

import java.util.Locale

object LocaleUtils {

    fun isCanadaOrUsa(): Boolean {
        val countryCode = Locale.getDefault().country
        return countryCode == "CA" || countryCode == "US"
    }

    fun isCanada(): Boolean {
        return Locale.getDefault().country == "CA"
    }
}
