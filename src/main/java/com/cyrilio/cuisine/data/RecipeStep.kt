/*
 * Realm model for one numbered recipe step, with its text held in three language variants.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmObject

open class RecipeStep : RealmObject() {
    var textFrench : String = ""
    var textFrenchEurope : String = ""
    var textEnglish : String = ""
    var stepNumber : Int = 0
}
