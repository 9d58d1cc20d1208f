package com.cyrilio.cuisine.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import kotlin.reflect.KClass

/**
 * Holds the keys and accessors for user-facing display flags. Every accessor opens the same
 * preferences file, so a value written by one method is read back by its paired getter.
 */
object UserPreferencesManager {

    /**
     * Name of the preferences file on the device. Renaming it moves every flag into a new, empty
     * file, so all getters fall back to their defaults until the values are written again.
     */
    const val USER_PREFERENCES = "com.cyrilio.cuisine.user.preferences"
    // - UserPreference keys
    const val RECIPES_ALLERGIES = "recipes_allergies_displayed"
    /**
     * Stored keys are persisted on the device. Renaming one leaves the old entry in the file and
     * makes the getter return its default, false.
     */
    const val BARCODES_ALLERGIES = "barcodes_allergies_displayed"
    /**
     * Each flag needs its own key, because two flags sharing a key would overwrite each other on
     * every write.
     */
    const val COUPONS_ALLERGIES = "coupons_allergies_displayed"


    /**
     * Reading and writing picks the SharedPreferences accessor from the value's type.
     * Supported types: [Boolean], [String], [Int], [Float], [Long], [RecipeFilteringType],
     * [RecipeFilteringDuration], [RecipeFilteringMinimumRating].
     * Any other type throws [Exception] at runtime.
     */

    // A. Allergies handling...
    object Allergies {

