package com.cyrilio.cuisine.data

import io.realm.Realm

/**
 * Each call wraps this Realm instance in a new StoreDao.
 */
fun Realm.storeDao(): StoreDao = StoreDao(this)
