/*
 * Realm model for one recipe note, tied to a recipe by recipeId and to its remote copy by
 * firebaseId.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmObject

open class RecipeNote : RealmObject() {
    var recipeId: String = ""
    var noteId: String = ""
    var noteNumber: Int = 0
    var noteText: String = ""
    var firebaseId: String = ""
}
