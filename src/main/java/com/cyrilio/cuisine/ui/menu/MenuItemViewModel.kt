/*
 * Opens one default Realm lazily and keeps it for the ViewModel's lifetime. Menu items are served
 * through its DAO. The Realm is closed in onCleared, and results obtained here become unusable
 * after that.
 */
package com.cyrilio.cuisine.ui.menu

import androidx.lifecycle.ViewModel
import com.cyrilio.cuisine.data.MenuItem
import com.cyrilio.cuisine.data.menuItemDao
import io.realm.Realm
import io.realm.RealmResults

class MenuItemViewModel: ViewModel() {

    val realm: Realm by lazy {
        Realm.getDefaultInstance()
    }

    fun getMenuItems(): RealmResults<MenuItem> {
        return realm.menuItemDao().menuItems
    }

    fun getMenuItemByUuid(uuid: String): MenuItem? {
        return realm.menuItemDao().getMenuItemByUuid(uuid)
    }

    override fun onCleared() {
        realm.close()
        super.onCleared()
    }
}
