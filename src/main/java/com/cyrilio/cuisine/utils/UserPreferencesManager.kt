package com.cyrilio.cuisine.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyrilio.cuisine.ui.grocery.GrocerySorting
import com.cyrilio.cuisine.ui.pantry.InventorySorting
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import com.cyrilio.cuisine.ui.recipes.SortOption
import kotlin.reflect.KClass

/**
 * Manages user preferences through the Shared Preferences interface.
 */
object UserPreferencesManager {

    /**
     * The constant name of the preferences file of the app.
     */
    private const val PREFS_NAME = "com.cyrilio.cuisine.user.preferences"
    
    // Define the settings labels used for differing the different settings variables
    
    private const val APP_LANGUAGE = "app_language"
    
    /**
     * The stored string is what identifies saved data. Changing it makes the old entry unreadable
     * and resets the setting for every existing user.
     */
    private const val UPSELL_AT_STARTUP_SCREEN_DISPLAYED = "upsell_at_startup_screen_displayed"
    private const val MENU_UPSELL_SCREEN_SHOWN = "menu_upsell_screen_shown"
    
    private const val WELCOME_SCREEN_DISPLAYED = "welcome_screen_displayed"
    /**
     * Once set, this flag stays true and is never cleared by the code here, so it governs a single
     * screen. A screen for another release would need a key of its own.
     */
    private const val WHATSNEW_3_4_0_SCREEN_DISPLAYED = "whatsnew_3_4_0_screen_displayed"

    private const val GROCERY_SHOWCASES_DISPLAYED = "grocery_showcases_displayed"
    private const val PANTRY_GROCERY_MODE_SHOWCASES_DISPLAYED = "pantry_grocery_mode_showcases_displayed"
    private const val PANTRY_SHOWCASES_DISPLAYED = "pantry_showcases_displayed"
    private const val PANTRY_ADD_EDIT_SHOWCASES_DISPLAYED = "pantry_add_edit_showcases_displayed"
    private const val RECIPE_DETAILS_SHOWCASES_DISPLAYED = "recipe_details_showcases_displayed"
    private const val NEW_RECIPE_SHOWCASES_DISPLAYED = "new_recipe_showcases_displayed"
    
    private const val NEW_RECIPE_INGREDIENT_SHOWCASES_DISPLAYED = "new_recipe_ingredient_showcases_displayed"
    private const val NEW_RECIPE_STEP_SHOWCASES_DISPLAYED = "new_recipe_step_showcases_displayed"
    private const val REBATES_SHOWCASES_DISPLAYED = "rebates_showcases_displayed"
    
    private const val MENU_BUTTON_SHOWCASE_DISPLAYED = "menu_button_showcase_displayed"
    private const val RECIPE_VIDEO_BUTTON_SHOWCASE_DISPLAYED = "recipe_video_button_showcase_displayed"
    /**
     * The stored strings here say "recipe" while the constant names say "entry". Only the constant
     * names can be changed without resetting these flags.
     */
    private const val MENU_ENTRY_ADD_BUTTON_SHOWCASE_DISPLAYED = "menu_recipe_add_button_showcase_displayed"
    private const val MENU_ENTRY_BUTTONS_SHOWCASE_DISPLAYED = "menu_recipe_buttons_showcase_displayed"

    private const val PANTRY_SORT_ALGORITHM = "pantry_sort_algorithm"
    private const val GROCERY_SORT_ALGORITHM = "grocery_sort_algorithm"
    private const val RECIPES_SORT_ALGORITHM = "recipes_sort_algorithm"
    
    private const val PANTRY_LIST_ANIMATION_SHOWN = "pantry_list_animation_shown"
    private const val GROCERY_LIST_ANIMATION_SHOWN = "grocery_list_animation_shown"
    private const val MENU_RECIPE_LIST_ANIMATION_SHOWN = "menu_recipe_list_animation_shown"
    
    private const val SEARCH_RATING = "search_rating"
    private const val SEARCH_TIME_RANGE = "search_time_range"
    private const val SEARCH_TIME_TYPE = "search_time_type"

    private const val STORES_POSTAL_CODE = "stores_postal_code"
    
    private const val BIOMETRICS_SCREEN_DISPLAYED = "biometrics_screen_displayed"
    
    private const val RECIPE_INGREDIENTS_UNIT_SETTING = "recipe_ingredients_unit_setting"
    private const val RECIPE_STEPS_TEMPERATURE_SETTING = "recipe_steps_temperature_setting"

    private const val COOKIES_CONSENT_SHOWN = "cookies_consent_shown"
    private const val COOKIES_CONSENT_ACCEPTED = "cookies_consent_accepted"
    
    private const val CLIPBOARD_QUERIED_URLS = "clipboard_queried_urls"
    
    private const val WEBSITES_LAST_SEARCHED = "websites_last_searched"

    private const val RECIPES_ALLERGIES_DISPLAYED = "recipes_allergies_displayed"
    private const val BARCODES_ALLERGIES_DISPLAYED = "barcodes_allergies_displayed"
    private const val COUPONS_ALLERGIES_DISPLAYED = "coupons_allergies_displayed"
    
