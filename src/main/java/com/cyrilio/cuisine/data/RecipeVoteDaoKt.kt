/*
 * Extension that wraps this Realm in a new RecipeVoteDao on each call.
 */
@file:JvmName("RecipeVoteDaoKt")

package com.cyrilio.cuisine.data

import io.realm.Realm

fun Realm.recipeVoteDao(): RecipeVoteDao = RecipeVoteDao(this)
