/*
 * Signs the user in by email and password or by Google, then opens MainActivity. Both paths show a
 * progress dialog and pass credentials to UserManager, whose callback reports an
 * AuthenticationState: SUCCESS calls goToNextActivity, and FAILURE dismisses the dialog and shows
 * the login error. The Google path first launches the sign-in intent from googleSignInClient,
 * which is built in onCreate. The launcher then reads the account from the result and calls
 * UserManager.signInWithGoogle with its ID token. A separate button opens ForgotPasswordActivity.
 */
package com.cyrilio.cuisine.ui.authentification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivityLoginBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.utils.AuthenticationState
import com.cyrilio.cuisine.utils.UserManager
import timber.log.Timber

class LoginActivity : CuisineAppCompatActivity()
{
    private lateinit var binding: ActivityLoginBinding
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Registered as a property initializer so it exists before the activity reaches STARTED, which
     * the Activity Result API requires; launching it from loginWithGoogle delivers the Google
     * sign-in result to this callback.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    // getResult throws ApiException when sign-in failed. The catch below logs it
                    // and shows an error message.
                    val account = task.getResult(ApiException::class.java)!!
                    val progressDialog = createProgressDialog()
                    progressDialog.show()
                    // The dialog is shown only after the account was read, so it stays hidden
                    // while the Google screen is up; the account's ID token is what UserManager
                    // receives.
                    UserManager.signInWithGoogle(this, account.idToken!!) { state ->
                        when(state)
                        {
                            AuthenticationState.SUCCESS -> goToNextActivity()
                            AuthenticationState.FAILURE -> {
                                progressDialog.dismiss()
                                showError(getString(R.string.error), getString(R.string.loginError))
                            }
                            else -> {}
                        }
                    }
                } catch (e: ApiException) {
                    Timber.d("Error authenticating with Google")
                    showError(getString(R.string.error), getString(R.string.loginError))
                }
            } else {
                // A result other than RESULT_OK, such as the user backing out of the Google
                // screen, is only logged, with no message shown.
                Timber.d("Error authenticating with Google")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // requestIdToken makes the returned account carry the ID token that the launcher callback
        // hands to UserManager; requestEmail adds the email address to the requested data.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_auth0_token))
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.loginButton.setOnClickListener {
            loginWithEmailAndPassword()
        }

        binding.googleSigninButton.setOnClickListener {
            loginWithGoogle()
        }

        // Pressing Done on the keyboard in the password field runs the same login as the button;
        // returning true consumes the action, and returning false leaves other actions to the
        // default handling.
        binding.passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginWithEmailAndPassword()
                true
            } else {
                false
            }
        }

        binding.forgotPasswordButton.setOnClickListener {
            val forgotPasswordIntent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(forgotPasswordIntent)
        }
    }

    private fun loginWithEmailAndPassword() {
        val emailEditable = binding.emailEditText.text
        val passwordEditable = binding.passwordEditText.text
        // Both fields must be non-empty, otherwise the same loginError message as a rejected
        // sign-in is shown and UserManager is not called.
        if (!emailEditable.isNullOrEmpty() && !passwordEditable.isNullOrEmpty()) {
            val progressDialog = createProgressDialog()
            progressDialog.show()

            UserManager.signInWithEmailAndPassword(this, emailEditable.toString(), passwordEditable.toString()) { authenticationState ->
                when(authenticationState)
                {
                    AuthenticationState.SUCCESS -> goToNextActivity()
                    AuthenticationState.FAILURE -> {
                        progressDialog.dismiss()
                        showError(getString(R.string.error), getString(R.string.loginError))
                    }
                    else -> {}
                }
            }
        } else {
            showError(getString(R.string.error), getString(R.string.loginError))
        }
    }

    private fun loginWithGoogle() {
        val signInIntent = googleSignInClient.signInIntent
        launcher.launch(signInIntent)
    }

    /**
     * finish removes LoginActivity so that Back from MainActivity does not return to the login
     * screen.
     */
    fun goToNextActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
