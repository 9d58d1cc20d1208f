/*
 * Shows the account settings screen with the user's email, a biometrics switch, account actions
 * and the current subscription. onCreate inflates the binding and wires each button to a screen or
 * helper. It also shows or hides sections from the login state, which it reads once from
 * UserManager. onResume redraws the subscription through showCurrentSubscription, so state changed
 * elsewhere shows up when the user returns. restoreSubscription asks RevenueCat to restore
 * purchases, writes the subscription type, duration and expiry date from the returned entitlements
 * into UserManager, then redraws with the same method. Deleting the account goes through a dialog
 * whose delete button stays disabled until a confirmation word is typed.
 */
package com.cyrilio.cuisine.ui.settings

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityMyInformationBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.authentification.SyncDataActivity
import com.cyrilio.cuisine.utils.AuthenticationState
import com.cyrilio.cuisine.utils.SubscriptionDuration
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.restorePurchasesWith
import java.text.SimpleDateFormat
import timber.log.Timber

/**
 * Activity allowing to modify user information, e.g its current password.
 *
 * Extends [CuisineAppCompatActivity]
 */
class MyInformationActivity : CuisineAppCompatActivity() {

    /**
     * Assigned at the start of onCreate; every listener and showCurrentSubscription read it, so
     * nothing may use it before the inflate call.
     */
    private lateinit var binding: ActivityMyInformationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMyInformationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // The stored preference is applied before the listener is attached, so this initial
        // assignment does not write the same value back to preferences.
        binding.biometrySwitch.isChecked =
            UserPreferencesManager.Biometrics.getBiometricsDisplayed(this)
        binding.biometrySwitch.setOnCheckedChangeListener { _, isChecked ->
            UserPreferencesManager.Biometrics.setBiometricsDisplayed(isChecked, this)
        }

        // When no email is available, the text view keeps whatever text the layout gives it.
        val currentUserEmail = UserManager.getCurrentUserEmail()
        if (currentUserEmail != null) {
            binding.emailTextView.text = currentUserEmail
        }

        binding.changePasswordButton.setOnClickListener {
            val intent = Intent(this, ChangePasswordActivity::class.java)
            startActivity(intent)
        }

        binding.changeEmailButton.setOnClickListener {
            val intent = Intent(this, ChangeEmailActivity::class.java)
            startActivity(intent)
        }

        binding.synchronizeAccountButton.setOnClickListener {
            val intent = Intent(this, SyncDataActivity::class.java)
            startActivity(intent)
        }

        binding.deleteAccountButton.setOnClickListener {
            askToDeleteAccount()
        }

        binding.purchaseModifySubscriptionButton.setOnClickListener {
            val intent = Intent(this, PurchaseSubscriptionActivity::class.java)
            startActivity(intent)
        }

        binding.restoreSubscriptionButton.setOnClickListener {
            restoreSubscription()
        }

        binding.cancelSubscriptionButton.setOnClickListener {
            cancelSubscription()
        }

        // Lets links embedded in the explanation text respond to taps.
        binding.explanationTextView.movementMethod = LinkMovementMethod.getInstance()

