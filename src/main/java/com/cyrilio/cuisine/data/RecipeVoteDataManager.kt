/*
 * Replaces the locally stored recipe votes with the current user's votes, read once from the
 * Firebase node users/<id>/recipeVotes. When the data arrives, the default Realm is opened
 * asynchronously. One transaction then deletes every RecipeVote and inserts one for each value in
 * the snapshot map.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.GenericTypeIndicator
import com.google.firebase.database.ValueEventListener
import com.cyrilio.cuisine.utils.UserManager

import io.realm.Realm

object RecipeVoteDataManager {

    private var usersRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("users")

    fun fetchUserRecipeVotes() {
        val recipeVotesListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val configuration = Realm.getDefaultConfiguration()
                // The !! throws if no default configuration is set. The Realm opened here is
                // closed once the transaction ends.
                Realm.getInstanceAsync(configuration!!, object : Realm.Callback() {
                    override fun onSuccess(realm: Realm) {
                        realm.executeTransaction {
                            // Clearing first makes the local table mirror the remote map. An
                            // absent node yields null, which leaves the table empty.
                            it.where<RecipeVote>(RecipeVote::class.java).findAll().deleteAllFromRealm()

                            val votes = dataSnapshot.getValue(object : GenericTypeIndicator<HashMap<String, FirebaseRecipeVote>>() {})
                            votes?.let { voteMap ->
                                for (v in voteMap.values) {
                                    val recipeVote = RecipeVote()
                                    // Map keys are ignored. uniqueVoteId is stored as recipeId,
                                    // which is the field RecipeVoteDao queries.
                                    recipeVote.recipeId = v.uniqueVoteId.orEmpty()
                                    recipeVote.vote = v.vote
                                    it.insertOrUpdate(recipeVote)
                                }
                            }
                        }
                        realm.close()
                    }
                })
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }

        val currentUserID = UserManager.getCurrentUserID()
        // Without a current user id, no listener is registered and local votes stay as they are.
        if (currentUserID != null) {
            usersRef.child(currentUserID).child("recipeVotes").addListenerForSingleValueEvent(recipeVotesListener)
        }
    }
}
