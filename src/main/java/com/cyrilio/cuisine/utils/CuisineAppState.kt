package com.cyrilio.cuisine.utils

/**
 * Keeps track of some common information about the application state.
 */
object CuisineAppState {
    /**
     * The recipes database was purged at the launch of the app (or was first installed).
     */
    var recipesDatabasePurgedAtLaunch = false

    /**
     * The food items database was purged at the launch of the app (or was first installed).
     */
    var foodItemsDatabasePurgedAtLaunch = false

    /**
     * Is the app in the process of launching?
     */
    var appIsLaunching = false
}
