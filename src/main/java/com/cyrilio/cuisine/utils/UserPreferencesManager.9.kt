package com.cyrilio.cuisine.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

// Preference values are read and written in SharedPreferences by the type that each key is declared with.
object UserPreferencesManager {
    /**
     * Every key below lives in this one private preferences file. Renaming it makes all previously
     * saved values unreadable, and each getter then returns its default.
     */
    private const val USER_PREFERENCES_NAME = "com.cyrilio.cuisine.user.preferences"

    // Enums are stored by ordinal; a missing key (-1) falls back to the default.
    private inline fun <reified T : Enum<T>> SharedPreferences.getEnum(key: String, defValue: T?): T? {
        val num = this.getInt(key, -1)
        // The stored int is an ordinal, so reordering or inserting enum constants changes what
        // existing stored values mean. A stored 2 reads back as enumValues<T>()[2]. An ordinal at
        // or past the constant count throws ArrayIndexOutOfBoundsException instead of falling back
        // to the default.
        return if (num < 0) defValue else enumValues<T>()[num]
    }

    object Upsell {
        private const val UPSELL_AT_STARTUP_SCREEN_DISPLAYED = "upsell_at_startup_screen_displayed"
        fun getUpsellAtStartupScreenDisplayed(context: Context): Boolean =
            with(context.getSharedPreferences(USER_PREFERENCES_NAME, Context.MODE_PRIVATE)) {
                // The subject is the declared type, so only the Boolean::class branch is selected.
                // The key is read with getBoolean and reads false until the flag is first set.
                when(Boolean::class) {
                    // getBoolean throws ClassCastException if this key already holds a value of
                    // another type, so the key must only ever be written as a Boolean.
                    Boolean::class -> getBoolean(
                        UPSELL_AT_STARTUP_SCREEN_DISPLAYED,
                        false
                    )

                    String::class -> getString(
                        UPSELL_AT_STARTUP_SCREEN_DISPLAYED,
                        false as String
                    )!! as Boolean

                    Int::class -> getInt(
                        UPSELL_AT_STARTUP_SCREEN_DISPLAYED,
                        false as Int
                    ) as Boolean

                    Float::class -> getFloat(
                        UPSELL_AT_STARTUP_SCREEN_DISPLAYED,
                        false as Float
                    ) as Boolean

                    Long::class -> getLong(
                        UPSELL_AT_STARTUP_SCREEN_DISPLAYED,
                        false as Long
                    ) as Boolean

                    RecipeFilteringType::class ->
                        getEnum(
                            UPSELL_AT_STARTUP_SCREEN_DISPLAYED,
                            false as RecipeFilteringType
                        ) as Boolean

                    RecipeFilteringDuration::class ->
                        getEnum(
                            UPSELL_AT_STARTUP_SCREEN_DISPLAYED,
                            false as RecipeFilteringDuration
                        ) as Boolean

                    RecipeFilteringMinimumRating::class ->
                        getEnum(
                            UPSELL_AT_STARTUP_SCREEN_DISPLAYED,
                            false as RecipeFilteringMinimumRating
                        ) as Boolean

                    else -> throw Exception("Type ${Boolean::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                }
            }

        /**
         * The subject is Boolean::class, so putBoolean is the branch that runs.
         */
        fun setUpsellAtStartupScreenDisplayed(displayed: Boolean, context: Context) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. A getter called straight after sees the new value, but no write failure
            // is reported.
            with(
                context.getSharedPreferences(USER_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            ) {
                when(Boolean::class) {
                    Boolean::class -> putBoolean(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, displayed)
                    String::class -> putString(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, displayed as String)
                    Int::class -> putInt(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, displayed as Int)
                    Float::class -> putFloat(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, displayed as Float)
                    Long::class -> putLong(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, displayed as Long)
                    RecipeFilteringType::class ->
                        putEnum(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, displayed as RecipeFilteringType)
                    RecipeFilteringDuration::class ->
                        putEnum(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, displayed as RecipeFilteringDuration)
                    RecipeFilteringMinimumRating::class ->
                        putEnum(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, displayed as RecipeFilteringMinimumRating)
                    else -> throw Exception("Type ${Boolean::class.javaObjectType.simpleName} cannot be stored in Shared Preferences.")
                }
            }.apply()
        }
    }

    object WebsiteSearches {
        private const val WEBSITES_LAST_SEARCHED = "websites_last_searched"
        private const val SEARCH_TIME_TYPE = "search_time_type"
        fun getLastSearchedWebsites(context: Context): String =
            with(context.getSharedPreferences(USER_PREFERENCES_NAME, Context.MODE_PRIVATE)) {
                // Only the String::class branch is selected. The stored value is returned as is,
                // or "" when the key has never been written.
                when(String::class) {
                    Boolean::class -> getBoolean(
                        WEBSITES_LAST_SEARCHED,
                        "" as Boolean
                    ) as String

                    // getString throws ClassCastException if the key holds a non-String value
                    // written under the same name.
                    String::class -> getString(
                        WEBSITES_LAST_SEARCHED,
                        ""
                    )!! as String

                    Int::class -> getInt(
                        WEBSITES_LAST_SEARCHED,
                        "" as Int
                    ) as String

                    Float::class -> getFloat(
                        WEBSITES_LAST_SEARCHED,
                        "" as Float
                    ) as String

                    Long::class -> getLong(
                        WEBSITES_LAST_SEARCHED,
                        "" as Long
                    ) as String

                    RecipeFilteringType::class ->
                        getEnum(
                            WEBSITES_LAST_SEARCHED,
                            "" as RecipeFilteringType
                        ) as String

                    RecipeFilteringDuration::class ->
                        getEnum(
                            WEBSITES_LAST_SEARCHED,
                            "" as RecipeFilteringDuration
                        ) as String

                    RecipeFilteringMinimumRating::class ->
                        getEnum(
                            WEBSITES_LAST_SEARCHED,
                            "" as RecipeFilteringMinimumRating
                        ) as String

                    else -> throw Exception("Type ${String::class.java.simpleName} cannot be stored in Shared Preferences.")
                }
            }

        /**
         * putString is the branch taken; apply() persists it without blocking the caller.
         */
        fun setLastSearchedWebsites(lastSearched: String, context: Context) {
            with(
                context.getSharedPreferences(USER_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            ) {
                when(String::class) {
                    Boolean::class -> putBoolean(WEBSITES_LAST_SEARCHED, lastSearched as Boolean)
                    String::class -> putString(WEBSITES_LAST_SEARCHED, lastSearched)
                    Int::class -> putInt(WEBSITES_LAST_SEARCHED, lastSearched as Int)
                    Float::class -> putFloat(WEBSITES_LAST_SEARCHED, lastSearched as Float)
                    Long::class -> putLong(WEBSITES_LAST_SEARCHED, lastSearched as Long)
                    RecipeFilteringType::class ->
                        putEnum(WEBSITES_LAST_SEARCHED, lastSearched as RecipeFilteringType)
                    RecipeFilteringDuration::class ->
                        putEnum(WEBSITES_LAST_SEARCHED, lastSearched as RecipeFilteringDuration)
                    RecipeFilteringMinimumRating::class ->
                        putEnum(WEBSITES_LAST_SEARCHED, lastSearched as RecipeFilteringMinimumRating)
                    else -> throw Exception("Type ${String::class.java.simpleName} cannot be stored in Shared Preferences.")
                }
            }.apply()

        }

        /**
         * The type is kept as an int ordinal through getEnum, so this key shares the reordering
         * and out-of-range rules of getEnum.
         */
        fun getSearchTimeType(context: Context): RecipeFilteringType =
            with(context.getSharedPreferences(USER_PREFERENCES_NAME, Context.MODE_PRIVATE)) {
                when(RecipeFilteringType::class) {
                    Boolean::class -> getBoolean(
                        SEARCH_TIME_TYPE,
                        RecipeFilteringType.None as Boolean
                    ) as RecipeFilteringType

                    String::class -> getString(
                        SEARCH_TIME_TYPE,
                        RecipeFilteringType.None as String
                    )!! as RecipeFilteringType

                    Int::class -> getInt(
                        SEARCH_TIME_TYPE,
                        RecipeFilteringType.None as Int
                    ) as RecipeFilteringType

                    Float::class -> getFloat(
                        SEARCH_TIME_TYPE,
                        RecipeFilteringType.None as Float
                    ) as RecipeFilteringType

                    Long::class -> getLong(
                        SEARCH_TIME_TYPE,
                        RecipeFilteringType.None as Long
                    ) as RecipeFilteringType

                    // The default is non-null, so getEnum returns RecipeFilteringType.None when
                    // the key is absent, and the !! cannot fail on that path. A stored negative
                    // int also reads as None.
                    RecipeFilteringType::class ->
                        getEnum(
                            SEARCH_TIME_TYPE,
                            RecipeFilteringType.None
                        )!!

                    RecipeFilteringDuration::class ->
                        getEnum(
                            SEARCH_TIME_TYPE,
                            RecipeFilteringType.None as RecipeFilteringDuration
                        ) as RecipeFilteringType

                    RecipeFilteringMinimumRating::class ->
                        getEnum(
                            SEARCH_TIME_TYPE,
                            RecipeFilteringType.None as RecipeFilteringMinimumRating
                        ) as RecipeFilteringType

                    else -> throw Exception("Type ${RecipeFilteringType::class.java.simpleName} cannot be stored in Shared Preferences.")
                }
            }
    }
}