        // Password and email changes are offered only to logged-in accounts not signed in with
        // Google; for a Google login both rows are hidden while biometry, email and delete stay
        // visible. The sync row works the other way round and is shown only when logged out.
        val logInAndNotSocialLogIn = UserManager.userIsLoggedIn && !UserManager.isSignedInWithGoogle
        binding.changePasswordLayout.visibility = if (logInAndNotSocialLogIn) View.VISIBLE else View.GONE
        binding.changeEmailLayout.visibility = if (logInAndNotSocialLogIn) View.VISIBLE else View.GONE
        binding.biometryLayout.visibility = if (UserManager.userIsLoggedIn) View.VISIBLE else View.GONE
        binding.userEmailLayout.visibility = if (UserManager.userIsLoggedIn) View.VISIBLE else View.GONE
        binding.deleteAccountLayout.visibility = if (UserManager.userIsLoggedIn) View.VISIBLE else View.GONE
        binding.syncDataLayout.visibility = if (UserManager.userIsLoggedIn) View.GONE else View.VISIBLE
    }

    /**
     * Runs on first display right after onCreate and again after returning from any screen started
     * here, so the label always reflects UserManager's current values.
     */
    override fun onResume() {
        super.onResume()

        showCurrentSubscription()
    }

    /**
     * Picks the label from the type, then the duration; for example EXPERT with ANNUAL gives
     * expertSubscriptionAnnual. Any other type, or a duration outside the three handled ones,
     * falls back to noSubscription, and the result is inserted into the abonnementActuel format
     * string.
     */
    private fun showCurrentSubscription() {
        var subscriptionText = getString(R.string.noSubscription)
        if (UserManager.subscriptionType == SubscriptionType.PRO) {
            when (UserManager.subscriptionDuration) {
                SubscriptionDuration.MONTHLY -> subscriptionText =
                    getString(R.string.proSubscriptionMonthly)
                SubscriptionDuration.ANNUAL -> subscriptionText =
                    getString(R.string.proSubscriptionAnnual)
                SubscriptionDuration.PROMO_CODE -> subscriptionText =
                    getString(R.string.promocodePro)
                else -> subscriptionText = getString(R.string.noSubscription)
            }
        } else if (UserManager.subscriptionType == SubscriptionType.EXPERT) {
            when (UserManager.subscriptionDuration) {
                SubscriptionDuration.MONTHLY -> subscriptionText =
                    getString(R.string.expertSubscriptionMonthly)
                SubscriptionDuration.ANNUAL -> subscriptionText =
                    getString(R.string.expertSubscriptionAnnual)
                SubscriptionDuration.PROMO_CODE -> subscriptionText =
                    getString(R.string.promocodeExpert)
                else -> subscriptionText = getString(R.string.noSubscription)
            }
        }

        val subscriptionStateText = String.format(getString(R.string.abonnementActuel), subscriptionText)
        binding.abonnementTextView.text = subscriptionStateText

        // The expiry row is shown for any type except NONE; if no date is stored, the text view
        // keeps its previous text.
        if (UserManager.subscriptionType != SubscriptionType.NONE) {
            binding.expiryDateTextView.visibility = View.VISIBLE
            val expiryDate = UserManager.proSubscriptionExpirationDate
            if (expiryDate != null) {
                val expiryDateText = SimpleDateFormat.getDateInstance().format(expiryDate)
                val text = String.format(getString(R.string.expiryDate), expiryDateText)
                binding.expiryDateTextView.text = text
            }
        } else {
            binding.expiryDateTextView.visibility = View.GONE
        }

        // Enabled from UserManager's own pro or expert checks, not from the label chosen above.
        binding.cancelSubscriptionButton.isEnabled = UserManager.isProUser() || UserManager.isExpertUser()
    }

    /**
     * Builds the confirmation dialog; the typed word, not the dialog buttons alone, decides
     * whether deletion can start.
     */
    private fun askToDeleteAccount() {
        val dialogView =
            layoutInflater.inflate(R.layout.dialog_edit_text, null)
        val deleteEditText: AppCompatEditText = dialogView.findViewById(R.id.genericEditText)

        val dialog = MaterialAlertDialogBuilder(
            this,
            R.style.Cuisine_Dialog_Alert_Question
        )
            .setView(dialogView)
            .setTitle(getString(R.string.deleteAccount))
            .setMessage(getString(R.string.deleteAccountAlertText))
            .setPositiveButton(R.string.deleteButton) { _, _ ->
                deleteAccount()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
        // The dialog's buttons exist only once show() has run, so the positive button can only be
        // disabled after it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
        // The delete button is only enabled once the confirmation word has been typed
        deleteEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do not implement
            }

            // Reads the field instead of s and compares exactly and case-sensitively, so "delete"
            // or a trailing space leaves the button disabled.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = deleteEditText.text.toString()
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled =
                    (text == "DELETE" || text == "SUPPRIMER")
            }

            override fun afterTextChanged(s: Editable?) {
                // Do not implement
            }
        })
    }

    /**
     * Shows a progress dialog, then reacts to the state UserManager passes back from the deletion
     * request.
     */
    private fun deleteAccount() {
        createProgressDialog().show()
        UserManager.deleteAccount { state ->
            when (state) {
                // Logs out, then starts MainActivity with flags that clear the existing task, so
                // Back cannot return to this screen.
                AuthenticationState.SUCCESS -> {
                    UserManager.logout()
                    val intent = Intent(this@MyInformationActivity, MainActivity::class.java)
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    startActivity(intent)
                }
                // Shows an error on failure; any other state is ignored.
                AuthenticationState.FAILURE -> {
                    val title = resources.getString(R.string.error)
                    val errorText = resources.getString(R.string.deleteError)
                    showError(title, errorText)
                }
                else -> {}
            }
        }
    }

    private fun restoreSubscription() {
        // Records the tap for analytics before the restore request is sent.
        CuisineAnalytics.pushEvent("Settings", "My Information", "Restore Subscription", "")

        // On error the message is only sent to Crashlytics and logged; UserManager and the screen
        // stay unchanged.
        Purchases.sharedInstance.restorePurchasesWith(
            onError = {
                FirebaseCrashlytics.getInstance().recordException(Exception(it.message))
                Timber.d(it.message)
            },
            onSuccess = { purchaserInfo ->
                UserManager.subscriptionType = SubscriptionType.NONE

                val proEntitlement = purchaserInfo.entitlements["pro_entitlement"]
                if (proEntitlement != null && proEntitlement.isActive) {
                    // The type was reset to NONE just above, so a missing or inactive entitlement
                    // leaves NONE; the duration is written only when an identifier below matches.
                    UserManager.subscriptionType = SubscriptionType.PRO
                    UserManager.proSubscriptionExpirationDate = proEntitlement.expirationDate

                    // Each plan is recognised under either of two identifier spellings.
                    if (proEntitlement.productIdentifier == "com.Cyrilio.Cuisine.MonthlyPro" ||
                        proEntitlement.productIdentifier == "com.cyrilio.cuisine.monthly.pro"
                    ) {
                        UserManager.subscriptionDuration = SubscriptionDuration.MONTHLY
                    } else if (proEntitlement.productIdentifier == "com.Cyrilio.Cuisine.AnnualPro" ||
                        proEntitlement.productIdentifier == "com.cyrilio.cuisine.annual.pro"
                    ) {
                        UserManager.subscriptionDuration = SubscriptionDuration.ANNUAL
                    } else if (proEntitlement.productIdentifier.contains("rc_promo_pro_entitlement")) {
                        UserManager.subscriptionDuration = SubscriptionDuration.PROMO_CODE
                    }
                }

                val expertEntitlement = purchaserInfo.entitlements["expert_entitlement"]
                if (expertEntitlement != null && expertEntitlement.isActive) {
                    // Checked after pro, so when both entitlements are active the expert values
                    // overwrite type, expiry and, if an identifier matches, duration.
                    UserManager.subscriptionType = SubscriptionType.EXPERT
                    // The expert expiry is stored in the same field as the pro one, which is the
                    // field showCurrentSubscription displays.
                    UserManager.proSubscriptionExpirationDate = expertEntitlement.expirationDate

                    if (expertEntitlement.productIdentifier == "com.Cyrilio.Cuisine.MonthlyExpert" ||
                        expertEntitlement.productIdentifier == "com.cyrilio.cuisine.monthly.expert"
                    ) {
                        UserManager.subscriptionDuration = SubscriptionDuration.MONTHLY
                    } else if (expertEntitlement.productIdentifier == "com.Cyrilio.Cuisine.AnnualExpert" ||
                        expertEntitlement.productIdentifier == "com.cyrilio.cuisine.annual.expert"
                    ) {
                        UserManager.subscriptionDuration = SubscriptionDuration.ANNUAL
                    } else if (expertEntitlement.productIdentifier.contains("rc_promo_expert_entitlement")) {
                        UserManager.subscriptionDuration = SubscriptionDuration.PROMO_CODE
                    }
                }
                showCurrentSubscription()
            }
        )
    }

    /**
     * Records the tap for analytics, then only shows a warning with the cancellation text; no
     * purchase or UserManager call is made here.
     */
    private fun cancelSubscription() {
        CuisineAnalytics.pushEvent("Settings", "My Information", "Cancel Subscription", "")

        val alertTitle = getString(R.string.cancelSubscription)
        val alertMessage = getString(R.string.cancelSubscriptionText)
        showWarning(alertTitle, alertMessage)
    }
}
