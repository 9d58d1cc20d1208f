/*
 * A French and English category name with its FAQ entries, as decoded from the database.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseFaqCategory(
    var categoryNameFR: String? = "",
    var categoryNameEN: String? = "",
    var questions: List<FirebaseFaq>? = listOf(),
)
