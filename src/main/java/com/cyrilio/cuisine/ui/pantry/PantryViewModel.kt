/*
 * Exposes grocery item queries to the pantry screens through one lazily opened default Realm,
 * handing every query to its grocery item DAO. The Realm opens on first use and is closed when the
 * ViewModel is cleared, after which results obtained here can no longer be read.
 */
package com.cyrilio.cuisine.ui.pantry

import androidx.lifecycle.ViewModel

import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.groceryItemDao

import io.realm.Realm
import io.realm.RealmResults

class PantryViewModel : ViewModel() {

    /**
     * Keeping the Lazy delegate lets onCleared check whether the Realm was ever opened.
     */
    private val realmDelegate = lazy { Realm.getDefaultInstance() }
    val realm: Realm by realmDelegate

    fun getGroceryItems(): RealmResults<GroceryItem> {
        return realm.groceryItemDao().getGroceryItems()
    }

    fun getGroceryItemsInStock(): RealmResults<GroceryItem> {
        return realm.groceryItemDao().getGroceryItemsInStock()
    }

    fun getGroceryItemsOutOfStock(): RealmResults<GroceryItem> {
        return realm.groceryItemDao().getGroceryItemsOutOfStock()
    }

    /**
     * Each read of this property runs a new DAO query rather than returning cached results.
     */
    val groceryItemsForPurchase: RealmResults<GroceryItem>
        get() = realm.groceryItemDao().getGroceryItemsForPurchase()

    fun getGroceryItemsInStockMatchingText(searchText: String): RealmResults<GroceryItem> {
        return realm.groceryItemDao().getGroceryItemsInStockMatchingText(searchText)
    }

    fun getGroceryItemsOutOfStockMatchingText(searchText: String): RealmResults<GroceryItem> {
        return realm.groceryItemDao().getGroceryItemsOutOfStockMatchingText(searchText)
    }

    fun getGroceryItemsForPurchaseMatchingText(searchText: String): RealmResults<GroceryItem> {
        return realm.groceryItemDao().getGroceryItemsForPurchaseMatchingText(searchText)
    }

    val groceryItemsSelected: RealmResults<GroceryItem>
        get() = realm.groceryItemDao().getGroceryItemsSelected()

    fun getGroceryListItemByFirebaseId(firebaseId: String): GroceryItem? {
        return realm.groceryItemDao().getGroceryListItemByFirebaseId(firebaseId)
    }

    fun getGroceryListItemByBarcode(barcode: String): GroceryItem? {
        return realm.groceryItemDao().getGroceryListItemByBarcode(barcode)
    }

    fun getGroceryListItemByName(name: String): GroceryItem? {
        return realm.groceryItemDao().getGroceryListItemByName(name)
    }

    override fun onCleared() {
        // Touching realm before checking isInitialized would open an instance just to close it.
        if (realmDelegate.isInitialized() && !realm.isClosed) {
            realm.close()
        }
        super.onCleared()
    }
}
