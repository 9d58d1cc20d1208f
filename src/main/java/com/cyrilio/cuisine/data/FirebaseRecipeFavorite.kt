/*
 * Records one favorite vote for a recipe.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseRecipeFavorite(
    var uniqueVoteId: String? = "",
    @JvmField var isFavorite: Boolean = false
)
