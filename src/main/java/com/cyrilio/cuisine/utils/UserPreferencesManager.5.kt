package com.cyrilio.cuisine.utils

import android.content.Context
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

object UserPreferencesManager {

    private const val PREFERENCES_FILE_NAME = "com.cyrilio.cuisine.user.preferences"

    /**
     * Inline with a reified T so that T::class can be checked at run time. A type not listed below
     * fails only when called, not at compile time.
     */
    private inline fun <reified T> getPreferenceValue(
        key: String,
        defaultValue: T,
        context: Context
    ): T {
        val sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
        return with(sharedPreferences) {
            when (T::class) {
                Boolean::class -> getBoolean(key, defaultValue as Boolean) as T
                // Throws if the key is missing and the default is null, because getString then
                // returns null.
                String::class -> getString(key, defaultValue as String?)!! as T
                Int::class -> getInt(key, defaultValue as Int) as T
                Float::class -> getFloat(key, defaultValue as Float) as T
                Long::class -> getLong(key, defaultValue as Long) as T
                RecipeFilteringType::class -> {
                    var enumEntry: RecipeFilteringType? = defaultValue as RecipeFilteringType?
                    val ordinal = getInt(key, -1)
                    // A negative result means no entry was stored, so the default is kept. The
                    // value is read back as a declaration-order ordinal, so reordering or removing
                    // entries changes or breaks values already saved.
                    if (ordinal >= 0) {
                        // A stored ordinal past the current entry count throws, for example 3 with
                        // only three entries.
                        enumEntry = RecipeFilteringType.values()[ordinal]
                    }
                    enumEntry as T
                }
                RecipeFilteringDuration::class -> {
                    var enumEntry: RecipeFilteringDuration? = defaultValue as RecipeFilteringDuration?
                    val ordinal = getInt(key, -1)
                    if (ordinal >= 0) {
                        enumEntry = RecipeFilteringDuration.values()[ordinal]
                    }
                    enumEntry as T
                }
                RecipeFilteringMinimumRating::class -> {
                    var enumEntry: RecipeFilteringMinimumRating? = defaultValue as RecipeFilteringMinimumRating?
                    val ordinal = getInt(key, -1)
                    if (ordinal >= 0) {
                        enumEntry = RecipeFilteringMinimumRating.values()[ordinal]
                    }
                    enumEntry as T
                }
                else -> throw Exception(
                    "Type ${T::class.java.simpleName} cannot be stored " +
                            "in Shared Preferences."
                )
            }
        }
    }

    /**
     * Enum values are passed to putEnum, and getPreferenceValue reads them back as Int ordinals
     * under the same key.
     */
    private inline fun <reified T> setPreferenceValue(
        key: String,
        value: T,
        context: Context
    ) {
        val sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
        with(sharedPreferences.edit()) {
            when (T::class) {
                Boolean::class -> putBoolean(key, value as Boolean)
                String::class -> putString(key, value as String)
                Int::class -> putInt(key, value as Int)
                Float::class -> putFloat(key, value as Float)
                Long::class -> putLong(key, value as Long)
                RecipeFilteringType::class -> putEnum(key, value as RecipeFilteringType)
                RecipeFilteringDuration::class -> putEnum(key, value as RecipeFilteringDuration)
                RecipeFilteringMinimumRating::class -> {
                    putEnum(key, value as RecipeFilteringMinimumRating)
                }
                else -> throw Exception(
                    "Type ${T::class.java.simpleName} cannot be stored " +
                            "in Shared Preferences."
                )
            }
            // Must run after the put calls; apply() commits the edit without waiting for the disk
            // write.
            apply()
        }
    }

    object Showcases {
        /**
         * The stored string is the real key, not the constant's name; changing it resets the saved
         * flag.
         */
        private const val PANTRY_GROCERY_SHOWCASES_DISPLAYED_KEY = "pantry_showcases_displayed"
        private const val PANTRY_GROCERY_MODE_SHOWCASES_DISPLAYED_KEY = "pantry_grocery_mode_showcases_displayed"
        private const val GROCERY_SHOWCASES_DISPLAYED_KEY = "grocery_showcases_displayed"

        /**
         * false until a setter stores true, including on a fresh install.
         */
        fun getPantryShowcasesDisplayed(context: Context) = getPreferenceValue<Boolean>(
            PANTRY_GROCERY_SHOWCASES_DISPLAYED_KEY,
            false,
            context
        )

        fun setPantryShowcasesDisplayed(
            displayed: Boolean,
            context: Context
        ) {
            setPreferenceValue(
                PANTRY_GROCERY_SHOWCASES_DISPLAYED_KEY,
                displayed,
                context
            )
        }

        fun getPantryGroceryModeShowcasesDisplayed(context: Context) = getPreferenceValue<Boolean>(
            PANTRY_GROCERY_MODE_SHOWCASES_DISPLAYED_KEY,
            false,
            context
        )

        fun setPantryGroceryModeShowcasesDisplayed(
            displayed: Boolean,
            context: Context
        ) {
            setPreferenceValue(
                PANTRY_GROCERY_MODE_SHOWCASES_DISPLAYED_KEY,
                displayed,
                context
            )
        }

        fun getGroceryShowcasesDisplayed(context: Context) = getPreferenceValue<Boolean>(
            GROCERY_SHOWCASES_DISPLAYED_KEY,
            false,
            context
        )
    }
}