        // A.1 READING
        fun getRecipeAllergiesDisplayed(context: Context): Boolean {
            // Returned when the key has never been written, for example on a fresh install or
            // after app data is cleared. Allergies are then hidden until the user turns them on.
            val defaultValue = false
            // Android returns the same SharedPreferences instance for a given name within a
            // process. Repeated calls here are cheap, and they see writes made through apply()
            // before those writes reach disk.
            val sharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Fixed to Boolean::class, so the when below takes the getBoolean branch. If something
            // else has stored a non-Boolean under this key, getBoolean throws ClassCastException
            // instead of returning the default.
            val valueClass: KClass<*> = Boolean::class

            return when (valueClass) {
                // I.1 simple types...
                Boolean::class -> sharedPreferences.getBoolean(RECIPES_ALLERGIES, defaultValue)
                String::class -> sharedPreferences.getString(RECIPES_ALLERGIES, defaultValue as String)!! as Boolean
                Int::class -> sharedPreferences.getInt(RECIPES_ALLERGIES, defaultValue as Int) as Boolean
                Float::class -> sharedPreferences.getFloat(RECIPES_ALLERGIES, defaultValue as Float) as Boolean
                Long::class -> sharedPreferences.getLong(RECIPES_ALLERGIES, defaultValue as Long) as Boolean
                // non-builtin custom enums...
                RecipeFilteringType::class -> {
                    val recipeFilteringTypeOrdinal = sharedPreferences.getInt(RECIPES_ALLERGIES, -1)

                    val recipeFilteringType: RecipeFilteringType = if (recipeFilteringTypeOrdinal >= 0) {
                        RecipeFilteringType.values()[recipeFilteringTypeOrdinal]
                    } else defaultValue as RecipeFilteringType
                    recipeFilteringType as Boolean
                }

                RecipeFilteringDuration::class -> {
                    val recipeFilteringDurationOrdinal = sharedPreferences.getInt(RECIPES_ALLERGIES, -1)

                    val recipeFilteringDuration: RecipeFilteringDuration = if (recipeFilteringDurationOrdinal >= 0) {
                        RecipeFilteringDuration.values()[recipeFilteringDurationOrdinal]
                    } else defaultValue as RecipeFilteringDuration
                    recipeFilteringDuration as Boolean
                }

                RecipeFilteringMinimumRating::class -> {
                    val recipeFilteringMinimumRatingOrdinal = sharedPreferences.getInt(RECIPES_ALLERGIES, -1)

                    val recipeFilteringMinimumRating: RecipeFilteringMinimumRating = if (recipeFilteringMinimumRatingOrdinal >= 0) {
                        RecipeFilteringMinimumRating.values()[recipeFilteringMinimumRatingOrdinal]
                    } else defaultValue as RecipeFilteringMinimumRating
                    recipeFilteringMinimumRating as Boolean
                }

                else -> {
                    throw Exception("Type ${Boolean::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                }
            }
        }

        // A.2 WRITING
        fun setRecipesAllergiesDisplayed(displayed: Boolean, context: Context) {
            // Opens the same file as the getter. The key and file name must match the getter's, or
            // the written value is never read back.
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // The editor collects changes. Nothing is visible to readers until apply() runs at the
            // end of this method.
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            val valueClass: KClass<*> = Boolean::class

            when (valueClass) {
                // I.1 simple types...
                Boolean::class -> editor.putBoolean(RECIPES_ALLERGIES, displayed)
                String::class -> editor.putString(RECIPES_ALLERGIES, displayed as String)
                Int::class -> editor.putInt(RECIPES_ALLERGIES, displayed as Int)
                Float::class -> editor.putFloat(RECIPES_ALLERGIES, displayed as Float)
                Long::class -> editor.putLong(RECIPES_ALLERGIES, displayed as Long)
                // non-builtin custom enums...
                RecipeFilteringType::class -> with(editor) {
                    putEnum(RECIPES_ALLERGIES, displayed as RecipeFilteringType)
                }
                RecipeFilteringDuration::class -> with(editor) {
                    putEnum(RECIPES_ALLERGIES, displayed as RecipeFilteringDuration)
                }
                RecipeFilteringMinimumRating::class -> with(editor) {
                    putEnum(RECIPES_ALLERGIES, displayed as RecipeFilteringMinimumRating)
                }

                else -> {
                    throw Exception("Type ${Boolean::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                }
            }

            // apply() updates the in-memory values at once and writes to disk in the background
            // without reporting failure. A getter called right after this returns the new value.
            editor.apply()
        }

        // A.3 reading
        fun getBarcodesAllergiesDisplayed(context: Context): Boolean {
            // The default is false, matching the recipes flag, so barcodes hide allergies until
            // they are enabled.
            val defaultValue = false
            val sharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Fixed to Boolean::class, so the getBoolean branch runs. A non-Boolean already stored
            // under this key makes getBoolean throw ClassCastException.
            val valueClass: KClass<*> = Boolean::class

            return when (valueClass) {
                // I.1 simple types...
                Boolean::class -> sharedPreferences.getBoolean(BARCODES_ALLERGIES, defaultValue)
                String::class -> sharedPreferences.getString(BARCODES_ALLERGIES, defaultValue as String)!! as Boolean
                Int::class -> sharedPreferences.getInt(BARCODES_ALLERGIES, defaultValue as Int) as Boolean
                Float::class -> sharedPreferences.getFloat(BARCODES_ALLERGIES, defaultValue as Float) as Boolean
                Long::class -> sharedPreferences.getLong(BARCODES_ALLERGIES, defaultValue as Long) as Boolean
                // non-builtin custom enums...
                RecipeFilteringType::class -> {
                    val recipeFilteringTypeOrdinal = sharedPreferences.getInt(BARCODES_ALLERGIES, -1)

                    val recipeFilteringType: RecipeFilteringType = if (recipeFilteringTypeOrdinal >= 0) {
                        RecipeFilteringType.values()[recipeFilteringTypeOrdinal]
                    } else defaultValue as RecipeFilteringType
                    recipeFilteringType as Boolean
                }

                RecipeFilteringDuration::class -> {
                    val recipeFilteringDurationOrdinal = sharedPreferences.getInt(BARCODES_ALLERGIES, -1)

                    val recipeFilteringDuration: RecipeFilteringDuration = if (recipeFilteringDurationOrdinal >= 0) {
                        RecipeFilteringDuration.values()[recipeFilteringDurationOrdinal]
                    } else defaultValue as RecipeFilteringDuration
                    recipeFilteringDuration as Boolean
                }

                RecipeFilteringMinimumRating::class -> {
                    val recipeFilteringMinimumRatingOrdinal = sharedPreferences.getInt(BARCODES_ALLERGIES, -1)

                    val recipeFilteringMinimumRating: RecipeFilteringMinimumRating = if (recipeFilteringMinimumRatingOrdinal >= 0) {
                        RecipeFilteringMinimumRating.values()[recipeFilteringMinimumRatingOrdinal]
                    } else defaultValue as RecipeFilteringMinimumRating
                    recipeFilteringMinimumRating as Boolean
                }

                else -> {
                    throw Exception("Type ${Boolean::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                }
            }
        }

        // A.4 writing
        fun setBarcodesAllergiesDisplayed(displayed: Boolean, context: Context) {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Changes stay pending in this editor until apply() below.
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            val valueClass: KClass<*> = Boolean::class

            when (valueClass) {
                // I.1 simple types...
                Boolean::class -> editor.putBoolean(BARCODES_ALLERGIES, displayed)
                String::class -> editor.putString(BARCODES_ALLERGIES, displayed as String)
                Int::class -> editor.putInt(BARCODES_ALLERGIES, displayed as Int)
                Float::class -> editor.putFloat(BARCODES_ALLERGIES, displayed as Float)
                Long::class -> editor.putLong(BARCODES_ALLERGIES, displayed as Long)
                // non-builtin custom enums...
                RecipeFilteringType::class -> with(editor) {
                    putEnum(BARCODES_ALLERGIES, displayed as RecipeFilteringType)
                }
                RecipeFilteringDuration::class -> with(editor) {
                    putEnum(BARCODES_ALLERGIES, displayed as RecipeFilteringDuration)
                }
                RecipeFilteringMinimumRating::class -> with(editor) {
                    putEnum(BARCODES_ALLERGIES, displayed as RecipeFilteringMinimumRating)
                }

                else -> {
                    throw Exception("Type ${Boolean::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                }
            }

            // Writes asynchronously, with no success result. Later reads in the same process still
            // see the value immediately.
            editor.apply()
        }

        // A.5 reading
        fun getCouponsAllergiesDisplayed(context: Context): Boolean {
            // The default is false when the coupons key is absent.
            val defaultValue = false
            val sharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Fixed to Boolean::class, so the getBoolean branch runs. A different stored type
            // under this key throws ClassCastException.
            val valueClass: KClass<*> = Boolean::class

            return when (valueClass) {
                // I.1 simple types...
                Boolean::class -> sharedPreferences.getBoolean(COUPONS_ALLERGIES, defaultValue)
                String::class -> sharedPreferences.getString(COUPONS_ALLERGIES, defaultValue as String)!! as Boolean
                Int::class -> sharedPreferences.getInt(COUPONS_ALLERGIES, defaultValue as Int) as Boolean
                Float::class -> sharedPreferences.getFloat(COUPONS_ALLERGIES, defaultValue as Float) as Boolean
                Long::class -> sharedPreferences.getLong(COUPONS_ALLERGIES, defaultValue as Long) as Boolean
                // non-builtin custom enums...
                RecipeFilteringType::class -> {
                    val recipeFilteringTypeOrdinal = sharedPreferences.getInt(COUPONS_ALLERGIES, -1)

                    val recipeFilteringType: RecipeFilteringType = if (recipeFilteringTypeOrdinal >= 0) {
                        RecipeFilteringType.values()[recipeFilteringTypeOrdinal]
                    } else defaultValue as RecipeFilteringType
                    recipeFilteringType as Boolean
                }

                RecipeFilteringDuration::class -> {
                    val recipeFilteringDurationOrdinal = sharedPreferences.getInt(COUPONS_ALLERGIES, -1)

                    val recipeFilteringDuration: RecipeFilteringDuration = if (recipeFilteringDurationOrdinal >= 0) {
                        RecipeFilteringDuration.values()[recipeFilteringDurationOrdinal]
                    } else defaultValue as RecipeFilteringDuration
                    recipeFilteringDuration as Boolean
                }

                RecipeFilteringMinimumRating::class -> {
                    val recipeFilteringMinimumRatingOrdinal = sharedPreferences.getInt(COUPONS_ALLERGIES, -1)

                    val recipeFilteringMinimumRating: RecipeFilteringMinimumRating = if (recipeFilteringMinimumRatingOrdinal >= 0) {
                        RecipeFilteringMinimumRating.values()[recipeFilteringMinimumRatingOrdinal]
                    } else defaultValue as RecipeFilteringMinimumRating
                    recipeFilteringMinimumRating as Boolean
                }

                else -> {
                    throw Exception("Type ${Boolean::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                }
            }
        }

        // A.6 writing
        fun setCouponsAllergiesDisplayed(displayed: Boolean, context: Context) {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Changes stay pending in this editor until apply() below.
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            val valueClass: KClass<*> = Boolean::class

            when (valueClass) {
                // I.1 simple types...
                Boolean::class -> editor.putBoolean(COUPONS_ALLERGIES, displayed)
                String::class -> editor.putString(COUPONS_ALLERGIES, displayed as String)
                Int::class -> editor.putInt(COUPONS_ALLERGIES, displayed as Int)
                Float::class -> editor.putFloat(COUPONS_ALLERGIES, displayed as Float)
                Long::class -> editor.putLong(COUPONS_ALLERGIES, displayed as Long)
                // non-builtin custom enums...
                RecipeFilteringType::class -> with(editor) {
                    putEnum(COUPONS_ALLERGIES, displayed as RecipeFilteringType)
                }
                RecipeFilteringDuration::class -> with(editor) {
                    putEnum(COUPONS_ALLERGIES, displayed as RecipeFilteringDuration)
                }
                RecipeFilteringMinimumRating::class -> with(editor) {
                    putEnum(COUPONS_ALLERGIES, displayed as RecipeFilteringMinimumRating)
                }

                else -> {
                    throw Exception("Type ${Boolean::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                }
            }

            // Writes asynchronously, with no success result. Later reads in the same process see
            // the value immediately.
            editor.apply()
        }

    }

}
