/*
 * Recomputes each recipe's average rating and rating count from every vote in the snapshot. It
 * writes the results into the Realm in one transaction, then broadcasts the update.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.google.firebase.database.DataSnapshot
import io.realm.Realm

class FreeRecipeVotesRealmCallback(private val dataSnapshot: DataSnapshot,
                                   private val context: Context
        ) : Realm.Callback() {
    override fun onSuccess(realm: Realm) {

        realm.executeTransaction({ r: Realm ->

            val freeRecipeVotes = dataSnapshot.getValue(FreeRecipeVotesTypeIndicator())

            freeRecipeVotes?.let {
                // Grouping by uniqueVoteId gives one group per recipe, each holding at least one
                // vote, so the division below never divides by zero.
                val votesMap = it.values.groupBy { recipeVote ->
                    recipeVote.uniqueVoteId
                }

                for ((_, votes) in votesMap) {

                    val votesNumber = votes.size
                    val voteValuesTotal = votes.fold(0.0, {total, ratingItem ->
                        total + ratingItem.vote
                    })
                    // Votes 4.0, 5.0 and 3.0 give a total of 12.0 and an average of 4.0, stored
                    // with numberRatings 3.
                    val averageVote = voteValuesTotal / votesNumber

                    // A group keyed by a null uniqueVoteId, or one with no stored recipe, changes
                    // nothing.
                    val recipe = votes.first().uniqueVoteId?.let { uniqueVoteId ->
                        r.recipeDao().getRecipeByUniqueVoteId(uniqueVoteId)
                    }
                    recipe?.let { recipe ->
                        recipe.rating = averageVote
                        recipe.numberRatings = votesNumber
                        r.insertOrUpdate(recipe)
                    }
                }
                // Sent only when the snapshot decoded to a map.
                FreeRecipesDataManager.sendFreeRecipeVotesUpdatedBroadcast(context)
            }
        })
        realm.close()
    }
}
