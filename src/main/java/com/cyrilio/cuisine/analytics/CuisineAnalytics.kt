/*
 * Logs app analytics events to Firebase under the single event name "mobileEvent". The category,
 * action, label, value and optional screen name go into one Bundle, with spaces in string values
 * turned into underscores, and any extra data is merged in afterwards.
 */
package com.cyrilio.cuisine.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object CuisineAnalytics {
    private var firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    fun pushEvent(category: String, screenName: String? = null, action: String, label: String, value: Int = 0, additionalData: Bundle? = null) {
        val eventBundle = Bundle().apply {
            putString("eventCategory", category.replace(" ", "_"))
            putString("eventAction", action.replace(" ", "_"))
            putString("eventLabel", label.replace(" ", "_"))
            putInt("eventValue", value)
            screenName?.let { putString("screenName", it.replace(" ", "_")) }
            // String values get spaces replaced; anything else is copied as an int
            additionalData?.keySet()?.forEach { key ->
                additionalData.getString(key)?.let {
                    // Extras are written after the standard keys, so an extra named, for example,
                    // "eventLabel" replaces the label set above.
                    putString(key, it.replace(" ", "_"))
                } ?: run {
                    // getInt falls back to 0 when the stored value is neither a string nor an int,
                    // so such extras are logged as 0.
                    putInt(key, additionalData.getInt(key))
                }
            }
        }

        firebaseAnalytics.logEvent("mobileEvent", eventBundle)
    }
}
