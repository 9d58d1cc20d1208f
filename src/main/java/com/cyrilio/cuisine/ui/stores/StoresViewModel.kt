package com.cyrilio.cuisine.ui.stores

import androidx.lifecycle.ViewModel
import com.cyrilio.cuisine.data.Store
import com.cyrilio.cuisine.data.storeDao
import io.realm.Realm
import io.realm.RealmResults

class StoresViewModel: ViewModel() {

    /**
     * Opened on first use and shared by all queries. The RealmResults it returns stay valid only
     * until onCleared closes it.
     */
    val realm : Realm by lazy {
        Realm.getDefaultInstance()
    }

    fun getStoreByStoreId(storeId: Int): Store? {
        return storeDao(realm).getStoreByStoreId(storeId)
    }

    fun getStoreByStoreName(storeName: String): Store? {
        return storeDao(realm).getStoreByStoreName(storeName)
    }

    fun getStores(): RealmResults<Store> {
        return storeDao(realm).getStores().sort("storeName")
    }

    fun getFavoriteStores(): RealmResults<Store> {
        return storeDao(realm).getFavoriteStores().sort("storeName")
    }

    fun getNonFavoriteStores(): RealmResults<Store> {
        return storeDao(realm).getNonFavoriteStores().sort("storeName")
    }

    override fun onCleared() {
        // If no query ran yet, reading realm here opens the instance just to close it.
        realm.close()
        super.onCleared()
    }
}
