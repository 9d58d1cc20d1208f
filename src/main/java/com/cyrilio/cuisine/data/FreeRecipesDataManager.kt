/*
 * Holds Firebase references for free recipes, their shared votes and per-user data. It starts
 * one-time reads whose listeners copy the results into Realm and announce them by broadcast. It
 * also writes the user's favorite flags and votes back to Firebase.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import android.content.Intent
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.cyrilio.cuisine.utils.FirebaseUtils
import com.cyrilio.cuisine.utils.UserManager

object FreeRecipesDataManager {

    /**
     * Free recipes and votes are read from separate database URLs, while users lives on the
     * default instance. All three references are created when the object is first used.
     */
    private var freeRecipesRef: DatabaseReference = FirebaseDatabase.getInstance(FirebaseUtils.freeRecipesDatabaseUrl()).getReference("free_recipes")
    private var freeRecipeVotesRef: DatabaseReference = FirebaseDatabase.getInstance(FirebaseUtils.freeRecipeVotesDatabaseUrl()).getReference("free_recipes_votes")
    private var usersRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("users")

    fun fetchFreeRecipes() {
        freeRecipesRef.addListenerForSingleValueEvent(FreeRecipesListener())
    }

    fun fetchFreeFavoriteRecipes(context: Context) {

        // With no signed-in user, the method returns before any read is started.
        usersRef
            .child(UserManager.getCurrentUserID() ?: return)
            .child("recipeFavorites")
            .addListenerForSingleValueEvent(FreeFavoriteRecipesListener(context))
    }

    fun fetchFreeRecipeVotes(context: Context) {

        freeRecipeVotesRef.addListenerForSingleValueEvent(FreeRecipeVotesListener(context))
    }

    fun markAsFavorite(recipeVoteId: String, isFavorite: Boolean) {

        val firebaseRecipeFavorite = FirebaseRecipeFavorite(recipeVoteId, isFavorite)

        // The entry is keyed by recipeVoteId, so marking the same recipe again overwrites its
        // single entry.
        usersRef
            .child(UserManager.getCurrentUserID() ?: return)
            .child("recipeFavorites")
            .child(recipeVoteId)
            .setValue(firebaseRecipeFavorite)
    }

    fun sendFreeRecipeFavoritesUpdatedBroadcast(context: Context) {
        val intent = Intent()
        intent.action = "com.cyrilio.cuisine.FreeRecipeFavorites"
        // Limits delivery to receivers inside this app's own package; the votes broadcast below
        // does the same.
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    fun sendFreeRecipeVotesUpdatedBroadcast(context: Context) {
        val intent = Intent()
        intent.action = "com.cyrilio.cuisine.FreeRecipeVotes"
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    fun add(voteValue: Float, recipe: Recipe) {

        // Votes are later grouped by uniqueVoteId, so an empty id is rejected before anything is
        // written.
        if (recipe.uniqueVoteId.isEmpty()){
            return
        }

        val firebaseRecipeVote = FirebaseRecipeVote()
        firebaseRecipeVote.vote = voteValue.toDouble()
        firebaseRecipeVote.uniqueVoteId = recipe.uniqueVoteId

        // The user's own vote history is only kept when signed in; the shared vote is always pushed.
        UserManager.getCurrentUserID()?.let { currentUserID ->
            usersRef
                .child(currentUserID)
                .child("recipeVotes")
                .push()
                .setValue(firebaseRecipeVote)
        }

        // push() creates a new child on every call, so every vote, repeats from the same user
        // included, counts toward the average computed in FreeRecipeVotesRealmCallback.
        freeRecipeVotesRef
            .push()
            .setValue(firebaseRecipeVote)
    }
}
