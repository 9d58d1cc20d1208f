/*
 * Gives recipe screens query access by passing each call to recipeDao on one default Realm
 * instance. That instance is opened lazily on first use and closed in onCleared. Returned
 * RealmResults belong to that instance, so they become unusable once it closes.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context

import androidx.lifecycle.ViewModel

import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.recipeDao

import io.realm.Realm
import io.realm.RealmResults

class RecipesViewModel : ViewModel() {
    val realm: Realm by lazy {
        Realm.getDefaultInstance()
    }

    fun getRecipes(): RealmResults<Recipe> = realm.recipeDao().getRecipes()

    fun getNonFavoriteRecipes(): RealmResults<Recipe> = realm.recipeDao().getNonFavoriteRecipes()

    fun getFavoriteRecipes(): RealmResults<Recipe> = realm.recipeDao().getFavoriteRecipes()

    fun getRecipesMatchingSearchText(context: Context, searchText: String) =
        realm.recipeDao().getRecipesMatchingSearchText(context, searchText)

    fun getNonFavoriteRecipesMatchingSearchText(context: Context, searchText: String) =
        realm.recipeDao().getNonFavoriteRecipesMatchingSearchText(context, searchText)

    fun getFavoriteRecipesMatchingSearchText(context: Context, searchText: String) =
        realm.recipeDao().getFavoriteRecipesMatchingSearchText(context, searchText)

    fun getRecipeByUniqueVoteId(voteId: String) = realm.recipeDao().getRecipeByUniqueVoteId(voteId)

    fun getRecipeByName(name: String) = realm.recipeDao().getRecipeByName(name)

    fun getRecipeByFirebaseId(firebaseId: String) = realm.recipeDao().getRecipeByFirebaseId(firebaseId)

    fun getRecipesForAuthor(authorName: String) = realm.recipeDao().getRecipesForAuthor(authorName)

    /**
     * Lookups run in the order firebase id, vote id, then name, and the first non-null result
     * wins. A name match is the last resort.
     */
    fun getRecipeForUniqueId(uniqueId: String) = getRecipeByFirebaseId(uniqueId) ?: getRecipeByUniqueVoteId(uniqueId) ?: getRecipeByName(uniqueId)

    fun getRecipesForAuthorMatchingSearchText(context: Context, authorName: String, searchText: String): List<Recipe> {
        return realm.recipeDao().getRecipesForAuthorMatchingSearchText(context, authorName, searchText)
    }

    /**
     * Because realm is lazy, closing it here first opens an instance if no query ever ran.
     */
    override fun onCleared() {
        realm.close()
        super.onCleared()
    }
}
