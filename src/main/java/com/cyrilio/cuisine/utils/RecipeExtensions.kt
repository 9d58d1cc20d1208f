package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeNote
import com.cyrilio.cuisine.ui.recipes.RecipeNotesViewModel

import io.realm.RealmResults

/**
 * fun Recipe.hasNotes
 *
 * Indicates if a recipe has notes
 *
 * @return true if the recipe has notes, false if not
 */
fun Recipe.hasNotes(recipeNotesViewModel: RecipeNotesViewModel): Boolean {
    return (this.notesCount(recipeNotesViewModel) > 0)
}

/**
 * fun Recipe.notesCount
 *
 * Get the number of notes for the recipe
 *
 * @return the number of notes
 */
fun Recipe.notesCount(recipeNotesViewModel: RecipeNotesViewModel): Int {
    // A recipe with no usable id yields null from fetchNotes and counts as 0 notes.
    return this.fetchNotes(recipeNotesViewModel)?.count() ?: 0
}

/**
 * fun Recipe.fetchNotes
 *
 * Fetches and returns notes for the recipe
 *
 * @return a RealmResults of RecipeNote corresponding to the recipe
 */
fun Recipe.fetchNotes(recipeNotesViewModel: RecipeNotesViewModel): RealmResults<RecipeNote>? {
    // A blank id would match unrelated notes, so no query is made for it.
    if (this.uniqueRecipeId().isNotBlank()) {
        return recipeNotesViewModel.getRecipeNotesForRecipe(this.uniqueRecipeId())
    }

    return null
}

/**
 * fun uniqueRecipeId
 *
 * Returns a 'unique recipe id' for a given recipe
 *
 * @return the unique id of the recipe
 */
fun Recipe.uniqueRecipeId(): String {
    // Fallback order: firebaseId, then uniqueVoteId, then nameFrench. When both ids are blank,
    // notes are keyed by the French name. All three blank gives "".
    if (this.firebaseId.isNotBlank()) {
        return this.firebaseId
    }

    if (this.uniqueVoteId.isNotBlank()) {
        return this.uniqueVoteId
    }

    if (this.nameFrench.isNotBlank()) {
        return this.nameFrench
    }

    return ""
}
