/*
 * Pairs an English and French heading with a nested list of ingredient records, read and written
 * as one Firebase node.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseRecipeIngredientGroup(
    var nameEnglish: String? = "",
    var nameFrench: String? = "",
    var groupNumber: Int = 0,
    var ingredients: List<FirebaseRecipeIngredient>? = emptyList(),

)
