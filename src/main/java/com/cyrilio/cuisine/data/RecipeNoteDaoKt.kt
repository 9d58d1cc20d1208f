/*
 * Adds an extension that gives any Realm instance a RecipeNoteDao bound to it.
 */
@file:JvmName("RecipeNoteDaoKt")

package com.cyrilio.cuisine.data

import io.realm.Realm

fun Realm.recipeNoteDao(): RecipeNoteDao
{
    return RecipeNoteDao(this)
}
