/*
 * A numbered recipe note, linked to its recipe through recipeId, stored in Firebase.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseRecipeNote(
    var noteId:String = "",
    var noteNumber: Int = 0,
    var noteText:String = "",
    var recipeId:String = "",
)
