/*
 * Realm-persisted note tied to a grocery item by the string groceryItemId.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmObject

open class GroceryItemNote : RealmObject() {
    var noteId: String = ""
    var noteText: String = ""
    var noteNumber: Int = 0
    var groceryItemId: String = ""
    var firebaseId: String = ""
}
