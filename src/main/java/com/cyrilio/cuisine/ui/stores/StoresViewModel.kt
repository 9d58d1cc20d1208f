/*
 * Serves store lookups to the store screens from one Realm instance that is opened on first use
 * and closed in onCleared; the three list queries are sorted by storeName.
 */
package com.cyrilio.cuisine.ui.stores

import androidx.lifecycle.ViewModel
import com.cyrilio.cuisine.data.Store
import com.cyrilio.cuisine.data.storeDao
import io.realm.Realm
import io.realm.RealmResults

class StoresViewModel: ViewModel() {

    /**
     * Results from these methods belong to this instance, so they stay readable only until
     * onCleared and only on the thread that first touched this property.
     */
    val realm : Realm by lazy {
        Realm.getDefaultInstance()
    }

    fun getStoreByStoreId(storeId: Int): Store? {
        return realm.storeDao().getStoreByStoreId(storeId)
    }

    fun getStoreByStoreName(storeName: String): Store? {
        return realm.storeDao().getStoreByStoreName(storeName)
    }

    fun getStores(): RealmResults<Store> {
        return realm.storeDao().stores.sort("storeName")
    }

    fun getFavoriteStores(): RealmResults<Store> {
        return realm.storeDao().favoriteStores.sort("storeName")
    }

    fun getNonFavoriteStores(): RealmResults<Store> {
        return realm.storeDao().nonFavoriteStores.sort("storeName")
    }

    override fun onCleared() {
        realm.close()
        super.onCleared()
    }
}
