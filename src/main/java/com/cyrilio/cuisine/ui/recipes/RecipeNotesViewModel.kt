/*
 * Serves recipe-note queries to the UI from one Realm instance. The instance is opened lazily on
 * the first query and closed in onCleared, so the RealmResults it returns stay usable only until
 * then.
 */
package com.cyrilio.cuisine.ui.recipes

import androidx.lifecycle.ViewModel

import com.cyrilio.cuisine.data.RecipeNote
import com.cyrilio.cuisine.data.recipeNoteDao

import io.realm.Realm
import io.realm.RealmResults

class RecipeNotesViewModel : ViewModel() {

    val realm: Realm by lazy { Realm.getDefaultInstance() }

    fun getRecipeNotes(): RealmResults<RecipeNote> {
        return realm.recipeNoteDao().getRecipeNotes()
    }

    fun getRecipeNoteByUniqueNoteId(noteId: String): RecipeNote? {
        return realm.recipeNoteDao().getRecipeNoteByUniqueNoteId(noteId)
    }

    fun getRecipeNotesForRecipe(recipeId: String): RealmResults<RecipeNote> {
        return realm.recipeNoteDao().getRecipeNotesForRecipe(recipeId)
    }

    override fun onCleared() {
        realm.close()
        super.onCleared()
    }

}
