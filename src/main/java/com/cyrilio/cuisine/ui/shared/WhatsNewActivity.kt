/*
 * Shows the what's-new screen with the same continue logic as the welcome screen. Users without
 * pro or expert status get the subscription screen once, gated by the shared upsell flag, and this
 * screen always finishes.
 */
package com.cyrilio.cuisine.ui.shared

import android.content.Intent
import android.os.Bundle
import com.cyrilio.cuisine.databinding.ActivityWhatsNewBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager

class WhatsNewActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivityWhatsNewBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWhatsNewBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        binding.continueButton.setOnClickListener {
            if (!UserManager.isProUser() && !UserManager.isExpertUser()) {
                // This flag is shared with the welcome screen, so whichever of the two is
                // continued first uses up the single upsell.
                if (UserPreferencesManager.Upsell.getUpsellAtStartupScreenDisplayed(this)) {
                } else {
                    // Show the upsell screen only once, for users without a subscription
                    UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, this)
                    val intent = Intent(this, PurchaseSubscriptionActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            }
            // Runs for every user, including pro and expert ones, so the button always leaves this
            // screen.
            finish()
            }
    }

}
