package com.cyrilio.cuisine.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

object UserPreferencesManager {
    /**
     * Every accessor opens this one preferences file, so renaming it leaves previously saved
     * values unread.
     */
    private const val USER_PREFERENCES_KEY = "com.cyrilio.cuisine.user.preferences"

    /**
     * Utility functions
     */
    // Enum values are stored by ordinal; a negative stored index means "not set".
    private inline fun <reified T> SharedPreferences.get(key: String, defaultValue: T): T {
        // Dispatch happens at runtime on the reified type, so an unsupported type compiles and
        // only throws when called.
        return when (T::class) {
            // The stored value must match the requested type, because SharedPreferences throws
            // ClassCastException when a key holds another type.
            Boolean::class -> getBoolean(
                key,
                defaultValue as Boolean
            ) as T
            String::class -> getString(
                key,
                defaultValue as String
            )!! as T
            Int::class -> getInt(
                key,
                defaultValue as Int
            ) as T
            Float::class -> getFloat(
                key,
                defaultValue as Float
            ) as T
            Long::class -> getLong(
                key,
                defaultValue as Long
            ) as T
            RecipeFilteringType::class -> {
                // Lookup is by position, so reordering or removing constants changes what saved
                // indexes mean, and an index past the last constant throws.
                getInt(key, -1).let { index ->
                    if (index >= 0) enumValues<RecipeFilteringType>()[index] else defaultValue as RecipeFilteringType
                } as T
            }
            RecipeFilteringDuration::class -> {
                getInt(key, -1).let { index ->
                    if (index >= 0) enumValues<RecipeFilteringDuration>()[index] else defaultValue as RecipeFilteringDuration
                } as T
            }
            RecipeFilteringMinimumRating::class -> {
                getInt(key, -1).let { index ->
                    if (index >= 0) enumValues<RecipeFilteringMinimumRating>()[index] else defaultValue as RecipeFilteringMinimumRating
                } as T
            }
            else -> throw Exception("Type ${T::class.java.simpleName} cannot be stored in Shared Preferences.")
        }
    }

    /**
     * Despite the null default, every branch casts value to a non-null type, so passing null
     * throws instead of removing the key.
     */
    private inline fun <reified T> SharedPreferences.Editor.put(
        key: String,
        value: T? = null
    ): SharedPreferences.Editor {
        return when (T::class) {
            Boolean::class -> putBoolean(key, value as Boolean)
            String::class -> putString(key, value as String)
            Int::class -> putInt(key, value as Int)
            Float::class -> putFloat(key, value as Float)
            Long::class -> putLong(key, value as Long)
            RecipeFilteringType::class -> putEnum(
                key,
                value as RecipeFilteringType
            )
            RecipeFilteringDuration::class -> putEnum(
                key,
                value as RecipeFilteringDuration
            )
            RecipeFilteringMinimumRating::class -> putEnum(
                key,
                value as RecipeFilteringMinimumRating
            )
            else -> throw Exception("Type ${T::class.java.simpleName} cannot be stored in Shared Preferences.")
        }
    }

    /**
     * Swipe Animation functions
     */
    object SwipeAnimations {
        fun getGroceryListAnimationShown(context: Context): Boolean {
            val sp = context.getSharedPreferences(USER_PREFERENCES_KEY, Context.MODE_PRIVATE)
            // This is false until set, so a fresh install or cleared data treats the animation as
            // not yet shown.
            return sp.get("grocery_list_animation_shown", false)
        }

        fun setGroceryListAnimationShown(displayed: Boolean, context: Context) {
            val sp = context.getSharedPreferences(USER_PREFERENCES_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.put<Boolean>("grocery_list_animation_shown", displayed)
            // apply() updates memory at once and writes to disk in the background, so a following
            // get sees the new value without blocking.
            editor.apply()
        }

        fun getPantryListAnimationShown(context: Context): Boolean {
            val sp = context.getSharedPreferences(USER_PREFERENCES_KEY, Context.MODE_PRIVATE)
            return sp.get("pantry_list_animation_shown", false)
        }

        fun setPantryListAnimationShown(displayed: Boolean, context: Context) {
            val sp = context.getSharedPreferences(USER_PREFERENCES_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.put<Boolean>("pantry_list_animation_shown", displayed)
            editor.apply()
        }

        fun getMenuRecipeListAnimationShown(context: Context): Boolean {
            val sp = context.getSharedPreferences(USER_PREFERENCES_KEY, Context.MODE_PRIVATE)
            return sp.get("menu_recipe_list_animation_shown", false)
        }

        fun setMenuRecipeListAnimationShown(displayed: Boolean, context: Context) {
            val sp = context.getSharedPreferences(USER_PREFERENCES_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.put<Boolean>("menu_recipe_list_animation_shown", displayed)
            editor.apply()
        }
    }

}
