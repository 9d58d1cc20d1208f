package com.cyrilio.cuisine.utils

import android.content.Context
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

object UserPreferencesManager {

    private const val SHARED_PREFERENCES_FILE_NAME = "com.cyrilio.cuisine.user.preferences"

    /**
     * These key strings are what gets persisted; renaming one orphans values saved under the old
     * key, and its getter then returns the default.
     */
    private const val BIOMETRICS_DISPLAYED = "biometrics_screen_displayed"
    private const val COOKIES_DISPLAYED = "cookies_consent_shown"
    private const val COOKIES_CONSENT_ACCEPTED = "cookies_consent_accepted"

    object Biometrics {
        fun getBiometricsDisplayed(context: Context): Boolean = context.getShared(false, BIOMETRICS_DISPLAYED)

        fun setBiometricsDisplayed(displayed: Boolean, context: Context) = context.setShared(displayed, BIOMETRICS_DISPLAYED)
    }

    object CookiesConsent {
        fun getCookiesConsentDisplayed(context: Context): Boolean = context.getShared(false, COOKIES_DISPLAYED)

        fun setCookiesConsentDisplayed(displayed: Boolean, context: Context) = context.setShared(displayed, COOKIES_DISPLAYED)

        fun getCookiesConsentAccepted(context: Context): Boolean = context.getShared(false, COOKIES_CONSENT_ACCEPTED)

        fun setCookiesConsentAccepted(displayed: Boolean, context: Context) =
            context.setShared(displayed, COOKIES_CONSENT_ACCEPTED)
    }

    // Reads a preference of the reified type; enums are stored by their ordinal.
    private inline fun <reified T : Any> Context.getShared(
        defaultValue: T,
        key: String
    ): T =
        with(getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)) {
            // Only the types listed below are handled; any other T compiles but throws at runtime
            // on the first read.
            when (T::class) {
                Boolean::class -> getBoolean(key, defaultValue as Boolean) as T
                String::class -> getString(key, defaultValue as String)!! as T
                Int::class -> getInt(key, defaultValue as Int) as T
                Float::class -> getFloat(key, defaultValue as Float) as T
                Long::class -> getLong(key, defaultValue as Long) as T
                // A missing key reads as -1 and yields the default. A stored value is used as an
                // index into values(), so reordering constants changes what saved data means, and
                // an index past the end throws.
                RecipeFilteringType::class -> getInt(key, -1).run {
                    if (this >= 0) RecipeFilteringType.values()[this] else defaultValue as RecipeFilteringType
                } as T

                RecipeFilteringDuration::class -> getInt(key, -1).run {
                    if (this >= 0) RecipeFilteringDuration.values()[this] else defaultValue as RecipeFilteringDuration
                } as T

                RecipeFilteringMinimumRating::class -> getInt(key, -1).run {
                    if (this >= 0) RecipeFilteringMinimumRating.values()[this] else defaultValue as RecipeFilteringMinimumRating
                } as T

                else -> throw Exception("Type ${T::class.java.simpleName} cannot be stored in Shared Preferences.")
            }
        }

    /**
     * The final apply() writes asynchronously, but the in-memory values update at once, so a
     * following getShared already sees the new value.
     */
    private inline fun <reified T : Any> Context.setShared(value: T, key: String) =
        getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
            .edit()
            .apply {
                // This scope-function apply only fills the editor; nothing is saved until the
                // trailing apply().
                when (T::class) {
                    Boolean::class -> putBoolean(key, value as Boolean)
                    String::class -> putString(key, value as String)
                    Int::class -> putInt(key, value as Int)
                    Float::class -> putFloat(key, value as Float)
                    Long::class -> putLong(key, value as Long)
                    RecipeFilteringType::class -> putEnum(key, value as RecipeFilteringType)
                    RecipeFilteringDuration::class -> putEnum(key, value as RecipeFilteringDuration)
                    RecipeFilteringMinimumRating::class -> putEnum(key, value as RecipeFilteringMinimumRating)
                    else -> throw Exception("Type ${T::class.java.simpleName} cannot be stored in Shared Preferences.")
                }
            }
            .apply()

}
