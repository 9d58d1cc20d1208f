/*
 * Holds five distinct string keys sharing the com.cyrilio.cuisine prefix; senders and receivers
 * must use the same constant to match.
 */
package com.cyrilio.cuisine.utils

object Broadcasts {
    const val RECIPES_UPDATED_BROADCAST = "com.cyrilio.cuisine.Recipes"
    const val FREE_RECIPE_FAVORITES_UPDATED_BROADCAST = "com.cyrilio.cuisine.FreeRecipeFavorites"
    const val FREE_RECIPE_VOTES_UPDATED_BROADCAST = "com.cyrilio.cuisine.FreeRecipeVotes"
    const val GROCERY_ITEMS_UPDATED_BROADCAST = "com.cyrilio.cuisine.GroceryItems"
    const val MENU_ITEMS_UPDATED_BROADCAST = "com.cyrilio.cuisine.MenuItems"


}
