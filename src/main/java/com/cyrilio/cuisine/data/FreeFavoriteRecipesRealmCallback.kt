/*
 * Copies favorite flags from a snapshot onto stored recipes in one Realm transaction, then
 * announces the change by broadcast. Each entry is matched to a recipe through the uniqueVoteId
 * inside its value; the map keys are never read.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.google.firebase.database.DataSnapshot
import io.realm.Realm

class FreeFavoriteRecipesRealmCallback(private val dataSnapshot: DataSnapshot,
                                       private val context: Context
): Realm.Callback() {
    override fun onSuccess(realm: Realm) {

        realm.executeTransaction { r: Realm ->

            val freeRecipeFavorites = dataSnapshot.getValue(FreeFavoriteRecipesTypeIndicator())

            freeRecipeFavorites?.let {
                for (freeRecipeFavorite in it.values) {

                    // Entries with a null uniqueVoteId, or with no stored recipe to match, are
                    // skipped.
                    val recipe = freeRecipeFavorite.uniqueVoteId?.let { uniqueVoteId ->
                        r.recipeDao().getRecipeByUniqueVoteId(uniqueVoteId)
                    }

                    recipe?.let {
                        it.isFavorite = freeRecipeFavorite.isFavorite
                        r.insertOrUpdate(it)
                    }
                }
            }

            // Sent even when the snapshot decodes to null or matches nothing.
            FreeRecipesDataManager.sendFreeRecipeFavoritesUpdatedBroadcast(context)
        }

        realm.close()
    }
}
