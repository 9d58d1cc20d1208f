package com.cyrilio.cuisine.utils

import android.content.Context
import com.cyrilio.cuisine.ui.grocery.GrocerySorting
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

object UserPreferencesManager {
    object Grocery{
        /**
         * Stored as an Int ordinal and returned as Int, not GrocerySorting, so reordering the enum
         * constants changes what saved values mean.
         */
        fun getSortAlgorithm(context: Context) = getPreference("grocery_sort_algorithm", GrocerySorting.CATEGORY_AZ.ordinal, context)
        fun setSortAlgorithm(sort: GrocerySorting, context: Context) = setPreference("grocery_sort_algorithm", sort.ordinal, context)
    }

    object Language{
        fun getLanguageSetting(context: Context) = getPreference("app_language","",context)
        fun setLanguageSetting(language: String, context: Context) = setPreference("app_language", language, context)
    }

    /**
     * The casts to T are unchecked; T::class picks the matching getter, so each cast holds.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T> getPreference(key: String, defaultValue: T, context: Context): T{
        // This file name must match the one in setPreference, or values are written where they are
        // never read.
        val sharedPrefs = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences", Context.MODE_PRIVATE)

        return when(T::class){
            Boolean::class -> sharedPrefs.getBoolean(key,defaultValue as Boolean) as T?
            String::class -> sharedPrefs.getString(key,defaultValue as String) as T?
            Int::class -> sharedPrefs.getInt(key,defaultValue as Int) as T?
            Float::class -> sharedPrefs.getFloat(key,defaultValue as Float) as T?
            Long::class -> sharedPrefs.getLong(key,defaultValue as Long) as T?
            // Enums are stored by ordinal; a negative value means nothing was stored
            RecipeFilteringType::class -> {
                // A stored ordinal at or beyond the enum's current size throws here.
                val ordinal = sharedPrefs.getInt(key,-1)
                (if (ordinal >= 0) RecipeFilteringType.values()[ordinal] else defaultValue as RecipeFilteringType) as T?
            }
            RecipeFilteringDuration::class -> {
                val ordinal = sharedPrefs.getInt(key,-1)
                (if (ordinal >= 0) RecipeFilteringDuration.values()[ordinal] else defaultValue as RecipeFilteringDuration) as T?
            }
            RecipeFilteringMinimumRating::class -> {
                val ordinal = sharedPrefs.getInt(key,-1)
                (if (ordinal >= 0) RecipeFilteringMinimumRating.values()[ordinal] else defaultValue as RecipeFilteringMinimumRating) as T?
            }

            else -> throw Exception("Type ${T::class.java.simpleName} cannot be stored in Shared Preferences.")
        }!!
    }

    private inline fun <reified T> setPreference(key: String, value: T, context: Context){
        val sharedPrefs = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences", Context.MODE_PRIVATE)
        // An unsupported type throws before apply(), so none of the edits are saved.
        sharedPrefs.edit().apply {
            when(T::class){
                Boolean::class -> putBoolean(key, value as Boolean)
                String::class -> putString(key, value as String)
                Int::class -> putInt(key, value as Int)
                Float::class -> putFloat(key, value as Float)
                Long::class -> putLong(key, value as Long)
                // Must store an Int ordinal, because getPreference reads these enums back with
                // getInt.
                RecipeFilteringType::class -> putEnum(key, value as RecipeFilteringType)
                RecipeFilteringDuration::class -> putEnum(key, value as RecipeFilteringDuration)
                RecipeFilteringMinimumRating::class -> putEnum(key, value as RecipeFilteringMinimumRating)

                else -> throw Exception("Type ${T::class.java.simpleName} cannot be stored in Shared Preferences.")
            }
            // apply() updates memory at once and writes to disk in the background, without
            // reporting failure.
            apply()
        }
    }

}
