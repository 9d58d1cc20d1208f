package com.cyrilio.cuisine.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

/**
 * Persists the recipe search filters in SharedPreferences so they are kept between app launches.
 */
object UserPreferencesManager {

    // These are the available filters: time type, time range, and minimum rating.
    object WebsiteSearches {
        /**
         * These key strings are what gets persisted. Renaming one leaves earlier saved values
         * unread, and the getters return their defaults.
         */
        private val searchTimeTypeName = "search_time_type"
        private val searchTimeRangeName = "search_time_range"
        private val searchRatingName = "search_rating"

        fun setSearchTimeType(searchTimeType : RecipeFilteringType, context: Context) {
            // All three keys live in one private preferences file. Every getter and setter must
            // use this exact file name, or they read and write different stores.
            val sharedPreferences = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // The checks compare constant class literals, so only the RecipeFilteringType branch
            // runs and the value is written through putEnum.
            if (RecipeFilteringType::class == Boolean::class) {
                editor.putBoolean(searchTimeTypeName, searchTimeType as Boolean)
            } else if (RecipeFilteringType::class == String::class) {
                editor.putString(searchTimeTypeName, searchTimeType as String)
            } else if (RecipeFilteringType::class == Int::class) {
                editor.putInt(searchTimeTypeName, searchTimeType as Int)
            } else if (RecipeFilteringType::class == Float::class) {
                editor.putFloat(searchTimeTypeName, searchTimeType as Float)
            } else if (RecipeFilteringType::class == Long::class) {
                editor.putLong(searchTimeTypeName, searchTimeType as Long)
            } else if (RecipeFilteringType::class == RecipeFilteringType::class) {
                editor.putEnum(searchTimeTypeName, searchTimeType)
            } else if (RecipeFilteringType::class == RecipeFilteringDuration::class) {
                editor.putEnum(searchTimeTypeName, searchTimeType as RecipeFilteringDuration)
            } else if (RecipeFilteringType::class == RecipeFilteringMinimumRating::class) {
                editor.putEnum(searchTimeTypeName, searchTimeType as RecipeFilteringMinimumRating)
            } else {
                throw Exception("Type RecipeFilteringType cannot be stored in Shared Preferences.")
            }
            // apply() updates the in-memory values at once and writes to disk in the background. A
            // get right after this set sees the new value, but a failed disk write is not
            // reported.
            editor.apply()
        }
        fun getSearchTimeRange(context: Context): RecipeFilteringDuration {
            val default = RecipeFilteringDuration.LessThan30mins
            val sharedPreferences = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences", Context.MODE_PRIVATE)
            var result: RecipeFilteringDuration
            if (RecipeFilteringDuration::class == Boolean::class) {
                result = sharedPreferences.getBoolean(searchTimeRangeName, default as Boolean) as RecipeFilteringDuration
            } else if (RecipeFilteringDuration::class == String::class) {
                result = sharedPreferences.getString(searchTimeRangeName, default as String)!! as RecipeFilteringDuration
            } else if (RecipeFilteringDuration::class == Int::class) {
                result = sharedPreferences.getInt(searchTimeRangeName, default as Int) as RecipeFilteringDuration
            } else if (RecipeFilteringDuration::class == Float::class) {
                result = sharedPreferences.getFloat(searchTimeRangeName, default as Float) as RecipeFilteringDuration
            } else if (RecipeFilteringDuration::class == Long::class) {
                result = sharedPreferences.getLong(searchTimeRangeName, default as Long) as RecipeFilteringDuration
            } else if (RecipeFilteringDuration::class == RecipeFilteringType::class) {
                val i = sharedPreferences.getInt(searchTimeRangeName, -1)
                result = (if (i < 0) default else RecipeFilteringType.values()[i]) as RecipeFilteringDuration
            } else if (RecipeFilteringDuration::class == RecipeFilteringDuration::class) {
                // A missing key reads as -1 and falls back to LessThan30mins. getInt throws
                // ClassCastException if the key holds a value that is not an Int.
                val i = sharedPreferences.getInt(searchTimeRangeName, -1)
                // The stored Int is used as an index into values(), so it must be the constant's
                // position. Reordering or inserting constants changes which duration an existing
                // saved value maps to, and an index past the end throws.
                result = (if (i < 0) default else RecipeFilteringDuration.values()[i]) as RecipeFilteringDuration
            } else if (RecipeFilteringDuration::class == RecipeFilteringMinimumRating::class) {
                val i = sharedPreferences.getInt(searchTimeRangeName, -1)
                result = (if (i < 0) default else RecipeFilteringMinimumRating.values()[i]) as RecipeFilteringDuration
            } else {
                throw Exception("Type RecipeFilteringDuration cannot be stored in Shared Preferences.")
            }
            return result
        }

