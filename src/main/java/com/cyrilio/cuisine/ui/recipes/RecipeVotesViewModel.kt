/*
 * Opens the default Realm lazily on the first vote lookup and closes it when the ViewModel is
 * cleared.
 */
package com.cyrilio.cuisine.ui.recipes

import androidx.lifecycle.ViewModel

import com.cyrilio.cuisine.data.recipeVoteDao

import io.realm.Realm

class RecipeVotesViewModel : ViewModel() {
    val realm: Realm by lazy {
        Realm.getDefaultInstance()
    }

    fun getRecipeVoteByUniqueVoteId(voteId: String) = realm.recipeVoteDao().getRecipeVoteByUniqueVoteId(voteId)

    override fun onCleared() {
        realm.close()
        super.onCleared()
    }
}
