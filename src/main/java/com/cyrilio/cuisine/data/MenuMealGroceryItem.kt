package com.cyrilio.cuisine.data

import io.realm.RealmObject

/**
 * The class to reference menu meal grocery items.
 *
 * @property uuid the id of the meal grocery item used to uniquely reference it
 * @property groceryItemId the id of the grocery item to reference
 * @property qtyToUse the quantity of the grocery item to update the grocery item total qty
 */

open class MenuMealGroceryItem: RealmObject() {
    /**
     * Defaults let Realm create the object with no arguments. Synced ids fall back to empty
     * strings.
     */
    var groceryItemId = ""
    var uuid = ""
    var qtyToUse = 0
}
