/*
 * One FAQ entry, with question and answer in French and English.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseFaq(
    var questionFR: String? = "",
    var questionEN: String? = "",
    var answerFR: String? = "",
    var answerEN: String? = ""
)
