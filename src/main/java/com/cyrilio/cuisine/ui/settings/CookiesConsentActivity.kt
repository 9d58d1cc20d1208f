/*
 * Shows one switch that stores the user's consent and turns Firebase Analytics and Crashlytics
 * collection on or off to match it. The listener is attached before the saved value is loaded into
 * the switch. If the saved value differs from the switch's layout state, that assignment fires the
 * listener once and re-applies the choice to the preferences and both collectors.
 */
package com.cyrilio.cuisine.ui.settings

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.databinding.ActivityCookiesConsentBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager

class CookiesConsentActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivityCookiesConsentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCookiesConsentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Each toggle writes the preference first and then updates both collectors, so the stored
        // choice and the SDK state follow the same value.
        binding.cookiesConsentSwitch.setOnCheckedChangeListener { _, isChecked ->
            // Persist the consent choice in the user preferences
            UserPreferencesManager.CookiesConsent.setCookiesConsentAccepted(isChecked, this)
            // Enable or disable Firebase Analytics collection.
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(isChecked)
            // Enable or disable Firebase Crashlytics collection.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(isChecked)
        }

        // This must stay after the listener is set; if it ran before, a differing saved value
        // would not be pushed to the collectors on opening.
        binding.cookiesConsentSwitch.isChecked = UserPreferencesManager.CookiesConsent.getCookiesConsentAccepted(this)
    }
}
