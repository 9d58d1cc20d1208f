/*
 * Collects a new email address twice, checks it locally, then asks UserManager to change the
 * account email. A button click runs verifyEmails first and calls modifyEmail only when it returns
 * true, so input that fails a local check never produces a request. modifyEmail keeps a progress
 * dialog up until the UserManager callback reports a state. On success the user is logged out and
 * sent to a fresh MainActivity task; on failure an error dialog is shown.
 */
package com.cyrilio.cuisine.ui.settings

import android.content.Intent
import android.os.Bundle
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityChangeEmailBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.utils.AuthenticationState
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.ValidationUtils
import timber.log.Timber

class ChangeEmailActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityChangeEmailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangeEmailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.changeEmailButton.setOnClickListener {
            if(verifyEmails()) modifyEmail()
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error dialog appears: the new
     * field, then the confirmation field, then whether the two match. Returns true only when all
     * three pass.
     */
    private fun verifyEmails(): Boolean {
        val email = binding.newEmailEditText.text
        val emailConfirm = binding.confirmEmailEditText.text
        when {
            email.isNullOrEmpty() || !ValidationUtils.validateEmail(email.toString()) -> {
                showError(getString(R.string.error), getString(R.string.invalidEmail))
            }
            emailConfirm.isNullOrEmpty() || !ValidationUtils.validateEmail(emailConfirm.toString()) -> {
                showError(getString(R.string.error), getString(R.string.invalidEmail))
            }
            emailConfirm.toString().compareTo(email.toString()) != 0 -> {
                showError(getString(R.string.error), getString(R.string.courrielsPasIdentiques))
            }
            else -> return true
        }
        return false
    }

    private fun modifyEmail() {
        val email = binding.newEmailEditText.text
        Timber.i("Changing email")

        val progressDialog = createProgressDialog()
        progressDialog.show()

        // The progress dialog is dismissed at the start of the callback, before any result dialog
        // opens, whatever state comes back.
        UserManager.changeEmail(this, email.toString()) { state ->
            progressDialog.dismiss()
            when(state) {
                AuthenticationState.SUCCESS -> {
                    CuisineAnalytics.pushEvent("Authentification", "Change Email", "Change Email Success", "")
                    val title = getString(R.string.success)
                    val message = getString(R.string.emailChangeSuccess)
                    // Logout and navigation run inside the block given to showSuccess, so they are
                    // tied to that dialog rather than running as soon as SUCCESS arrives.
                    showSuccess(title, message) {
                        UserManager.logout()
                        CuisineAnalytics.pushEvent("Authentification", "Change Email", "Change Email Logout", "")
                        val intent = Intent(this, MainActivity::class.java)
                        // With NEW_TASK, CLEAR_TASK empties the current task, so MainActivity
                        // becomes its only activity and Back cannot return to this settings screen
                        // after logout.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                }
                AuthenticationState.FAILURE -> {
                    val title = resources.getString(R.string.error)
                    val message = resources.getString(R.string.emailChangeError)
                    showError(title, message)
                }
                else -> {

                }
            }
        }
    }
}
