/*
 * Holds an author's English and French descriptions, name and normalized name, logo with width and
 * height, business and display URLs, their recipes and a version number, mapped to Firebase.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FreeFirebaseRecipeAuthor(
    var authorDescriptionEN: String? = "",
    var authorDescriptionFR: String? = "",
    var authorName: String? = "",
    var authorNameNormalized: String? = "",
    var authorLogo: String? = "",
    var authorLogoWidth: Int = 0,
    var authorLogoHeight: Int = 0,
    var businessUrl: String? = "",
    var displayUrl: String? = "",
    var recipes: List<FirebaseRecipe>? = emptyList(),
    var version: Int = 0
)
