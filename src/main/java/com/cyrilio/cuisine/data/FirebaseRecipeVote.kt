/*
 * Pairs a vote id with a numeric vote value for Firebase mapping.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseRecipeVote(
    var uniqueVoteId: String? = "",
    var vote: Double = 0.0
)
