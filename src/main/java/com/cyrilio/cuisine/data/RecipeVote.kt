/*
 * Realm model pairing a recipe id with a numeric vote.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmObject

open class RecipeVote : RealmObject() {

    var recipeId: String = ""

    var vote: Double = 0.0
}
