/*
 * Tells Firebase to decode the catalog as a FreeFirebaseRecipeAuthor list.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.GenericTypeIndicator

class FreeRecipesTypeIndicator : GenericTypeIndicator<List<FreeFirebaseRecipeAuthor>>()
