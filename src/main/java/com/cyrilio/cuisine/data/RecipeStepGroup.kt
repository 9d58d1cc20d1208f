/*
 * Realm model for a named, numbered group of recipe steps, which keeps its steps in an ordered
 * RealmList.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmList
import io.realm.RealmObject

open class RecipeStepGroup : RealmObject() {
    var nameFrench : String = ""
    var nameEnglish : String = ""
    var stepGroupNumber : Int = 0
    var steps : RealmList<RecipeStep> = RealmList()
}
