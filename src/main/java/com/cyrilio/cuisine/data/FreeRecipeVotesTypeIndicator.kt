/*
 * Tells Firebase to decode a snapshot as a String-keyed FirebaseRecipeVote map.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.GenericTypeIndicator

class FreeRecipeVotesTypeIndicator : GenericTypeIndicator<HashMap<String, FirebaseRecipeVote>>()
