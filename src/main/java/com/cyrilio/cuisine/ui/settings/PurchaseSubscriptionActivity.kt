/*
 * Sells the Pro and Expert subscription tiers through the RevenueCat Purchases SDK. onCreate wires
 * up the buttons and tab bar, then loads offerings asynchronously: the current offering fills the
 * Pro packages, and the offering named "Expert Offering" fills the Expert ones.
 * setSubscriptionText then writes prices onto the two buttons for the tier being shown. Tapping a
 * button picks a package by the selected tab and launches the purchase; once the matching
 * entitlement is reported active, it records tier, duration and expiry in UserManager and closes
 * the screen. The package fields stay null until the offerings callback runs, so earlier taps do
 * nothing.
 */
package com.cyrilio.cuisine.ui.settings

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityPurchaseSubscriptionBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.LocaleUtils
import com.cyrilio.cuisine.utils.SubscriptionDuration
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchaseWith
import timber.log.Timber

class PurchaseSubscriptionActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivityPurchaseSubscriptionBinding
    /**
     * Filled only by the offerings callback in onCreate. Each stays null when its offering or
     * package is missing, which leaves the matching button text untouched and makes its purchase
     * tap a no-op.
     */
    private var expertAnnualProduct: Package? = null
    private var expertMonthlyProduct: Package? = null
    private var proAnnualProduct: Package? = null
    private var proMonthlyProduct: Package? = null
    /**
     * Tier whose prices the buttons show. It starts at EXPERT, matching tab position 0, and only
     * the tab listener changes it.
     */
    private var displayMode : SubscriptionDisplayMode = SubscriptionDisplayMode.EXPERT
    /**
     * Lowest tier this screen offers. EXPERT hides the tab bar, so only Expert prices can be
     * shown.
     */
    private var minimumSubscriptionMode : SubscriptionDisplayMode = SubscriptionDisplayMode.PRO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPurchaseSubscriptionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The extra must be the exact name of a SubscriptionDisplayMode constant, because valueOf
        // throws IllegalArgumentException for any other string. When the extra is absent, the PRO
        // default is kept.
        val outputString = intent.getStringExtra("minimumSubscriptionMode")
        if (outputString != null) {
            minimumSubscriptionMode = SubscriptionDisplayMode.valueOf(outputString)
        }

        // The rebate section stays visible only when LocaleUtils reports Canada or the USA.
        if (!LocaleUtils.isCanadaOrUsa()) {
            binding.rebateLayout.visibility = View.GONE
        }

        binding.closeButton.setOnClickListener {
            finish()
        }

        binding.monthlyButton.setOnClickListener {
            purchaseMonthlySubscription()
        }

        binding.annualButton.setOnClickListener {
            purchaseAnnualSubscription()
        }

        // Tab position 0 maps to EXPERT and every other position to PRO. The purchase methods read
        // the same position directly, so the tab order and these mappings must change together.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                displayMode = if (binding.tabLayout.selectedTabPosition == 0) {
                    SubscriptionDisplayMode.EXPERT
                } else {
                    SubscriptionDisplayMode.PRO
                }
                setSubscriptionText()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })

        // Offerings load asynchronously. On failure the error message is logged and sent to
        // Crashlytics, and all four packages stay null, so the buttons keep their layout text.
        Purchases.sharedInstance.getOfferingsWith(onError = {
            FirebaseCrashlytics.getInstance().recordException(Exception(it.message))
            Timber.d(it.message)
        }, onSuccess = { offerings ->
            // Access the current offering
            val currentOffering = offerings.current

            // Ensure the current offering is not null and contains at least one package
            currentOffering?.let { existingOffering ->
                if (!existingOffering.availablePackages.isNullOrEmpty()) {
                    // Pro packages come from the current offering, and only when it lists at least
                    // one package. A missing monthly or annual slot leaves that field as it was.
                    currentOffering.monthly?.let { monthlyPackage ->
                        proMonthlyProduct = monthlyPackage
                    }
                    currentOffering.annual?.let { annualPackage ->
                        proAnnualProduct = annualPackage
                    }
                }
            }

            offerings.getOffering("Expert Offering")?.let { existingOffering ->
                existingOffering.monthly?.let { monthlyPackage ->
                    expertMonthlyProduct = monthlyPackage
                }
                // Expert packages come from the offering looked up above by its literal
                // identifier. An unknown identifier yields null, and both Expert fields stay null.
                existingOffering.annual?.let { annualPackage ->
                    expertAnnualProduct = annualPackage
                }
            }

            setSubscriptionText()
        })

        // This runs right after the offerings request starts, without waiting for it. With the bar
        // hidden, displayMode keeps its EXPERT default.
        if (minimumSubscriptionMode == SubscriptionDisplayMode.EXPERT) {
            binding.tabLayout.visibility = View.GONE
        }
    }

    /**
     * Substitutes each package's formatted price into the selected tier's string template. For
     * example, a Pro monthly package whose formatted price is "$4.99" has that string placed into
     * R.string.proMonthly. A null package leaves that button's current text unchanged. This is
     * called from the offerings callback and on every tab selection.
     */
    private fun setSubscriptionText()  {

        // Determine which button layout to show based on subscription type
        if (displayMode == SubscriptionDisplayMode.PRO) {
            // In PRO mode each button is filled from its own Pro package independently, so one may
            // update while the other keeps its previous text.
            proMonthlyProduct?.let {
                binding.monthlyButton.text = String.format(getString(R.string.proMonthly), it.product.price.formatted)
            }

            proAnnualProduct?.let {
                binding.annualButton.text = String.format(getString(R.string.proAnnual), it.product.price.formatted)
            }
            // The Expert upsell block is visible only while Expert prices are displayed.
            binding.expertUpsell1.visibility = View.GONE
        } else {
            // Set text for each expert button separately
            expertAnnualProduct?.let {
                binding.annualButton.text = String.format(getString(R.string.expertAnnual), it.product.price.formatted)
            }
            expertMonthlyProduct?.let {
                binding.monthlyButton.text = String.format(getString(R.string.expertMonthly), it.product.price.formatted)
            }
            // The else branch covers every non-PRO mode, which is EXPERT here, and it re-shows the
            // upsell hidden by the PRO branch.
            binding.expertUpsell1.visibility = View.VISIBLE
        }
    }

    /**
     * Picks the annual package by tab position: 1 means Pro, and any other position means Expert,
     * mirroring the tab listener. purchaseMonthlySubscription has the same shape, using monthly
     * packages and MONTHLY duration.
     */
    private fun purchaseAnnualSubscription() {
        if (binding.tabLayout.selectedTabPosition == 1) {
            // Purchase pro annual subscription
            proAnnualProduct?.let {
                // The tap event is pushed only when the package exists, before the purchase result
                // is known.
                CuisineAnalytics.pushEvent("Settings", "Upsell", "Annual Subscription Tapped", "")
                // The result arrives in a callback. Errors and user cancellations are only logged,
                // which leaves the screen open for another attempt.
                Purchases.sharedInstance.purchaseWith(
                    PurchaseParams.Builder(this, it).build(),
                    onError = { error, userCancelled ->
                        Timber.d("Error or cancellation from purchasing: $error")
                    },
                    onSuccess = { _, customerInfo ->
                        val isEntitlementActive = customerInfo.entitlements["pro_entitlement"]?.isActive == true

                        if (isEntitlementActive) {
                            // Handle the case where the entitlement is active
                            customerInfo.entitlements["pro_entitlement"]?.let {
                                // UserManager is updated, and the activity closed, only when
                                // pro_entitlement is present and active. A successful purchase
                                // without an active entitlement changes nothing and keeps the
                                // screen open.
                                UserManager.subscriptionType = SubscriptionType.PRO
                                UserManager.proSubscriptionExpirationDate = it.expirationDate
                                UserManager.subscriptionDuration = SubscriptionDuration.ANNUAL
                                CuisineAnalytics.pushEvent(
                                    "Settings",
                                    "Upsell",
                                    "Pro Annual Subscription Purchased",
                                    ""
                                )
                                // Closing happens only after the UserManager fields are set, so
                                // the screen that returns sees the new tier.
                                finish() // Close the activity
                            }
                        }
                    }
                )
            }
        } else {

            // Purchase expert annual subscription
            expertAnnualProduct?.let {
                // Same flow as the Pro branch, but success depends on expert_entitlement.
                CuisineAnalytics.pushEvent("Settings", "Upsell", "Annual Subscription Tapped", "")
                Purchases.sharedInstance.purchaseWith(
                    PurchaseParams.Builder(this, it).build(),
                    onError = { error, userCancelled ->
                        Timber.d("Error or cancellation from purchasing: $error")
                    },
                    onSuccess = { _, customerInfo ->
                        val isEntitlementActive = customerInfo.entitlements["expert_entitlement"]?.isActive == true

                        if (isEntitlementActive) {
                            // Handle the case where the entitlement is active
                            customerInfo.entitlements["expert_entitlement"]?.let {
                                UserManager.subscriptionType = SubscriptionType.EXPERT
                                // The Expert expiration date goes into the same
                                // proSubscriptionExpirationDate field that Pro purchases use.
                                UserManager.proSubscriptionExpirationDate = it.expirationDate
                                UserManager.subscriptionDuration = SubscriptionDuration.ANNUAL
                                CuisineAnalytics.pushEvent(
                                    "Settings",
                                    "Upsell",
                                    "Expert Annual Subscription Purchased",
                                    ""
                                )
                                finish() // Close the activity
                            }
                        }
                    })
            }
        }
    }

    private fun purchaseMonthlySubscription() {
        // Position 1 selects Pro, as in the annual path. Any other position selects Expert.
        if (binding.tabLayout.selectedTabPosition == 1) {
            // Purchase pro monthly subscription
            proMonthlyProduct?.let {
                CuisineAnalytics.pushEvent("Settings", "Upsell", "Monthly Subscription Tapped", "")
                Purchases.sharedInstance.purchaseWith(
                    PurchaseParams.Builder(this, it).build(),
                    onError = { error, userCancelled ->
                        Timber.d("Error or cancellation from purchasing: $error")
                    },
                    onSuccess = { _, customerInfo ->
                        val isEntitlementActive = customerInfo.entitlements["pro_entitlement"]?.isActive == true

                        if (isEntitlementActive) {
                            // Handle the case where the entitlement is active
                            customerInfo.entitlements["pro_entitlement"]?.let {
                                UserManager.subscriptionType = SubscriptionType.PRO
                                UserManager.proSubscriptionExpirationDate = it.expirationDate
                                // Only the duration and the analytics label differ from the annual
                                // Pro branch.
                                UserManager.subscriptionDuration = SubscriptionDuration.MONTHLY
                                CuisineAnalytics.pushEvent(
                                    "Settings",
                                    "Upsell",
                                    "Pro Monthly Subscription Purchased",
                                    ""
                                )
                                finish() // Close the activity
                            }
                        }
                    }
                )
            }
        } else {

            // Purchase expert monthly subscription
            expertMonthlyProduct?.let {
                // The tap event uses the same label for Pro and Expert. Only the purchase event
                // after success names the tier.
                CuisineAnalytics.pushEvent("Settings", "Upsell", "Monthly Subscription Tapped", "")
                Purchases.sharedInstance.purchaseWith(
                    PurchaseParams.Builder(this, it).build(),
                    onError = { error, userCancelled ->
                        Timber.d("Error or cancellation from purchasing: $error")
                    },
                    onSuccess = { _, customerInfo ->
                        val isEntitlementActive = customerInfo.entitlements["expert_entitlement"]?.isActive == true

                        if (isEntitlementActive) {
                            // Handle the case where the entitlement is active
                            customerInfo.entitlements["expert_entitlement"]?.let {
                                UserManager.subscriptionType = SubscriptionType.EXPERT
                                UserManager.proSubscriptionExpirationDate = it.expirationDate
                                // Monthly Expert purchases are recorded the same way as annual
                                // ones, with MONTHLY duration.
                                UserManager.subscriptionDuration = SubscriptionDuration.MONTHLY
                                CuisineAnalytics.pushEvent(
                                    "Settings",
                                    "Upsell",
                                    "Expert Monthly Subscription Purchased",
                                    ""
                                )
                                finish() // Close the activity
                            }
                        }
                    })
            }
        }
    }
}
