package com.cyrilio.cuisine.ui.grocery

import androidx.lifecycle.ViewModel
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.groceryItemDao
import io.realm.Realm
import io.realm.RealmResults

class GroceryItemViewModel: ViewModel() {
    val realm: Realm by lazy { Realm.getDefaultInstance() }

    fun getGroceryItems(): RealmResults<GroceryItem> {
        return realm.groceryItemDao().getGroceryItems()
    }

    fun getGroceryListItemByName(name: String): GroceryItem? {
        return realm.groceryItemDao().getGroceryListItemByName(name)
    }

    fun getGroceryListItemByFirebaseId(firebaseId: String): GroceryItem? {
        return realm.groceryItemDao().getGroceryListItemByFirebaseId(firebaseId)
    }

    /**
     * Searches the local database for a Grocery Item whose firebaseId matches the provided
     * groceryItemId. If none is found, it tries searching for the Grocery Item by Name
     * using the same value.
     **/
    fun getGroceryListItemForUniqueGroceryItemId(groceryItemId: String): GroceryItem? {
        // Firebase id is tried first. If one item matches by id and another by name, the id match
        // wins.
        val uniqueGroceryListItem = getGroceryListItemByFirebaseId(groceryItemId)
        // The same string is reused as a name, so a null result means neither lookup matched.
        return uniqueGroceryListItem ?: getGroceryListItemByName(groceryItemId)
    }

    /**
     * Results and items from this Realm must not be used after the ViewModel is cleared.
     */
    override fun onCleared() {
        realm.close()
        super.onCleared()
    }
}
