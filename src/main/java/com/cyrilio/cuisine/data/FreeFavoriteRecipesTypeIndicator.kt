/*
 * Tells Firebase to decode a snapshot as a String-keyed FirebaseRecipeFavorite map.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.GenericTypeIndicator

class FreeFavoriteRecipesTypeIndicator : GenericTypeIndicator<HashMap<String, FirebaseRecipeFavorite>>()
