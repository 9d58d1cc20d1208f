/*
 * Defines the Realm-persisted grocery record. Every field has a non-null default, so a new object
 * holds empty strings, zeros and false until it is set. The class is open because Realm subclasses
 * model classes with generated proxies.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmObject

open class GroceryItem : RealmObject() {
    var autoAddToGrocery: Boolean = false
    var productName: String = ""
    var productNameNormalized: String = ""
    var qtyToBuy: Int = 0
    var qtyToAdd: Int = 0
    var qtyToAddMenu: Int = 0
    var qtyStock: Int = 0
    var units: Int = 0
    var size: Double = 0.0
    var expiryDate: Double = 0.0
    var lastPurchaseDate: Double = 0.0
    var lastPurchasePrice: Double = 0.0
    var category: Int = 0
    var customFoodCategory: String = ""
    var inventoryStorage: Int = 0
    var inventoryCustomStorage: String = ""
    var photoUrl: String = ""
    var store: String = ""
    var upcCode: String = ""
    var isSelected: Boolean = false
    var isImportant: Boolean = false
    var firebaseId: String = ""
    var recipeId: String = ""
}
