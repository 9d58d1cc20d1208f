/*
 * One numbered recipe instruction with English and two French text variants, mapped to Firebase.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseRecipeStep(
    var textEnglish: String? = "",
    var textFrench: String? = "",
    var textFrenchEurope: String? = "",
    var stepNumber: Int = 0,
)
