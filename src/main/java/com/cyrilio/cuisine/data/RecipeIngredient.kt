/*
 * Realm model for one ingredient line of a recipe, holding names and descriptions per language,
 * the amount, its order and a locally stored selection flag.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmObject

//ingredient linked to a recipe.
open class RecipeIngredient : RealmObject() {
    var nameFrench: String = ""
    var nameFrenchEurope: String = ""
    var nameEnglish: String = ""
    var nameNormalized: String = ""
    var descriptionEnglish: String = ""
    var descriptionFrench: String = ""
    var descriptionFrenchEurope: String = ""
    var quantity: Double = 0.0
    var units: Int = 0
    var orderNumber: Int = 0

    /**
     * Set by RecipeDataManager's selection methods and never sent to Firebase.
     */
    var isSelected: Boolean = false
}
