/*
 * Holds a numbered group of recipe steps with English and French names, mapped to Firebase
 * Realtime Database.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseRecipeStepGroup(
    var nameEnglish: String? = "",
    var nameFrench: String? = "",
    var groupNumber: Int = 0,
    var steps: List<FirebaseRecipeStep>? = emptyList()
)
