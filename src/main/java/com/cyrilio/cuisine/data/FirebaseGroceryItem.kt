/*
 * Holds one grocery or inventory item as it is stored in Firebase Realtime Database. Every
 * property has a default, so Kotlin generates the no-argument constructor that the database's
 * object mapper needs.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.database.PropertyName

/**
 * Keys in the stored data that have no matching property are skipped. The PropertyName annotations
 * keep the key for isImportant as "isImportant", not the "important" the getter name would
 * otherwise give.
 */
@IgnoreExtraProperties
data class FirebaseGroceryItem(

    var firebaseId: String? = "",
    var category: Int = 0,
    var inventoryStorage: Int = 0,
    var productName: String? = "",
    var productNameNormalized: String? = "",
    var qtyStock: Int = 0,
    var qtyToAdd: Int = 0,
    var qtyToBuy: Int = 0,
    var size: Double = 0.0,
    var store: String? = "",
    var units: Int = 0,
    var upcCode: String? = "",
    var expiryDate: Double = 0.0,
    var inventoryCustomStorage: String? = "",
    var customFoodCategory: String? = "",
    var photoUrl: String? = "",
    var autoAddToGrocery: Boolean = false,
    var lastPurchaseDate: Double = 0.0,
    var lastPurchasePrice: Double = 0.0,

    @get:PropertyName("isImportant")
    @set:PropertyName("isImportant")
    var isImportant: Boolean = false,

    var recipeId: String = "",
    var qtyToAddMenu: Int = 0
)
