/*
 * Realm extension that returns a new RecipeAuthorDao bound to that instance.
 */
@file:JvmName("RecipeAuthorDaoKt")

package com.cyrilio.cuisine.data

import io.realm.Realm

fun Realm.recipeAuthorDao(): RecipeAuthorDao {
    return RecipeAuthorDao(this)
}
