/*
 * Lets callers write realm.menuItemDao() to get a query helper bound to that Realm.
 */
@file:JvmName("MenuItemDaoKt")

package com.cyrilio.cuisine.data

import io.realm.Realm

fun Realm.menuItemDao(): MenuItemDao {
    return MenuItemDao(this)
}
