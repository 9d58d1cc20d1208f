package com.cyrilio.cuisine.utils

import android.content.Context
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

/**
 * Holds no state of its own. Every call opens the preference file again, so no Context is kept
 * beyond the call.
 */
object UserPreferencesManager {
    /**
     * Tool manager for the showcase overlay related preference saving
     */
    object Showcases {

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
                Boolean::class -> editor.putBoolean("menu_button_showcase_displayed", displayed as Boolean)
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
                Boolean::class -> prefs.getBoolean("menu_recipe_add_button_showcase_displayed", default as Boolean) as Boolean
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
                Boolean::class -> prefs.getBoolean("menu_recipe_buttons_showcase_displayed", default as Boolean) as Boolean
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
                Boolean::class -> editor.putBoolean("menu_recipe_add_button_showcase_displayed", displayed as Boolean)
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
                Boolean::class -> editor.putBoolean("menu_recipe_buttons_showcase_displayed", displayed as Boolean)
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
    }

}
