/*
 * Wraps a Realm with RecipeAuthor queries: all authors, or the first one whose authorName exactly
 * equals the given name, with null when none does.
 */
package com.cyrilio.cuisine.data

import io.realm.Realm
import io.realm.RealmResults

class RecipeAuthorDao(val realm: Realm) {

    fun getRecipeAuthors(): RealmResults<RecipeAuthor> {
        return realm.where(RecipeAuthor::class.java).findAll()
    }

    fun getRecipeAuthorByName(authorName: String): RecipeAuthor? {
        return realm.where(RecipeAuthor::class.java).equalTo("authorName", authorName).findFirst()
    }
}