    /**
     * These two keys carry no prefix, so a caller-supplied allergy key spelled the same would
     * share their entry.
     */
    private const val SUBSCRIPTIONS_RECIPE_SEARCHES = "recipe_searches"
    private const val SUBSCRIPTIONS_BARCODE_SCANS = "barcode_scans"

    /**
     * Holds the keys and accessors for user-facing display flags. Every accessor opens the same
     * preferences file, so a value written by one method is read back by its paired getter.
     */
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

    private const val SHARED_PREFERENCES_FILE_NAME = "com.cyrilio.cuisine.user.preferences"

    /**
     * These key strings are what gets persisted; renaming one orphans values saved under the old
     * key, and its getter then returns the default.
     */
    private const val BIOMETRICS_DISPLAYED = "biometrics_screen_displayed"
    private const val COOKIES_DISPLAYED = "cookies_consent_shown"

    private const val PREFERENCES_FILE_NAME = "com.cyrilio.cuisine.user.preferences"

    /**
     * Every accessor opens this one preferences file, so renaming it leaves previously saved
     * values unread.
     */
    private const val USER_PREFERENCES_KEY = "com.cyrilio.cuisine.user.preferences"

    /**
     * All unit settings live in this one preferences file, and readers and writers must use the
     * same name. Values saved under a different name are not read back here.
     */
    const val userPreferencesKey = "com.cyrilio.cuisine.user.preferences"

    /**
     * Every key below lives in this one private preferences file. Renaming it makes all previously
     * saved values unreadable, and each getter then returns its default.
     */
    private const val USER_PREFERENCES_NAME = "com.cyrilio.cuisine.user.preferences"

    //region Helper methods to retrieve and store Shared Preferences information
    
    // Reified method that allows for retrieving enumerated preferences generically
    private inline fun <reified T : Enum<T>> SharedPreferences.getEnum(key: String, default: T) =
            getInt(key, -1).let { if (it >= 0) enumValues<T>()[it] else default }

    /**
     * Method that allows for storing enumerated preferences generically
     * @param key The key of the value to be stored.
     * @param value The enumeration value to be stored, or null to store -1.
     */
    private fun <T : Enum<T>> SharedPreferences.Editor.putEnum(key: String, value: T?): SharedPreferences.Editor {
        // Enums are stored by ordinal, and -1 means no value, which getEnum turns back into its
        // default. Reordering or inserting constants in RecipeFilteringType,
        // RecipeFilteringDuration or RecipeFilteringMinimumRating silently remaps saved choices.
        // Removing constants can leave a stored ordinal past the end of enumValues, and reading it
        // then throws. For example, an ordinal of 2 saved earlier reads back as whichever constant
        // is third in the enum today.
        return putInt(key, if (value == null) -1 else value.ordinal)
    }
    
    /**
     * Reified method that allows for retrieving information from the Shared Preferences.
     * @param key The key of the value to be retrieved.
     * @param default The default value to be returned, in case it doesn't exist.
     * @param context The context of the preferences to be retrieved.
     * @return The value of the retrieved setting.
     */
    private inline fun <reified T : Any> get(key: String, default: T, context: Context): T {
        // Every accessor opens this same private file by name, so get and put always address one
        // shared key space.
        val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // T is fixed at each inlined call site from the static type of default, not from what the
        // key currently holds. A key must always be written and read with the same type, because
        // SharedPreferences throws ClassCastException when, say, getBoolean meets a value stored
        // by putInt. Any type not listed falls to the else branch and throws.
        return when (T::class) {
            Boolean::class -> sharedPreferences.getBoolean(key, default as Boolean)
            // A missing key yields the non-null default passed in, so the non-null assertion holds
            // for absent keys.
            String::class -> sharedPreferences.getString(key, default as String)!!
            Int::class -> sharedPreferences.getInt(key, default as Int)
            Float::class -> sharedPreferences.getFloat(key, default as Float)
            Long::class -> sharedPreferences.getLong(key, default as Long)
            // The three filter enums are held as Int entries, so their keys must never be shared
            // with a Boolean, String, Float or Long setting.
            RecipeFilteringType::class -> sharedPreferences.getEnum(key, default as RecipeFilteringType)
            RecipeFilteringDuration::class -> sharedPreferences.getEnum(key, default as RecipeFilteringDuration)
            RecipeFilteringMinimumRating::class -> sharedPreferences.getEnum(key, default as RecipeFilteringMinimumRating)
            else -> throw Exception("Type ${T::class.java.simpleName} cannot be stored in Shared Preferences.")
        } as T
    }

