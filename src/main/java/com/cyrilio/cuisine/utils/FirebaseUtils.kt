package com.cyrilio.cuisine.utils

/**
 * Each data set (free recipes, rating votes, FAQ) lives in its own Firebase Realtime Database,
 * addressed by a fixed URL.
 */
object FirebaseUtils {

    /**
     * Location of the Firebase database containing the following data: free recipes information.
     */
    fun freeRecipesDatabaseUrl(): String {
        return "https://YOUR_FREE_RECIPES_DATABASE_ID.firebaseio.com/"
    }

    /**
     * Location of the Firebase database containing the following data: votes on free recipes rating.
     */
    fun freeRecipeVotesDatabaseUrl(): String {
        return "https://YOUR_FREE_RECIPE_VOTES_DATABASE_ID.firebaseio.com/"
    }

    /**
     * Location of the Firebase database containing the following data: FAQ.
     */
    fun faqDatabaseUrl(): String {
        return "https://YOUR_FAQ_DATABASE_ID.firebaseio.com/"
    }
}
