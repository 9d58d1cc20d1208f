/*
 * Wraps a Realm owned by the caller with the queries used for menu items; each call runs a fresh
 * query on that instance and returns live results.
 */
package com.cyrilio.cuisine.data

import io.realm.Realm
import io.realm.RealmResults
import java.util.Calendar

class MenuItemDao(val realm: Realm) {
    val menuItems: RealmResults<MenuItem>
        get() {
            val query = realm.where(MenuItem::class.java)
            return query.findAll()
        }

    fun getMenuItemByFirebaseId(firebaseId: String): MenuItem? {
        return realm.where(MenuItem::class.java).equalTo("firebaseId", firebaseId).findFirst()
    }

    fun getMenuItemByUuid(uuid: String): MenuItem? {
        return realm.where(MenuItem::class.java).equalTo("uuid", uuid).findFirst()
    }

    /**
     * Matches only items with a recipe whose menuDate equals the date in whole seconds, e.g. 90500
     * ms becomes 90, so the Calendar must carry the exact stored time.
     */
    fun getRecipeMenuItemsForDate(date: Calendar): RealmResults<MenuItem> {
        return realm.where(MenuItem::class.java)
                .isNotEmpty("recipeId")
                .equalTo("menuDate", date.timeInMillis / 1000)
                .findAll()
    }

    fun getMenuItemsForRecipe(recipeId: String): RealmResults<MenuItem> {
        return realm.where(MenuItem::class.java).equalTo("recipeId", recipeId).findAll()
    }
}
