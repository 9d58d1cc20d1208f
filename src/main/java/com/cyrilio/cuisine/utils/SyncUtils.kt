/*
 * Reads all grocery items, recipe authors and recipe notes from the default Realm, then hands each
 * one to its data manager's Firebase upload, and finally calls the completion listener.
 */
package com.cyrilio.cuisine.utils

import android.content.Context
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.RecipeAuthorDataManager
import com.cyrilio.cuisine.data.RecipeNoteDataManager
import com.cyrilio.cuisine.data.groceryItemDao
import com.cyrilio.cuisine.data.recipeAuthorDao
import com.cyrilio.cuisine.data.recipeNoteDao
import io.realm.Realm

internal object SyncUtils {

    fun uploadData(context: Context, completionListener: () -> Unit) {
        val realm = Realm.getDefaultInstance()
        val groceryItems = realm.groceryItemDao().getGroceryItems()
        val recipeAuthors = realm.recipeAuthorDao().getRecipeAuthors()
        val recipeNotes = realm.recipeNoteDao().getRecipeNotes()
        realm.close()

        groceryItems.forEach { GroceryItemDataManager.addToFirebase(context, it) }
        // Only authors with at least one modifiable recipe are sent, through
        // addCustomRecipesToFirebase; an author with no recipes is skipped.
        recipeAuthors.forEach { if (it.recipes.any { recipe -> recipe.isModifiable }) RecipeAuthorDataManager.addCustomRecipesToFirebase(it) }
        recipeNotes.forEach { RecipeNoteDataManager.addToFirebase(it) }
        // Runs right after the loops return, whether or not anything was sent.
        completionListener()
    }
}
