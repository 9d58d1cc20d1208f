/*
 * Offers three ways in: creating an account with email and password, signing in with Google, or
 * opening the separate login screen; a successful sign-in uploads data before the main screen
 * opens. onCreate builds the Google sign-in client and wires the buttons, and the Google button
 * hands the sign-in intent to the result launcher, whose callback passes the account's ID token to
 * UserManager. Both the signup path and the Google path end in goToNextActivity, which waits for
 * SyncUtils.uploadData to call back before starting MainActivity and finishing this screen. The
 * password-instructions text view also shows the validation errors.
 */
package com.cyrilio.cuisine.ui.authentification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivitySyncDataBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.utils.AuthenticationState
import com.cyrilio.cuisine.utils.SyncUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.ValidationUtils
import timber.log.Timber

class SyncDataActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivitySyncDataBinding
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires. A result other than RESULT_OK is only logged and shows the
     * user no message.
     */
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // Throws ApiException when Google sign-in failed. The catch below logs it and
                // shows an error message.
                val account = task.getResult(ApiException::class.java)
                // On SUCCESS this dialog is not dismissed here; it stays up while goToNextActivity
                // uploads data, and the activity is then finished.
                val progressDialog = createProgressDialog()
                progressDialog.show()
                // The ID token exists because onCreate asks for one with requestIdToken.
                // Authentication states other than SUCCESS and FAILURE are ignored.
                UserManager.signInWithGoogle(
                    this,
                    account!!.idToken!!
                ) { loginState ->
                    when (loginState) {
                        AuthenticationState.SUCCESS -> {
                            goToNextActivity()
                        }
                        AuthenticationState.FAILURE -> {
                            progressDialog.dismiss()
                            showError(
                                resources.getString(R.string.error),
                                resources.getString(R.string.loginError)
                            )
                        }
                        else -> {}
                    }
                }
            } catch (e: ApiException) {
                Timber.d("Error authenticating with Google")
                showError(
                    resources.getString(R.string.error),
                    resources.getString(R.string.loginError)
                )
            }
        } else {
            Timber.d("Error authenticating with Google")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySyncDataBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // DEFAULT_SIGN_IN plus requestIdToken and requestEmail decides what the returned account
        // carries, including the idToken read in the launcher callback.
        val configuration: GoogleSignInOptions = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        )
            .requestIdToken(getString(R.string.google_auth0_token))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, configuration)

        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.signupButton.setOnClickListener { signup() }
        binding.googleSigninButton.setOnClickListener { loginWithGoogle() }
        // LoginActivity is started without finishing this one, so pressing back returns here.
        binding.loginButton.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
        // beforeTextChanged runs before every edit of the password field, so an invalid-email or
        // invalid-password message written by validateCredentials reverts to the instructions in
        // normal color once the user types there. Editing the email field does not reset it.
        binding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                binding.passwordInstructionsTextView.text = resources.getString(R.string.passwordInstructions)
                binding.passwordInstructionsTextView.setTextColor(ContextCompat.getColor(this@SyncDataActivity, R.color.colorMainText))
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun signup() {
        if (validateCredentials()) {
            val username = binding.emailEditText.text
            val password = binding.passwordEditText.text
            Timber.i("Creating account username + password")
            val progressDialog =
                createProgressDialog(resources.getString(R.string.creatingAccount))
            progressDialog.show()

            // The dialog is dismissed before branching, so it closes for every result, including
            // those ignored by the else branch.
            UserManager.createUser(this, username.toString(), password.toString()) { result ->
                progressDialog.dismiss()
                when (result) {
                    AuthenticationState.SUCCESS -> {
                        goToNextActivity()
                    }
                    AuthenticationState.FAILURE -> {
                        createUserFailure()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The email is checked first, and only the first failure is reported. For example, an empty
     * email with a bad password shows only invalidEmail. The method returns true only when both
     * checks pass, and otherwise returns false after recoloring the message with alertColor.
     */
    private fun validateCredentials(): Boolean {
        val username = binding.emailEditText.text
        val password = binding.passwordEditText.text
        if (username.isNullOrEmpty() || !ValidationUtils.validateEmail(username.toString())) {
            binding.passwordInstructionsTextView.text = resources.getString(R.string.invalidEmail)
            binding.passwordInstructionsTextView.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.alertColor
                )
            )
        } else if (password.isNullOrEmpty() || !ValidationUtils.validatePassword(password.toString())) {
            binding.passwordInstructionsTextView.text = resources.getString(R.string.invalidPassword)
            binding.passwordInstructionsTextView.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.alertColor
                )
            )
        } else {
            return true
        }
        return false
    }

    private fun goToNextActivity() {
        // Navigation runs inside the upload callback, so MainActivity opens only when that
        // callback fires. finish() then takes this screen off the back stack. The same log text is
        // written for the Google path.
        SyncUtils.uploadData(this) {
            Timber.i("Created account for user")
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    private fun createUserFailure() {
        Timber.e("Account creation error")
        showError(resources.getString(R.string.error), resources.getString(R.string.loginError))
    }

    /**
     * The chosen account comes back through the launcher callback registered above, not through
     * this method.
     */
    private fun loginWithGoogle() {
        val signInIntent = googleSignInClient.signInIntent
        launcher.launch(signInIntent)
    }
}
