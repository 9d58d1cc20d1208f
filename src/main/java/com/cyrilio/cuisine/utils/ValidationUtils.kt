package com.cyrilio.cuisine.utils

import android.util.Patterns

object ValidationUtils {

    /**
     * Canadian postal code (A1A1A1, letters Canada Post uses) or US ZIP code (12345 or 12345-6789).
     * Callers remove the spaces first.
     */
    private val CANADIAN_POSTAL_CODE = Regex("[ABCEGHJ-NPRSTVXY]\\d[ABCEGHJ-NPRSTV-Z]\\d[ABCEGHJ-NPRSTV-Z]\\d", RegexOption.IGNORE_CASE)
    private val US_ZIP_CODE = Regex("\\d{5}(-\\d{4})?")

    /**
     * The rule the password screens state (passwordInstructions: at least 8 characters).
     */
    private const val PASSWORD_MINIMUM_LENGTH = 8

    fun validateEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun validatePassword(password: String): Boolean = password.length >= PASSWORD_MINIMUM_LENGTH

    fun validatePostalCode(postalCode: String): Boolean =
        CANADIAN_POSTAL_CODE.matches(postalCode) || US_ZIP_CODE.matches(postalCode)
}
