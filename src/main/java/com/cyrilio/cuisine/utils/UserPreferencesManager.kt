package com.cyrilio.cuisine.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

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
    }

    //endregion

}
