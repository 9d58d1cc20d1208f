/*
 * Realm-persisted author record holding an id, English and French descriptions, a logo with width
 * and height, names, URLs, a version and the author's recipes.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Realm requires model classes to be open so that it can subclass them.
 */
open class RecipeAuthor : RealmObject() {
    var firebaseId: String = ""
    var authorDescriptionEN: String = ""
    var authorDescriptionFR: String = ""
    var authorLogo: String = ""
    var authorLogoWidth: Int = 0
    var authorLogoHeight: Int = 0
    var authorName: String = ""
    var authorNameNormalized: String = ""
    var businessUrl: String = ""
    var displayUrl: String = ""
    var version: Int = 0
    var recipes: RealmList<Recipe> = RealmList()
}
