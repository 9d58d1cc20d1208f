/*
 * Looks up notes for one grocery item by exact groceryItemId match; the live results are empty,
 * not null, when none exist.
 */
package com.cyrilio.cuisine.data

import io.realm.Realm
import io.realm.RealmResults

class GroceryItemNoteDao(val realm: Realm) {
    fun getGroceryItemNotesForGroceryItem(groceryItemId: String) : RealmResults<GroceryItemNote> {
        val results = realm.where(GroceryItemNote::class.java)
            .equalTo("groceryItemId", groceryItemId)
            .findAll()

        return results
    }
}

fun Realm.groceryItemNoteDao() = GroceryItemNoteDao(this)
