/*
 * Serves a grocery item's notes from one lazily opened default Realm that lives as long as this
 * ViewModel and is closed in onCleared.
 */
package com.cyrilio.cuisine.ui.grocery

import androidx.lifecycle.ViewModel
import com.cyrilio.cuisine.data.GroceryItemNote
import com.cyrilio.cuisine.data.groceryItemNoteDao
import io.realm.Realm
import io.realm.RealmResults

class GroceryItemNotesViewModel: ViewModel() {
    val realm: Realm by lazy { Realm.getDefaultInstance() }

    fun getGroceryItemNotesForGroceryItem (groceryItemId: String): RealmResults<GroceryItemNote> {
        return realm.groceryItemNoteDao().getGroceryItemNotesForGroceryItem(groceryItemId)
    }

    /**
     * Touching realm here opens an instance through the lazy delegate if no query ever ran, only
     * to close it.
     */
    override fun onCleared() {
        realm.close()
        super.onCleared()
    }
}