    /**
     * Reified method that allows for storing information in the Shared Preferences.
     * @param key The key of the value to be stored.
     * @param value The value to be stored.
     * @param context The context of the preferences to be manipulated.
     */
    private inline fun <reified T : Any?> put(key: String, value: T, context: Context) {
        // Each call takes a fresh editor, so every put is a separate write and two calls are never
        // grouped atomically.
        val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        when (T::class) {
            Boolean::class -> editor.putBoolean(key, value as Boolean)
            String::class -> editor.putString(key, value as String)
            Int::class -> editor.putInt(key, value as Int)
            Float::class -> editor.putFloat(key, value as Float)
            Long::class -> editor.putLong(key, value as Long)
            RecipeFilteringType::class -> editor.putEnum(key, value as RecipeFilteringType)
            RecipeFilteringDuration::class -> editor.putEnum(key, value as RecipeFilteringDuration)
            RecipeFilteringMinimumRating::class -> editor.putEnum(key, value as RecipeFilteringMinimumRating)
            else -> throw Exception("Type ${T::class.java.simpleName} cannot be stored in Shared Preferences.")
        }
        // apply updates the in-memory values at once, so a get right after this sees the new
        // value. The disk write finishes later in the background and reports no failure.
        editor.apply()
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
    //endregion
    
    //region User preferences related to on-boarding screens
    
    /**
     * An object containing the relevant variables and accessors related to showing on-boarding screens.
     */
    object OnBoarding {
        
        /**
         * Indicates whether the on-boarding screens should be shown on the home screen of the app.
         * Note: This method does not relate to any of the various ways to seek purchases from the
         * user, but only to displaying the three on-boarding screens at the home screen only.
         * @param on The boolean value indicating the need to show on-boarding screens.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowOnBoardingScreens(on: Boolean, context: Context) {
            // The flags in OnBoarding record whether something has already been seen, not whether
            // it should be shown, so the setter writes the negation. Passing on = true writes
            // false, and showOnBoardingScreens then returns true.
            put(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, !on, context)
        }
        
        /**
         * Indicates whether the user should be prompted for the on-boarding screens.
         * Note: This method does not relate to any of the various ways to seek purchases from the
         * user, but only to displaying the three on-boarding screens at the home screen only.
         * @param context The context of the preferences to be retrieved.
         */
        fun showOnBoardingScreens(context: Context): Boolean {
            // An absent key reads as false, so on-boarding is shown on a fresh install until
            // setShowOnBoardingScreens(false, context) runs. Every getter in OnBoarding follows
            // this same default.
            return !get(UPSELL_AT_STARTUP_SCREEN_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the on-boarding screens relating to using the Cuisine Menu module
         * in Android should be shown.
         * @param show The boolean value indicating whether to show the screens or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowMenuOnBoardingScreens(show: Boolean, context: Context) {
            // This key, though named for an upsell screen, backs the menu on-boarding flag and
            // follows the same inverted scheme.
            put(MENU_UPSELL_SCREEN_SHOWN, !show, context)
        }
        
        /**
         * Indicates whether the on-boarding screens relating to using the Cuisine Menu module
         * in Android should be shown.
         * @param context The context of the preferences to be retrieved.
         */
        fun showMenuOnBoardingScreens(context: Context): Boolean {
            return !get(MENU_UPSELL_SCREEN_SHOWN, false, context)
        }
        
        /**
         * Indicates whether the Welcome Screen for Cuisine Pro should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowWelcomeScreen(show: Boolean, context: Context) {
            // Passing show = false marks the welcome screen as displayed, and later calls to
            // showWelcomeScreen return false.
            put(WELCOME_SCREEN_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the Welcome Screen for Cuisine Pro should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showWelcomeScreen(context: Context): Boolean {
            return !get(WELCOME_SCREEN_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "What's New?" screen for Cuisine Pro 3.4.0 should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowWhatsNewScreen(show: Boolean, context: Context) {
            put(WHATSNEW_3_4_0_SCREEN_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "What's New?" screen for Cuisine Pro 3.4.0 should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showWhatsNewScreen(context: Context): Boolean {
            return !get(WHATSNEW_3_4_0_SCREEN_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "Grocery" tab showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowGroceryTabShowcase(show: Boolean, context: Context) {
            put(GROCERY_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "Grocery" tab showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showGroceryTabShowcase(context: Context): Boolean {
            return !get(GROCERY_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "Pantry" grocery mode showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowPantryGroceryModeShowcase(show: Boolean, context: Context) {
            put(PANTRY_GROCERY_MODE_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "Pantry" grocery mode showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showPantryGroceryModeShowcase(context: Context): Boolean {
            return !get(PANTRY_GROCERY_MODE_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "Pantry" tab showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowPantryTabShowcase(show: Boolean, context: Context) {
            put(PANTRY_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "Pantry" tab showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showPantryTabShowcase(context: Context): Boolean {
            return !get(PANTRY_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "Add / Edit Item" showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowPantryAddEditShowcase(show: Boolean, context: Context) {
            put(PANTRY_ADD_EDIT_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "Add / Edit Item" showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showPantryAddEditShowcase(context: Context): Boolean {
            return !get(PANTRY_ADD_EDIT_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "Recipe Details" tab showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowRecipeDetailsShowcase(show: Boolean, context: Context) {
            put(RECIPE_DETAILS_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "Recipe Details" tab showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showRecipeDetailsShowcase(context: Context): Boolean {
            return !get(RECIPE_DETAILS_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether "Add Recipe" tab showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowNewRecipeShowcase(show: Boolean, context: Context) {
            put(NEW_RECIPE_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether "Add Recipe" tab showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showNewRecipeShowcase(context: Context): Boolean {
            return !get(NEW_RECIPE_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether "New Recipe Ingredient" screen showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowNewRecipeIngredientShowcase(show: Boolean, context: Context) {
            put(NEW_RECIPE_INGREDIENT_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether "New Recipe Ingredient" screen showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showNewRecipeIngredientShowcase(context: Context): Boolean {
            return !get(NEW_RECIPE_INGREDIENT_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether "New Recipe Step" screen showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowNewRecipeStepShowcase(show: Boolean, context: Context) {
            put(NEW_RECIPE_STEP_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether "New Recipe Step" screen showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showNewRecipeStepShowcase(context: Context): Boolean {
            return !get(NEW_RECIPE_STEP_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "Rebates" tab showcase screens should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun setShowRebatesTabShowcase(show: Boolean, context: Context) {
            put(REBATES_SHOWCASES_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "Rebates" tab showcase screens should be displayed or not.
         * @param context The context of the preferences to be retrieved.
         */
        fun showRebatesTabShowcase(context: Context): Boolean {
            return !get(REBATES_SHOWCASES_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "User Menu" button showcase should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the shared preferences to be manipulated.
         */
        fun setShowUserMenuButtonShowcase(show: Boolean, context: Context) {
            put(MENU_BUTTON_SHOWCASE_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "User Menu" button showcase should be displayed or not.
         * @param context The context of the shared preferences to be manipulated.
         */
        fun showUserMenuButtonShowcase(context: Context): Boolean {
            return !get(MENU_BUTTON_SHOWCASE_DISPLAYED, false, context)
        }
        
        /**
         * Indicates whether the "Recipe Videos" button showcase should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the shared preferences to be manipulated.
         */
        fun setShowRecipeVideoButtonButtonShowcase(show: Boolean, context: Context) {
            put(RECIPE_VIDEO_BUTTON_SHOWCASE_DISPLAYED, !show, context)
        }
        
        /**
         * Indicates whether the "Recipe Videos" button showcase should be displayed or not.
         * @param context The context of the shared preferences to be manipulated.
         */
        fun showRecipeVideoButtonShowcase(context: Context): Boolean {
            return !get(RECIPE_VIDEO_BUTTON_SHOWCASE_DISPLAYED, false, context)
        }

        /**
         * Indicates whether the "Add recipe to menu" button showcase should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the shared preferences to be manipulated.
         */
        fun setMenuEntryAddButtonShowcase(show: Boolean, context: Context) {
            // The name lacks "Show", but the argument means the same as in the other setters: true
            // clears the displayed flag and false sets it.
            put(MENU_ENTRY_ADD_BUTTON_SHOWCASE_DISPLAYED, !show, context)
        }

        /**
         * Indicates whether the "Add recipe to menu" button showcase should be displayed or not.
         * @param context The context of the shared preferences to be manipulated.
         */
        fun showMenuEntryAddButtonShowcase(context: Context): Boolean {
            return !get(MENU_ENTRY_ADD_BUTTON_SHOWCASE_DISPLAYED, false, context)
        }

        /**
         * Indicates whether the "Add recipe to menu" button showcase should be displayed or not.
         * @param show The boolean value indicating whether to show the screen or not.
         * @param context The context of the shared preferences to be manipulated.
         */
        fun setMenuEntryButtonShowcase(show: Boolean, context: Context) {
            // This key is separate from the one above, so the two menu entry showcases are tracked
            // independently.
            put(MENU_ENTRY_BUTTONS_SHOWCASE_DISPLAYED, !show, context)
        }

        /**
         * Indicates whether the "Add recipe to menu" button showcase should be displayed or not.
         * @param context The context of the shared preferences to be manipulated.
         */
        fun showMenuEntryButtonShowcase(context: Context): Boolean {
            return !get(MENU_ENTRY_BUTTONS_SHOWCASE_DISPLAYED, false, context)
        }
    
    }
    
    //endregion

    //region User preferences related to allergy notifications

    /**
     * An object containing the accessors related to allergy notifications.
     */
    object Allergies {

        /**
         * Indicates whether the allergy notification stored under the given key is turned on.
         * @param context The context of the preferences to be retrieved.
         * @param key The key of the allergy notification setting.
         * @return The stored value, or false if it doesn't exist.
         */
        fun getAllergyNotificationOn(context: Context, key: String): Boolean {
            // The key is chosen by the caller and shares the file with every constant above, so it
            // must not match any of them. A collision with a non-Boolean entry throws on read, and
            // a collision with a Boolean flag reads that flag.
            return get(key, false, context)
        }

        /**
         * Stores whether the allergy notification under the given key is turned on.
         * @param key The key of the allergy notification setting.
         * @param on The boolean value to be stored.
         * @param context The context of the preferences to be manipulated.
         */
        fun setAllergyNotificationOn(key: String, on: Boolean, context: Context) {
            // Writing false keeps an entry instead of removing it, and getAllergyNotificationOn
            // returns false either way.
            put(key, on, context)
        }

    /**
     * Reading and writing picks the SharedPreferences accessor from the value's type.
     * Supported types: [Boolean], [String], [Int], [Float], [Long], [RecipeFilteringType],
     * [RecipeFilteringDuration], [RecipeFilteringMinimumRating].
     * Any other type throws [Exception] at runtime.
     */

    // Allergies handling...

        // Reading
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
                // Simple types...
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

        // Writing
        fun setRecipesAllergiesDisplayed(displayed: Boolean, context: Context) {
            // Opens the same file as the getter. The key and file name must match the getter's, or
            // the written value is never read back.
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // The editor collects changes. Nothing is visible to readers until apply() runs at the
            // end of this method.
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            val valueClass: KClass<*> = Boolean::class

            when (valueClass) {
                // Simple types...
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

        // Reading
        fun getBarcodesAllergiesDisplayed(context: Context): Boolean {
            // The default is false, matching the recipes flag, so barcodes hide allergies until
            // they are enabled.
            val defaultValue = false
            val sharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Fixed to Boolean::class, so the getBoolean branch runs. A non-Boolean already stored
            // under this key makes getBoolean throw ClassCastException.
            val valueClass: KClass<*> = Boolean::class

            return when (valueClass) {
                // Simple types...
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

        // Writing
        fun setBarcodesAllergiesDisplayed(displayed: Boolean, context: Context) {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Changes stay pending in this editor until apply() below.
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            val valueClass: KClass<*> = Boolean::class

            when (valueClass) {
                // Simple types...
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

        // Reading
        fun getCouponsAllergiesDisplayed(context: Context): Boolean {
            // The default is false when the coupons key is absent.
            val defaultValue = false
            val sharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Fixed to Boolean::class, so the getBoolean branch runs. A different stored type
            // under this key throws ClassCastException.
            val valueClass: KClass<*> = Boolean::class

            return when (valueClass) {
                // Simple types...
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

        // Writing
        fun setCouponsAllergiesDisplayed(displayed: Boolean, context: Context) {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE)
            // Changes stay pending in this editor until apply() below.
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            val valueClass: KClass<*> = Boolean::class

            when (valueClass) {
                // Simple types...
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

    //endregion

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
     * Holds no state of its own. Every call opens the preference file again, so no Context is kept
     * beyond the call.
     */
    /**
     * Tool manager for the showcase overlay related preference saving
     */
    object Showcases {
        /**
         * The stored string is the real key, not the constant's name; changing it resets the saved
         * flag.
         */
        private const val PANTRY_SHOWCASES_DISPLAYED_KEY = "pantry_showcases_displayed"
        private const val PANTRY_GROCERY_MODE_SHOWCASES_DISPLAYED_KEY = "pantry_grocery_mode_showcases_displayed"
        private const val GROCERY_SHOWCASES_DISPLAYED_KEY = "grocery_showcases_displayed"

        /**
         * false until a setter stores true, including on a fresh install.
         */
        fun getPantryShowcasesDisplayed(context: Context) = getPreferenceValue<Boolean>(
            PANTRY_SHOWCASES_DISPLAYED_KEY,
            false,
            context
        )

        fun setPantryShowcasesDisplayed(
            displayed: Boolean,
            context: Context
        ) {
            setPreferenceValue(
                PANTRY_SHOWCASES_DISPLAYED_KEY,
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


        /**
         * method to save the 'Showcase Overlay displayed' boolean
         * for the "more" menu button from the menu items.
         *
         * @param displayed: whether the Showcase has been displayed or not
         * @param context: the application context
         */
        fun setMenuButtonShowcaseDisplayed(displayed: Boolean, context: Context) {
            // The file name must be identical in every getter and setter here. A different name
            // opens a separate file, and the stored flag would read back as its default.
            val prefs = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences",
                Context.MODE_PRIVATE
            )
            // Changes stay on the editor until apply() runs, so nothing is persisted if an
            // exception is thrown before that.
            val editor = prefs.edit()

            // The subject is Boolean::class, so the Boolean branch is the one taken and the flag
            // is stored with putBoolean.
            when (Boolean::class) { // Every time you add/remove an expected type, please update this when
                Boolean::class -> editor.putBoolean("menu_button_showcase_displayed", displayed)
                String::class -> editor.putString("menu_button_showcase_displayed", displayed as String)
                Int::class -> editor.putInt("menu_button_showcase_displayed", displayed as Int)
                Float::class -> editor.putFloat("menu_button_showcase_displayed", displayed as Float)
                Long::class -> editor.putLong("menu_button_showcase_displayed", displayed as Long)
                RecipeFilteringType::class -> editor.putEnum("menu_button_showcase_displayed", displayed as RecipeFilteringType)
                RecipeFilteringDuration::class -> editor.putEnum("menu_button_showcase_displayed", displayed as RecipeFilteringDuration)
                RecipeFilteringMinimumRating::class -> editor.putEnum("menu_button_showcase_displayed", displayed as RecipeFilteringMinimumRating)

                else -> throw Exception(
                    "Type ${Boolean::class.java.simpleName} cannot be stored in Shared Preferences."
                )
            }
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a read right after this call in the same process already sees the new value.
            editor.apply()
        }

        /**
         * method to get the 'Showcase Overlay displayed' boolean
         * for the "add menu entry" button from the menu items.
         *
         * @param context: the application context
         */
        fun getMenuAddEntryButtonShowcaseDisplayed(context: Context): Boolean {
            // Reads the flag written by setMenuAddEntryButtonShowcaseDisplayed. Both use the key
            // "menu_recipe_add_button_showcase_displayed".
            val prefs = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences",
                Context.MODE_PRIVATE
            )
            // False is returned until the matching setter has stored a value, for example on first
            // launch, so the showcase counts as not yet displayed.
            val default: Any = false

            // Every time you add/remove an expected type, please update this when
            return when (Boolean::class) {
                // getBoolean throws ClassCastException if this key was ever stored with a
                // non-boolean type.
                Boolean::class -> prefs.getBoolean("menu_recipe_add_button_showcase_displayed", default as Boolean)
                String::class -> prefs.getString("menu_recipe_add_button_showcase_displayed", default as String)!! as Boolean
                Int::class -> prefs.getInt("menu_recipe_add_button_showcase_displayed", default as Int) as Boolean
                Float::class -> prefs.getFloat("menu_recipe_add_button_showcase_displayed", default as Float) as Boolean
                Long::class -> prefs.getLong("menu_recipe_add_button_showcase_displayed", default as Long) as Boolean
                RecipeFilteringType::class -> {
                    val fallback = default as RecipeFilteringType
                    val ordinal = prefs.getInt(
                        "menu_recipe_add_button_showcase_displayed",
                        -1
                    )

                    if (ordinal >= 0) {
                        enumValues<RecipeFilteringType>()[ordinal]
                    } else {
                        fallback
                    }
                }
                RecipeFilteringDuration::class -> {
                    val fallback = default as RecipeFilteringDuration
                    val ordinal = prefs.getInt(
                        "menu_recipe_add_button_showcase_displayed",
                        -1
                    )

                    if (ordinal >= 0) {
                        enumValues<RecipeFilteringDuration>()[ordinal]
                    } else {
                        fallback
                    }
                }
                RecipeFilteringMinimumRating::class -> {
                    val fallback = default as RecipeFilteringMinimumRating
                    val ordinal = prefs.getInt(
                        "menu_recipe_add_button_showcase_displayed",
                        -1
                    )

                    if (ordinal >= 0) {
                        enumValues<RecipeFilteringMinimumRating>()[ordinal]
                    } else {
                        fallback
                    }
                }
                else -> throw Exception(
                    "Type ${Boolean::class.java.simpleName} cannot be stored in Shared Preferences."
                )
            } as Boolean
        }

        /**
         * method to get the 'Showcase Overlay displayed' boolean
         * for the buttons from the menu items.
         *
         * @param context: the application context
         */
        fun getMenuEntryButtonsShowcasesDisplayed(context: Context): Boolean {
            // Paired with setMenuEntryButtonsShowcasesDisplayed through the key
            // "menu_recipe_buttons_showcase_displayed".
            val prefs = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences",
                Context.MODE_PRIVATE
            )
            // Same fallback as the other getter: false until the flag has been saved once.
            val default: Any = false

            // Every time you add/remove an expected type, please update this when
            return when (Boolean::class) {
                // With the Boolean::class subject this branch is the one evaluated, and the
                // trailing cast to Boolean then succeeds.
                Boolean::class -> prefs.getBoolean("menu_recipe_buttons_showcase_displayed", default as Boolean)
                String::class -> prefs.getString("menu_recipe_buttons_showcase_displayed", default as String)!! as Boolean
                Int::class -> prefs.getInt("menu_recipe_buttons_showcase_displayed", default as Int) as Boolean
                Float::class -> prefs.getFloat("menu_recipe_buttons_showcase_displayed", default as Float) as Boolean
                Long::class -> prefs.getLong("menu_recipe_buttons_showcase_displayed", default as Long) as Boolean
                RecipeFilteringType::class -> {
                    val fallback = default as RecipeFilteringType
                    val ordinal = prefs.getInt(
                        "menu_recipe_buttons_showcase_displayed",
                        -1
                    )

                    if (ordinal >= 0) {
                        enumValues<RecipeFilteringType>()[ordinal]
                    } else {
                        fallback
                    }
                }
                RecipeFilteringDuration::class -> {
                    val fallback = default as RecipeFilteringDuration
                    val ordinal = prefs.getInt(
                        "menu_recipe_buttons_showcase_displayed",
                        -1
                    )

                    if (ordinal >= 0) {
                        enumValues<RecipeFilteringDuration>()[ordinal]
                    } else {
                        fallback
                    }
                }
                RecipeFilteringMinimumRating::class -> {
                    val fallback = default as RecipeFilteringMinimumRating
                    val ordinal = prefs.getInt(
                        "menu_recipe_buttons_showcase_displayed",
                        -1
                    )

                    if (ordinal >= 0) {
                        enumValues<RecipeFilteringMinimumRating>()[ordinal]
                    } else {
                        fallback
                    }
                }
                else -> throw Exception(
                    "Type ${Boolean::class.java.simpleName} cannot be stored in Shared Preferences."
                )
            } as Boolean
        }

        /**
         * method to save the 'Showcase Overlay displayed' boolean
         * for the "add menu entry" button from the menu items.
         *
         * @param displayed: whether the Showcase has been displayed or not
         * @param context: the application context
         */
        fun setMenuAddEntryButtonShowcaseDisplayed(displayed: Boolean, context: Context) {
            // Writes the key read by getMenuAddEntryButtonShowcaseDisplayed. Renaming it on one
            // side only makes that getter fall back to false.
            val prefs = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences",
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()

            // Only the Boolean branch matches, so the value goes in with putBoolean and the
            // getter's getBoolean read agrees with its type.
            when (Boolean::class) {
                Boolean::class -> editor.putBoolean("menu_recipe_add_button_showcase_displayed", displayed)
                String::class -> editor.putString("menu_recipe_add_button_showcase_displayed", displayed as String)
                Int::class -> editor.putInt("menu_recipe_add_button_showcase_displayed", displayed as Int)
                Float::class -> editor.putFloat("menu_recipe_add_button_showcase_displayed", displayed as Float)
                Long::class -> editor.putLong("menu_recipe_add_button_showcase_displayed", displayed as Long)
                RecipeFilteringType::class -> editor.putEnum("menu_recipe_add_button_showcase_displayed", displayed as RecipeFilteringType)
                RecipeFilteringDuration::class -> editor.putEnum("menu_recipe_add_button_showcase_displayed", displayed as RecipeFilteringDuration)
                RecipeFilteringMinimumRating::class -> editor.putEnum("menu_recipe_add_button_showcase_displayed", displayed as RecipeFilteringMinimumRating)

                else -> throw Exception(
                    "Type ${Boolean::class.java.simpleName} cannot be stored in Shared Preferences."
                )
            }
            // Asynchronous write, as in setMenuButtonShowcaseDisplayed.
            editor.apply()
        }

        /**
         * method to save the 'Showcase Overlay displayed' boolean
         * for the buttons from the menu items.
         *
         * @param displayed: whether the Showcase has been displayed or not
         * @param context: the application context
         */
        fun setMenuEntryButtonsShowcasesDisplayed(displayed: Boolean, context: Context) {
            // Writes the key read by getMenuEntryButtonsShowcasesDisplayed, so both sides must
            // keep the same key string.
            val prefs = context.getSharedPreferences("com.cyrilio.cuisine.user.preferences",
                Context.MODE_PRIVATE
            )
            val editor = prefs.edit()

            when (Boolean::class) {
                Boolean::class -> editor.putBoolean("menu_recipe_buttons_showcase_displayed", displayed)
                String::class -> editor.putString("menu_recipe_buttons_showcase_displayed", displayed as String)
                Int::class -> editor.putInt("menu_recipe_buttons_showcase_displayed", displayed as Int)
                Float::class -> editor.putFloat("menu_recipe_buttons_showcase_displayed", displayed as Float)
                Long::class -> editor.putLong("menu_recipe_buttons_showcase_displayed", displayed as Long)
                RecipeFilteringType::class -> editor.putEnum("menu_recipe_buttons_showcase_displayed", displayed as RecipeFilteringType)
                RecipeFilteringDuration::class -> editor.putEnum("menu_recipe_buttons_showcase_displayed", displayed as RecipeFilteringDuration)
                RecipeFilteringMinimumRating::class -> editor.putEnum("menu_recipe_buttons_showcase_displayed", displayed as RecipeFilteringMinimumRating)

                else -> throw Exception(
                    "Type ${Boolean::class.java.simpleName} cannot be stored in Shared Preferences."
                )
            }
            // Storing false makes the getter report the showcase as not displayed, the same as if
            // nothing had been saved.
            editor.apply()
        }

        // The members below share the main file's keys with OnBoarding, which stores the same
        // "displayed" flags inverted through its show setters.
        fun getMenuButtonShowcaseDisplayed(context: Context): Boolean = get(MENU_BUTTON_SHOWCASE_DISPLAYED, false, context)

        fun setGroceryShowcasesDisplayed(displayed: Boolean, context: Context) = put(GROCERY_SHOWCASES_DISPLAYED, displayed, context)

        fun getNewRecipeShowcasesDisplayed(context: Context): Boolean = get(NEW_RECIPE_SHOWCASES_DISPLAYED, false, context)

        fun setNewRecipeShowcasesDisplayed(displayed: Boolean, context: Context) = put(NEW_RECIPE_SHOWCASES_DISPLAYED, displayed, context)

        fun getNewRecipeIngredientShowcasesDisplayed(context: Context): Boolean = get(NEW_RECIPE_INGREDIENT_SHOWCASES_DISPLAYED, false, context)

        fun setNewRecipeIngredientShowcasesDisplayed(displayed: Boolean, context: Context) = put(NEW_RECIPE_INGREDIENT_SHOWCASES_DISPLAYED, displayed, context)

        fun getNewRecipeStepShowcasesDisplayed(context: Context): Boolean = get(NEW_RECIPE_STEP_SHOWCASES_DISPLAYED, false, context)

        fun setNewRecipeStepShowcasesDisplayed(displayed: Boolean, context: Context) = put(NEW_RECIPE_STEP_SHOWCASES_DISPLAYED, displayed, context)

        fun getPantryAddEditShowcasesDisplayed(context: Context): Boolean = get(PANTRY_ADD_EDIT_SHOWCASES_DISPLAYED, false, context)

        fun setPantryAddEditShowcasesDisplayed(displayed: Boolean, context: Context) = put(PANTRY_ADD_EDIT_SHOWCASES_DISPLAYED, displayed, context)

        fun getRecipeDetailsShowcasesDisplayed(context: Context): Boolean = get(RECIPE_DETAILS_SHOWCASES_DISPLAYED, false, context)

        fun setRecipeDetailsShowcasesDisplayed(displayed: Boolean, context: Context) = put(RECIPE_DETAILS_SHOWCASES_DISPLAYED, displayed, context)

        fun getRecipeVideoButtonShowcaseDisplayed(context: Context): Boolean = get(RECIPE_VIDEO_BUTTON_SHOWCASE_DISPLAYED, false, context)

        fun setRecipeVideoButtonShowcaseDisplayed(displayed: Boolean, context: Context) = put(RECIPE_VIDEO_BUTTON_SHOWCASE_DISPLAYED, displayed, context)

        fun getRebatesShowcasesDisplayed(context: Context): Boolean = get(REBATES_SHOWCASES_DISPLAYED, false, context)

        fun setRebatesShowcasesDisplayed(displayed: Boolean, context: Context) = put(REBATES_SHOWCASES_DISPLAYED, displayed, context)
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

    /**
     * Reads and writes the unit settings of recipe steps and ingredients in shared preferences.
     * Each accessor branches on the value's type; only the Int branch is taken here.
     */
    @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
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

    // Preference values are read and written in SharedPreferences by the type that each key is declared with.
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

    /**
     * Persists the recipe search filters in SharedPreferences so they are kept between app launches.
     */
    // These are the available filters: time type, time range, and minimum rating.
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
                    )!!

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

    object Menu {
        // Same key as OnBoarding's menu flag: true once the menu upsell screen has been shown.
        fun getMenuUpsellScreenShown(context: Context): Boolean = get(MENU_UPSELL_SCREEN_SHOWN, false, context)

        fun setMenuUpsellScreenShown(shown: Boolean, context: Context) = put(MENU_UPSELL_SCREEN_SHOWN, shown, context)
    }

    object Pantry {
        /**
         * Stored as an Int ordinal of InventorySorting, as the Grocery sort is, with the pantry's
         * own default.
         */
        fun getSortAlgorithm(context: Context): Int = get(PANTRY_SORT_ALGORITHM, InventorySorting.CATEGORY_AZ.ordinal, context)

        fun setSortAlgorithm(sort: InventorySorting, context: Context) = put(PANTRY_SORT_ALGORITHM, sort.ordinal, context)
    }

    object Recipes {
        /**
         * Stored as an Int ordinal of SortOption; AZ until a sort is saved, as RecipeSortContract
         * falls back to.
         */
        fun getSortAlgorithm(context: Context): Int = get(RECIPES_SORT_ALGORITHM, SortOption.AZ.ordinal, context)

        fun setSortAlgorithm(sort: SortOption, context: Context) = put(RECIPES_SORT_ALGORITHM, sort.ordinal, context)
    }

    object RecipeImports {
        /**
         * The URLs already offered for import from the clipboard, kept as one string set.
         */
        fun containsQueriedUrl(url: String, context: Context): Boolean =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(CLIPBOARD_QUERIED_URLS, emptySet())!!.contains(url)

        fun saveQueriedUrl(url: String, context: Context) {
            val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // The set returned by getStringSet must not be modified, so a new set is stored.
            val urls = sharedPreferences.getStringSet(CLIPBOARD_QUERIED_URLS, emptySet())!! + url
            sharedPreferences.edit().putStringSet(CLIPBOARD_QUERIED_URLS, urls).apply()
        }
    }

    object Stores {
        fun getPostalCode(context: Context): String = get(STORES_POSTAL_CODE, "", context)

        fun setPostalCode(postalCode: String, context: Context) = put(STORES_POSTAL_CODE, postalCode, context)
    }

    object Subscriptions {
        fun getBarcodeScans(context: Context): Int = get(SUBSCRIPTIONS_BARCODE_SCANS, 0, context)

        fun setBarcodeScans(barcodeScans: Int, context: Context) = put(SUBSCRIPTIONS_BARCODE_SCANS, barcodeScans, context)

        fun getRecipeSearches(context: Context): Int = get(SUBSCRIPTIONS_RECIPE_SEARCHES, 0, context)

        fun setRecipeSearches(recipeSearches: Int, context: Context) = put(SUBSCRIPTIONS_RECIPE_SEARCHES, recipeSearches, context)
    }

    object Welcome {
        fun getWelcomeScreenDisplayed(context: Context): Boolean = get(WELCOME_SCREEN_DISPLAYED, false, context)

        fun setWelcomeScreenDisplayed(displayed: Boolean, context: Context) = put(WELCOME_SCREEN_DISPLAYED, displayed, context)
    }

    object WhatsNew {
        fun getWhatsNewScreenDisplayed(context: Context): Boolean = get(WHATSNEW_3_4_0_SCREEN_DISPLAYED, false, context)

        fun setWhatsNewScreenDisplayed(displayed: Boolean, context: Context) = put(WHATSNEW_3_4_0_SCREEN_DISPLAYED, displayed, context)
    }

}
