/*
 * Holds one menu entry: a recipe reference with a servings quantity, a meal name with its grocery
 * items, and identifiers for its notifications.
 */
package com.cyrilio.cuisine.ui.menu

import com.cyrilio.cuisine.data.MenuMealGroceryItem
import com.cyrilio.cuisine.data.Recipe

import java.util.ArrayList

data class DailyMenuEntry(
    var uuid: String = "",
    var notificationUuid: String = "",
    var defrostNotificationUuid: String = "",
    var recipe: Recipe? = null,
    var recipeServicesQty: Int = 0,
    var mealName: String = "",
    var mealGroceryItems: List<MenuMealGroceryItem> = ArrayList(),
)
