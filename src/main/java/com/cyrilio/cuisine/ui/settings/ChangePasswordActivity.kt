/*
 * Lets the user enter a new password twice, checks both entries locally, then asks UserManager to
 * change it. Validation errors appear in instructionsTextView in the alert color instead of a
 * dialog. One TextWatcher shared by both fields restores the default instructions as soon as
 * either field is edited. The button runs verifyPasswords and calls modifyPassword only when it
 * returns true. modifyPassword keeps a progress dialog up until UserManager reports a state, then
 * logs out and restarts MainActivity on success or shows an error dialog on failure.
 */
package com.cyrilio.cuisine.ui.settings

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityChangePasswordBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.utils.AuthenticationState
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.ValidationUtils
import timber.log.Timber

class ChangePasswordActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityChangePasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Only beforeTextChanged does any work, so each keystroke in either field resets the
        // instructions text and color, clearing an error left by verifyPasswords; the other two
        // callbacks stay empty.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                binding.instructionsTextView.text = resources.getString(R.string.passwordInstructions)
                binding.instructionsTextView.setTextColor(ContextCompat.getColor(this@ChangePasswordActivity, R.color.colorMainText))
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        }
        binding.newPasswordEditText.addTextChangedListener(watcher)
        binding.confirmPasswordEditText.addTextChangedListener(watcher)

        binding.changePasswordButton.setOnClickListener {
            if(verifyPasswords()) modifyPassword()
        }
    }

    /**
     * Checks stop at the first failure and write its message over the instructions: the new
     * password first, then the confirmation, then whether they match. valuesGood stays false
     * unless every check passes.
     */
    private fun verifyPasswords(): Boolean {
        val password = binding.newPasswordEditText.text
        val passwordConfirm = binding.confirmPasswordEditText.text
        var valuesGood = false

        if(password.isNullOrEmpty() || !ValidationUtils.validatePassword(password.toString())) {
            binding.instructionsTextView.text = resources.getString(R.string.nouveauMotDePasseInvalide)
            binding.instructionsTextView.setTextColor(ContextCompat.getColor(this, R.color.alertColor))
        }
        else if(passwordConfirm.isNullOrEmpty() || !ValidationUtils.validatePassword(passwordConfirm.toString())) {
            binding.instructionsTextView.text = resources.getString(R.string.confirmMotDePasseInvalide)
            binding.instructionsTextView.setTextColor(ContextCompat.getColor(this, R.color.alertColor))
        }
        else if(passwordConfirm.toString().compareTo(password.toString()) != 0) {
            binding.instructionsTextView.text = resources.getString(R.string.motsDePassePasIdentiques)
            binding.instructionsTextView.setTextColor(ContextCompat.getColor(this, R.color.alertColor))
        }
        else {
            valuesGood = true
        }
        return valuesGood
    }

    private fun modifyPassword() {
        val password = binding.newPasswordEditText.text
        Timber.i("Updating password")

        val progressDialog = createProgressDialog()
        progressDialog.show()

        // The progress dialog is dismissed at the start of the callback, before any result dialog
        // opens, whatever state is reported.
        UserManager.changePassword(this, password.toString()) { state ->
            progressDialog.dismiss()
            when(state) {
                AuthenticationState.SUCCESS -> {
                    CuisineAnalytics.pushEvent("Authentification", "Change Password", "Change Password Success", "")

                    val title = getString(R.string.success)
                    val message = getString(R.string.passwordChangeSuccess)

                    // Logout and navigation sit inside the block given to showSuccess, so they are
                    // tied to that dialog rather than running directly when SUCCESS arrives.
                    showSuccess(title, message) {
                        UserManager.logout()
                        CuisineAnalytics.pushEvent("Authentification", "Change Password", "Change Password Logout", "")

                        val intent = Intent(this, MainActivity::class.java)
                        // Combined with NEW_TASK, CLEAR_TASK removes every activity in the task,
                        // so MainActivity starts alone and Back cannot reach the settings screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }
                }
                AuthenticationState.FAILURE -> {
                    val title = resources.getString(R.string.error)
                    val message = resources.getString(R.string.passwordChangeError)
                    showError(title, message)
                }
                else -> {

                }
            }
        }
    }
}
