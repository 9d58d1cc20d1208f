/*
 * Holds a numbered text note tied to a grocery item through groceryItemId, mapped to Firebase
 * Realtime Database.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseGroceryItemNote(

    var noteId: String = "",
    var noteNumber: Int = 0,
    var noteText: String = "",
    var groceryItemId: String = ""

)
