/*
 * Stand-in for the Kotlin extensions of Firebase Authentication (com.google.firebase.auth.ktx):
 * the SDK isn't served by the package registry here (see ../FirebaseAuth.kt).
 */
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
