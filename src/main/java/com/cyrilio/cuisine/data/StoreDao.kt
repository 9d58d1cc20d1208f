/*
 * Runs Realm queries over Store by favorite flag, storeId or storeName. Each property getter runs
 * a new query on every access.
 */
package com.cyrilio.cuisine.data

import io.realm.Realm
import io.realm.RealmResults

class StoreDao(val realm: Realm) {
    val stores: RealmResults<Store>
        get() = realm.where(Store::class.java).findAll()

    val favoriteStores: RealmResults<Store>
        get() = realm.where(Store::class.java).equalTo("isFavorite", true).findAll()

    val nonFavoriteStores: RealmResults<Store>
        get() = realm.where(Store::class.java).equalTo("isFavorite", false).findAll()

    /**
     * Returns the first store with this storeId, or null. Uniqueness is not enforced by the query.
     */
    fun getStoreByStoreId(storeId: Int): Store? {
        return realm.where(Store::class.java).equalTo("storeId", storeId).findFirst()
    }

    fun getStoreByStoreName(storeName: String): Store? {
        return realm.where(Store::class.java).equalTo("storeName", storeName).findFirst()
    }
}

/**
 * Wraps this Realm in a new StoreDao on each call.
 */
fun Realm.storeDao(): StoreDao = StoreDao(this)
