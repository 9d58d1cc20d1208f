/*
 * Lets the user request a password reset for an email address. The button checks the email field,
 * shows a progress dialog and calls UserManager.resetPassword. Its callback closes the dialog,
 * then sends SUCCESS to resetSuccess, which logs an analytics event and finishes, and FAILURE to
 * resetFailure, which shows an error.
 */
package com.cyrilio.cuisine.ui.authentification

import android.os.Bundle
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityForgotPasswordBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.AuthenticationState
import com.cyrilio.cuisine.utils.UserManager

class ForgotPasswordActivity : CuisineAppCompatActivity()
{
    private lateinit var binding: ActivityForgotPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.forgotPasswordButton.setOnClickListener {
            resetPassword()
        }
    }

    private fun resetPassword() {
        val emailEditable = binding.emailEditText.text
        // isNullOrEmpty rejects only an empty field, so whitespace-only text is still sent; an
        // empty field shows the same message as a failed reset.
        if (!emailEditable.isNullOrEmpty()) {
            val progressDialog = createProgressDialog()
            progressDialog.show()

            // The dialog is dismissed before branching, so it closes for every reported state;
            // states other than SUCCESS and FAILURE leave the screen open without a message.
            UserManager.resetPassword(this, emailEditable.toString()) { authenticationState ->
                progressDialog.dismiss()
                when (authenticationState) {
                    AuthenticationState.SUCCESS -> resetSuccess()
                    AuthenticationState.FAILURE -> resetFailure()
                    else -> {}
                }
            }
        } else {
            showError(getString(R.string.error), getString(R.string.forgotPasswordError))
        }

    }

    fun resetSuccess() {
        CuisineAnalytics.pushEvent("Authentification", "ResetPassword", "ResetPassword - Success", "")
        finish()
    }

    fun resetFailure() {
        showError(getString(R.string.error), getString(R.string.forgotPasswordError))
    }
}
