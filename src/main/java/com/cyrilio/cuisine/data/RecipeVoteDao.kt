/*
 * Finds the first RecipeVote whose recipeId equals the given id, or null.
 */
package com.cyrilio.cuisine.data

import io.realm.Realm

class RecipeVoteDao(val realm: Realm) {

    fun getRecipeVoteByUniqueVoteId(voteId: String): RecipeVote? {
        return realm.where<RecipeVote>(RecipeVote::class.java)
                .equalTo("recipeId", voteId).findFirst()
    }
}
