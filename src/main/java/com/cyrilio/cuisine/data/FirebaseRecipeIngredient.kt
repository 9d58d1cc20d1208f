/*
 * Describes one recipe ingredient stored in Firebase Realtime Database.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Every property has a default, which gives the no-argument constructor Firebase needs, and
 * database fields with no matching property are ignored.
 */
@IgnoreExtraProperties
data class FirebaseRecipeIngredient(
    var descriptionEnglish: String? = "",
    var descriptionFrench: String? = "",
    var descriptionFrenchEurope: String? = "",
    var nameEnglish: String? = "",
    var nameFrench: String? = "",
    var nameFrenchEurope: String? = "",
    var nameNormalized:String? = "",
    var quantity: Double = 0.0,
    var units: Int = 0,
    var orderNumber: Int = 0
)
