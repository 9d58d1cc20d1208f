/*
 * Realm model of a store, with favorite and custom flags and two logo fields.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmObject

open class Store : RealmObject() {

    var storeName: String = ""

    var storeId: Int = 0

    var logo: String = ""

    var isFavorite: Boolean = false

    var isCustom: Boolean = false

    var localLogo: Int = 0
}
