/*
 * Read-only queries over the recipe notes in the Realm it is given: all notes, the first note with
 * a given noteId, or every note sharing a recipeId. Results are live Realm objects tied to that
 * instance, so they can only be used while it stays open.
 */
package com.cyrilio.cuisine.data

import io.realm.Realm
import io.realm.RealmResults

class RecipeNoteDao(val realm: Realm) {
    fun getRecipeNotes() : RealmResults<RecipeNote>
    {
        val notes = realm.where(RecipeNote::class.java).findAll()
        return notes
    }

    fun getRecipeNoteByUniqueNoteId(noteId: String) : RecipeNote?
    {
        //Query a single item with the given uniqueId
        return realm.where(RecipeNote::class.java).equalTo("noteId", noteId).findFirst()
    }

    fun getRecipeNotesForRecipe(recipeId: String) : RealmResults<RecipeNote>
    {
        val notes = realm.where(RecipeNote::class.java).equalTo("recipeId", recipeId).findAll()
        return notes
    }
}
