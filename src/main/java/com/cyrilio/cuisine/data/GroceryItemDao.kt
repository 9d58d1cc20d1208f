/*
 * Wraps a Realm instance with read-only queries over GroceryItem. Some queries return list views
 * split by stock quantity or purchase quantity. Others run a text search on either name field
 * combined with a quantity filter, or look up a single item by identifier, barcode or exact name.
 * Results are live Realm results tied to the caller's Realm, so they must be used on that Realm's
 * thread and before that Realm is closed.
 */
package com.cyrilio.cuisine.data

import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults

/**
 * The DAO never opens or closes the Realm it is given; the caller owns that Realm's lifetime.
 */
class GroceryItemDao(val realm: Realm) {
    fun getGroceryItems() : RealmResults<GroceryItem> {
        val results = realm.where(GroceryItem::class.java)
            .findAll()

        return results
    }

    fun getGroceryItemsInStock() : RealmResults<GroceryItem> {
        // This query and the out-of-stock query do not cover every item: an item with qtyStock of
        // -1 is in neither list.
        val results = realm.where(GroceryItem::class.java)
            .greaterThan("qtyStock",0)
            .findAll()

        return results
    }

    fun getGroceryItemsOutOfStock() : RealmResults<GroceryItem> {

        val results = realm.where(GroceryItem::class.java)
            .equalTo("qtyStock",0)
            .findAll()

        return results
    }

    fun getGroceryItemsForPurchase() : RealmResults<GroceryItem> {
        val results = realm.where(GroceryItem::class.java)
            .greaterThan("qtyToBuy",0)
            .findAll()

        return results
    }

    fun getGroceryItemsInStockMatchingText(searchText: String) : RealmResults<GroceryItem> {
        // The group confines the OR to the two name fields, so the stock condition must hold
        // whichever name matched. For example, "egg" matches "Eggs" as a case-insensitive
        // substring.
        val results = realm.where(GroceryItem::class.java)
            .beginGroup()
            .contains("productName",searchText,Case.INSENSITIVE)
            .or()
            .contains("productNameNormalized", searchText, Case.INSENSITIVE)
            .endGroup()
            .greaterThan("qtyStock",0)
            .findAll()

        return results
    }

    fun getGroceryItemsOutOfStockMatchingText(searchText: String) : RealmResults<GroceryItem> {
        val results = realm.where(GroceryItem::class.java)
            .beginGroup()
            .contains("productName",searchText,Case.INSENSITIVE)
            .or()
            .contains("productNameNormalized", searchText, Case.INSENSITIVE)
            .endGroup()
            .equalTo("qtyStock",0)
            .findAll()

        return results
    }

    fun getGroceryItemsForPurchaseMatchingText(searchText: String) : RealmResults<GroceryItem> {
        val results = realm.where(GroceryItem::class.java)
            .beginGroup()
            .contains("productName",searchText,Case.INSENSITIVE)
            .or()
            .contains("productNameNormalized", searchText, Case.INSENSITIVE)
            .endGroup()
            .greaterThan("qtyToBuy",0)
            .findAll()

        return results
    }

    fun getGroceryItemsSelected() : RealmResults<GroceryItem> {

        val results = realm.where(GroceryItem::class.java)
            .equalTo("isSelected", true)
            .findAll()

        return results
    }

    /**
     * Returns null when no item has this id; if several items share it, only one is returned.
     */
    fun getGroceryListItemByFirebaseId(firebaseId: String) : GroceryItem? {
        return  realm.where(GroceryItem::class.java)
            .equalTo("firebaseId", firebaseId)
            .findFirst()
    }

    fun getGroceryListItemByBarcode(barcode: String) : GroceryItem? {
        return  realm.where(GroceryItem::class.java)
            .equalTo("upcCode", barcode)
            .findFirst()
    }

    /**
     * Exact, case-sensitive match, unlike the substring searches above.
     */
    fun getGroceryListItemByName(name: String) : GroceryItem? {
        return  realm.where(GroceryItem::class.java)
            .equalTo("productName", name)
            .findFirst()
    }

    fun getGroceryListItemByRecipeId(recipeId: String) : RealmResults<GroceryItem> {
        return realm.where(GroceryItem::class.java)
            .equalTo("recipeId", recipeId)
            .findAll()
    }
}

/**
 * Builds a new DAO on each call, which is cheap because the DAO only stores the Realm reference.
 */
fun Realm.groceryItemDao() = GroceryItemDao(this)
