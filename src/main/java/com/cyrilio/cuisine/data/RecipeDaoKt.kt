/*
 * Adds a Realm extension that wraps that instance in a RecipeDao.
 */
@file:JvmName("RecipeDaoKt")

package com.cyrilio.cuisine.data

import io.realm.Realm

fun Realm.recipeDao() = RecipeDao(this)
