package com.cyrilio.cuisine.utils

import android.content.Context
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
object UserPreferencesManager {

    /**
     * All unit settings live in this one preferences file, and readers and writers must use the
     * same name. Values saved under a different name are not read back here.
     */
    const val userPreferencesKey = "com.cyrilio.cuisine.user.preferences"

    /**
     * Reads and writes the unit settings of recipe steps and ingredients in shared preferences.
     * Each accessor branches on the value's type; only the Int branch is taken here.
     */
    object UnitSettings {

        /**
         * Returns 0 when the setting has never been saved. If the key holds a value written with a
         * non-int type, `getInt` throws a ClassCastException instead of returning the default.
         */
        fun getRecipeStepsTemperatureSetting(context: Context): Int =
            context.getSharedPreferences(userPreferencesKey, Context.MODE_PRIVATE)
                .run {
                    // The receiver is the Int class, so `when (this)` below always matches the Int
                    // branch. Casting to `KClass<*>` lets it be compared against the other class
                    // literals.
                    with(Int::class as KClass<*>) {
                        @Suppress("IMPLICIT_CAST_TO_ANY")
                        val t: Int = when (this) {
                            Boolean::class -> (getBoolean(
                                "recipe_steps_temperature_setting",
                                0 as Boolean
                            ))
                            String::class -> (getString(
                                "recipe_steps_temperature_setting",
                                0 as String?
                            )!!)
                            // This branch is the one taken. Its default 0 is also what callers see
                            // on a fresh install.
                            Int::class -> (getInt(
                                "recipe_steps_temperature_setting",
                                0
                            ))
                            Float::class -> (getFloat(
                                "recipe_steps_temperature_setting",
                                0 as Float
                            ))
                            Long::class -> (getLong(
                                "recipe_steps_temperature_setting",
                                0 as Long
                            ))
                            RecipeFilteringType::class -> {
                                // -1 marks a key that was never written. Any non-negative stored
                                // value is used as an enum ordinal, so reordering the enum
                                // constants changes which constant an old value maps to. A value
                                // of at least the constant count throws an index exception.
                                getInt("recipe_steps_temperature_setting", -1)
                                    .let { flag -> if (flag >= 0) enumValues<RecipeFilteringType>()[flag] else 0 as RecipeFilteringType }
                            }
                            RecipeFilteringDuration::class -> {
                                getInt("recipe_steps_temperature_setting", -1)
                                    .let { flag -> if (flag >= 0) enumValues<RecipeFilteringDuration>()[flag] else 0 as RecipeFilteringDuration }
                            }
                            RecipeFilteringMinimumRating::class -> {
                                getInt("recipe_steps_temperature_setting", -1)
                                    .let { flag -> if (flag >= 0) enumValues<RecipeFilteringMinimumRating>()[flag] else 0 as RecipeFilteringMinimumRating }
                            }
                            else -> throw Exception("Type ${Int::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                        } as Int
                        t
                    }
                }

        /**
         * Stores the value under the same key the temperature getter reads. Any Int is accepted
         * unchanged, including negatives. The function returns Unit, because `run` yields the
         * result of `apply()`.
         */
        fun setRecipeStepsTemperatureSetting(
            temperatureSetting: Int,
            context: Context
        ) =
            context.getSharedPreferences(userPreferencesKey, Context.MODE_PRIVATE)
                .edit().run {
                    with(Int::class as KClass<*>) {
                        when (this) {
                            Boolean::class -> putBoolean(
                                "recipe_steps_temperature_setting",
                                temperatureSetting as Boolean
                            )
                            String::class -> putString(
                                "recipe_steps_temperature_setting",
                                temperatureSetting as String
                            )
                            Int::class -> putInt(
                                "recipe_steps_temperature_setting",
                                temperatureSetting
                            )
                            Float::class -> putFloat(
                                "recipe_steps_temperature_setting",
                                temperatureSetting as Float
                            )
                            Long::class -> putLong(
                                "recipe_steps_temperature_setting",
                                temperatureSetting as Long
                            )
                            RecipeFilteringType::class -> putEnum(
                                "recipe_steps_temperature_setting",
                                temperatureSetting as RecipeFilteringType
                            )
                            RecipeFilteringDuration::class -> putEnum(
                                "recipe_steps_temperature_setting",
                                temperatureSetting as RecipeFilteringDuration
                            )
                            RecipeFilteringMinimumRating::class -> putEnum(
                                "recipe_steps_temperature_setting",
                                temperatureSetting as RecipeFilteringMinimumRating
                            )
                            else -> throw Exception("Type ${Int::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                        }
                    }
                    // `apply()` updates the in-memory preferences at once, so a later getter in
                    // this process sees the new value. The disk write happens in the background
                    // and reports no success or failure.
                    apply()
                }

        /**
         * Returns 0 when the setting has never been saved. The key is separate from the
         * temperature key, so the two settings change independently within the same file.
         */
        fun getRecipeIngredientsUnitSetting(context: Context): Int =
            context.getSharedPreferences(userPreferencesKey, Context.MODE_PRIVATE)
                .run {
                    with(Int::class as KClass<*>) {
                        @Suppress("IMPLICIT_CAST_TO_ANY")
                        val t: Int = when (this) {
                            Boolean::class -> (getBoolean(
                                "recipe_ingredients_unit_setting",
                                0 as Boolean
                            ))
                            String::class -> (getString(
                                "recipe_ingredients_unit_setting",
                                0 as String?
                            )!!)
                            Int::class -> (getInt(
                                "recipe_ingredients_unit_setting",
                                0
                            ))
                            Float::class -> (getFloat(
                                "recipe_ingredients_unit_setting",
                                0 as Float
                            ))
                            Long::class -> (getLong(
                                "recipe_ingredients_unit_setting",
                                0 as Long
                            ))
                            RecipeFilteringType::class -> {
                                // Reads the ordinal with the same convention as the enum branches
                                // of the temperature getter: -1 means unset, and other values
                                // index `enumValues`.
                                getInt("recipe_ingredients_unit_setting", -1)
                                    .let { flag -> if (flag >= 0) enumValues<RecipeFilteringType>()[flag] else 0 as RecipeFilteringType }
                            }
                            RecipeFilteringDuration::class -> {
                                getInt("recipe_ingredients_unit_setting", -1)
                                    .let { flag -> if (flag >= 0) enumValues<RecipeFilteringDuration>()[flag] else 0 as RecipeFilteringDuration }
                            }
                            RecipeFilteringMinimumRating::class -> {
                                getInt("recipe_ingredients_unit_setting", -1)
                                    .let { flag -> if (flag >= 0) enumValues<RecipeFilteringMinimumRating>()[flag] else 0 as RecipeFilteringMinimumRating }
                            }
                            else -> throw Exception("Type ${Int::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                        } as Int
                        t
                    }
                }

        /**
         * Writes under the key read by `getRecipeIngredientsUnitSetting`. Renaming the key on only
         * one side makes the getter fall back to 0.
         */
        fun setRecipeIngredientsUnitSetting(
            unitSetting: Int,
            context: Context
        ) =
            context.getSharedPreferences(userPreferencesKey, Context.MODE_PRIVATE)
                .edit().run {
                    with(Int::class as KClass<*>) {
                        when (this) {
                            Boolean::class -> putBoolean(
                                "recipe_ingredients_unit_setting",
                                unitSetting as Boolean
                            )
                            String::class -> putString(
                                "recipe_ingredients_unit_setting",
                                unitSetting as String
                            )
                            Int::class -> putInt(
                                "recipe_ingredients_unit_setting",
                                unitSetting
                            )
                            Float::class -> putFloat(
                                "recipe_ingredients_unit_setting",
                                unitSetting as Float
                            )
                            Long::class -> putLong(
                                "recipe_ingredients_unit_setting",
                                unitSetting as Long
                            )
                            RecipeFilteringType::class -> putEnum(
                                "recipe_ingredients_unit_setting",
                                unitSetting as RecipeFilteringType
                            )
                            RecipeFilteringDuration::class -> putEnum(
                                "recipe_ingredients_unit_setting",
                                unitSetting as RecipeFilteringDuration
                            )
                            RecipeFilteringMinimumRating::class -> putEnum(
                                "recipe_ingredients_unit_setting",
                                unitSetting as RecipeFilteringMinimumRating
                            )
                            else -> throw Exception("Type ${Int::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                        }
                    }
                    // The editor is committed asynchronously, as in the temperature setter.
                    // Without this call, the edit is discarded.
                    apply()
                }
    }
}
