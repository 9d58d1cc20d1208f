/*
 * Stand-in for the Kotlin extensions of Firebase Realtime Database
 * (com.google.firebase.database.ktx): the SDK isn't served by the package registry here (see
 * ../FirebaseDatabase.kt).
 */
package com.google.firebase.database.ktx

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.GenericTypeIndicator

/** The data read as [T], generic arguments included. */
inline fun <reified T> DataSnapshot.getValue(): T? = getValue(object : GenericTypeIndicator<T>() {})
