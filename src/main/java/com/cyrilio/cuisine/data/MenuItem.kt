/*
 * Realm model for one planned meal, tied to a recipe, reminders and grocery items, with menuDate
 * held in whole seconds.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmList
import io.realm.RealmObject

open class MenuItem : RealmObject() {
    var firebaseId = ""
    var defrostReminderId = ""
    var recipeId = ""
    var reminderId = ""
    var uuid = ""
    var mealName = ""
    var mealGroceryItems = RealmList<MenuMealGroceryItem>()
    var menuDate = 0.0
}
