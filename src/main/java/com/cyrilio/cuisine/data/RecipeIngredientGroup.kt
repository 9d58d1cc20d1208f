/*
 * Realm model for a named, numbered group of recipe ingredients, copied into Firebase along with
 * the recipe.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmList
import io.realm.RealmObject

open class RecipeIngredientGroup : RealmObject() {
    var nameFrench: String = ""
    var nameEnglish: String = ""
    var ingredientGroupNumber: Int = 0
    var ingredients: RealmList<RecipeIngredient> = RealmList()
}
