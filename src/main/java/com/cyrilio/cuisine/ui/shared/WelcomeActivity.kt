/*
 * Shows a welcome screen. Its continue button sends users who are neither pro nor expert to the
 * subscription purchase screen the first time only, tracked by a stored upsell flag, and then
 * closes itself in every case.
 */
package com.cyrilio.cuisine.ui.shared

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cyrilio.cuisine.databinding.ActivityWelcomeBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.LocaleUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager

class WelcomeActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivityWelcomeBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)


        // GONE removes the rebate section from the layout, so it takes no space outside Canada and
        // the USA.
        if (!LocaleUtils.isCanadaOrUsa()) {
            binding.rebateLayout.visibility = View.GONE
        }
        binding.continueButton.setOnClickListener {
            if (!UserManager.isProUser() && !UserManager.isExpertUser()) {
                if (UserPreferencesManager.Upsell.getUpsellAtStartupScreenDisplayed(this)) {
                } else {
                    // Show the upsell screen only once, for users without a subscription
                    UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, this)
                    // The flag is saved before launching, so the purchase screen is not opened
                    // from this button again even if the user leaves it at once.
                    val intent = Intent(this, PurchaseSubscriptionActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            }
            finish()
        }

    }
}