        fun setSearchTimeRange(duration : RecipeFilteringDuration, context: Context) {
            val sharedPreferences = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            if (RecipeFilteringDuration::class == Boolean::class) {
                editor.putBoolean(searchTimeRangeName, duration as Boolean)
            } else if (RecipeFilteringDuration::class == String::class) {
                editor.putString(searchTimeRangeName, duration as String)
            } else if (RecipeFilteringDuration::class == Int::class) {
                editor.putInt(searchTimeRangeName, duration as Int)
            } else if (RecipeFilteringDuration::class == Float::class) {
                editor.putFloat(searchTimeRangeName, duration as Float)
            } else if (RecipeFilteringDuration::class == Long::class) {
                editor.putLong(searchTimeRangeName, duration as Long)
            } else if (RecipeFilteringDuration::class == RecipeFilteringType::class) {
                editor.putEnum(searchTimeRangeName, duration as RecipeFilteringType)
            } else if (RecipeFilteringDuration::class == RecipeFilteringDuration::class) {
                // putEnum must store the same Int index that getSearchTimeRange reads back with
                // getInt. Otherwise the read returns the wrong constant or throws.
                editor.putEnum(searchTimeRangeName, duration)
            } else if (RecipeFilteringDuration::class == RecipeFilteringMinimumRating::class) {
                editor.putEnum(searchTimeRangeName, duration as RecipeFilteringMinimumRating)
            } else {
                throw Exception("Type RecipeFilteringDuration cannot be stored in Shared Preferences.")
            }
            editor.apply()
        }
        fun getSearchRating(context: Context): RecipeFilteringMinimumRating {
            val default = RecipeFilteringMinimumRating.None
            val sharedPreferences = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences", Context.MODE_PRIVATE)
            var result: RecipeFilteringMinimumRating
            if (RecipeFilteringMinimumRating::class == Boolean::class) {
                result = sharedPreferences.getBoolean(searchRatingName, default as Boolean) as RecipeFilteringMinimumRating
            } else if (RecipeFilteringMinimumRating::class == String::class) {
                result = sharedPreferences.getString(searchRatingName, default as String)!! as RecipeFilteringMinimumRating
            } else if (RecipeFilteringMinimumRating::class == Int::class) {
                result = sharedPreferences.getInt(searchRatingName, default as Int) as RecipeFilteringMinimumRating
            } else if (RecipeFilteringMinimumRating::class == Float::class) {
                result = sharedPreferences.getFloat(searchRatingName, default as Float) as RecipeFilteringMinimumRating
            } else if (RecipeFilteringMinimumRating::class == Long::class) {
                result = sharedPreferences.getLong(searchRatingName, default as Long) as RecipeFilteringMinimumRating
            } else if (RecipeFilteringMinimumRating::class == RecipeFilteringType::class) {
                val i = sharedPreferences.getInt(searchRatingName, -1)
                result = (if (i < 0) default else RecipeFilteringType.values()[i]) as RecipeFilteringMinimumRating
            } else if (RecipeFilteringMinimumRating::class == RecipeFilteringDuration::class) {
                val i = sharedPreferences.getInt(searchRatingName, -1)
                result = (if (i < 0) default else RecipeFilteringDuration.values()[i]) as RecipeFilteringMinimumRating
            } else if (RecipeFilteringMinimumRating::class == RecipeFilteringMinimumRating::class) {
                val i = sharedPreferences.getInt(searchRatingName, -1)
                // The stored Int is an index into RecipeFilteringMinimumRating.values(), the same
                // rule as the time range. A missing key reads as -1 and yields None.
                result = (if (i < 0) default else RecipeFilteringMinimumRating.values()[i]) as RecipeFilteringMinimumRating
            } else {
                throw Exception("Type RecipeFilteringMinimumRating cannot be stored in Shared Preferences.")
            }
            return result
        }

        fun setSearchRating(rating : RecipeFilteringMinimumRating, context: Context) {
            val sharedPreferences = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            if (RecipeFilteringMinimumRating::class == Boolean::class) {
                editor.putBoolean(searchRatingName, rating as Boolean)
            } else if (RecipeFilteringMinimumRating::class == String::class) {
                editor.putString(searchRatingName, rating as String)
            } else if (RecipeFilteringMinimumRating::class == Int::class) {
                editor.putInt(searchRatingName, rating as Int)
            } else if (RecipeFilteringMinimumRating::class == Float::class) {
                editor.putFloat(searchRatingName, rating as Float)
            } else if (RecipeFilteringMinimumRating::class == Long::class) {
                editor.putLong(searchRatingName, rating as Long)
            } else if (RecipeFilteringMinimumRating::class == RecipeFilteringType::class) {
                editor.putEnum(searchRatingName, rating as RecipeFilteringType)
            } else if (RecipeFilteringMinimumRating::class == RecipeFilteringDuration::class) {
                editor.putEnum(searchRatingName, rating as RecipeFilteringDuration)
            } else if (RecipeFilteringMinimumRating::class == RecipeFilteringMinimumRating::class) {
                // putEnum must store the Int index that getSearchRating reads back with getInt.
                editor.putEnum(searchRatingName, rating)
            } else {
                throw Exception("Type RecipeFilteringMinimumRating cannot be stored in Shared Preferences.")
            }
            editor.apply()
        }
    }
}
