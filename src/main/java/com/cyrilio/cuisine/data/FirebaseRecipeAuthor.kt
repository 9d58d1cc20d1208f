/*
 * Holds an author record read from the Firebase database, with English and French descriptions and
 * the author's recipes in a map keyed by string.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties
import java.util.HashMap

/**
 * Defaults on every parameter give the no-argument constructor the Firebase mapper needs, and
 * recipes starts as an empty map rather than null.
 */
@IgnoreExtraProperties
data class FirebaseRecipeAuthor(var authorDescriptionEN: String? = "",
                                var authorDescriptionFR: String? = "",
                                var authorName: String? = "",
                                var authorNameNormalized: String? = "",
                                var businessUrl: String? = "",
                                var displayUrl: String? = "",
                                var recipes: HashMap<String, FirebaseRecipe> = hashMapOf(),
                                var version: Int = 0)
