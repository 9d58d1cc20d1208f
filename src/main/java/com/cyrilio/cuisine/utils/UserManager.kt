/*
 * Tracks the signed-in user's subscription tier and account state, and wraps Firebase
 * Authentication calls for sign-in, sign-up, password reset, credential changes, account deletion
 * and logout. Tier checks read the in-memory subscriptionType, which gates the feature flags and
 * decides whether stored free-tier usage counts are reported. Each auth method starts an
 * asynchronous Firebase task and reports SUCCESS or FAILURE through the caller's completion
 * listener. Failures are logged, and every operation except the two sign-in methods also sends
 * them to Crashlytics. On first access the object registers an auth-state listener that routes
 * back to MainActivity on sign-out once the app has finished launching.
 */
package com.cyrilio.cuisine.utils

import android.app.Activity
import android.content.Intent
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.cyrilio.cuisine.CuisineApplication
import com.cyrilio.cuisine.ui.MainActivity
import java.util.Date
import timber.log.Timber

object UserManager {

    /**
     * Only an exact PRO match counts, since EXPERT is checked separately; tier-wide checks below
     * therefore combine both functions.
     */
    fun isProUser() : Boolean {
        return this.subscriptionType == SubscriptionType.PRO
    }

    fun isExpertUser() : Boolean {
        return this.subscriptionType == SubscriptionType.EXPERT
    }

    /**
     * For a PRO or EXPERT user the getter reports 0 whatever is stored; otherwise it reads the
     * persisted free-tier count. The setter stores the value for every tier, so a paid user's
     * writes are kept but not read back until the tier changes.
     */
    var numberOfBarcodeScans: Int
        get() = if ( !(this.isProUser() || this.isExpertUser())) UserPreferencesManager.Subscriptions.getBarcodeScans(CuisineApplication.applicationContext()) else 0
        set(value) {
            UserPreferencesManager.Subscriptions.setBarcodeScans(value, CuisineApplication.applicationContext())
        }

    /**
     * Same rule as numberOfBarcodeScans: paid tiers read 0, and free users read the stored search
     * count.
     */
    var numberOfRecipeSearches: Int
        get() = if ( !(this.isProUser() || this.isExpertUser())) UserPreferencesManager.Subscriptions.getRecipeSearches(CuisineApplication.applicationContext()) else 0
        set(value) {
            UserPreferencesManager.Subscriptions.setRecipeSearches(value, CuisineApplication.applicationContext())
        }

    val hasAccessToCoupons: Boolean
        get() = this.isProUser() || this.isExpertUser()

    val hasAccessToAllergiesInfo: Boolean
        get() = this.isProUser() || this.isExpertUser()

    val canImportRecipesFromCompetitors: Boolean
        get() = this.isProUser() || this.isExpertUser()

    /**
     * Menu access is EXPERT only; PRO gets coupons, allergy info and imports but not this.
     */
    val hasAccessToMenu: Boolean
        get() = this.isExpertUser()

    /*FirebaseAuth Handling*/
    private var auth = Firebase.auth
    /**
     * These two fields must stay above the init block, because object initializers run in order
     * and the listener below uses auth.
     */
    private var firebaseAnalytics = Firebase.analytics

    /**
     * The listener is added once, when the object is first accessed. Because each callback clears
     * appIsLaunching at its end, a null user is ignored only in a callback that runs while that
     * flag is still true; later sign-outs, such as from logout(), go to MainActivity.
     */
    init {
        // Send the user back to the main screen when signed out, except while the app is starting
        auth.addAuthStateListener { state ->
            if (state.currentUser == null && !CuisineAppState.appIsLaunching)
            {
                val context = CuisineApplication.applicationContext()
                val intent = Intent(context, MainActivity::class.java)
                // Starting from the application context needs NEW_TASK, and CLEAR_TASK with it
                // discards the existing back stack, so MainActivity becomes the only screen and
                // signed-in screens can't be reached with Back.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TOP).or(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }

            CuisineAppState.appIsLaunching = false
        }
    }

    val userIsLoggedIn: Boolean
        get() = auth.currentUser != null

    fun getCurrentUserID(): String? {
        return auth.currentUser?.uid
    }

    fun getCurrentUserEmail() : String? {
        return auth.currentUser?.email
    }

    /**
     * Only isSignedInWithGoogle is written in this object; the subscription fields start at NONE
     * or null each time the process starts and are read by the tier checks above.
     */
    var subscriptionDuration: SubscriptionDuration = SubscriptionDuration.NONE
    var subscriptionType: SubscriptionType = SubscriptionType.NONE
    var isSignedInWithGoogle = false
    var proSubscriptionExpirationDate: Date? = null

    /**
     * The completion listener is scoped to the activity, so it is removed if the activity stops
     * and the callback may never fire. The listener is invoked before isSignedInWithGoogle is
     * updated, so code inside it still sees the previous value.
     */
    fun signInWithEmailAndPassword(activity: Activity, email: String, password: String, completionListener: (AuthenticationState) -> Unit) {
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    Timber.i("SUCCESS - Signed in user with email $email")

                    firebaseAnalytics.logEvent("login", null)

                    completionListener.invoke(AuthenticationState.SUCCESS)
                    isSignedInWithGoogle = false
                } else {
                    Timber.e("FAILURE - Failed to sign in user with email $email - error ${ task.exception?.localizedMessage }")
                    completionListener.invoke(AuthenticationState.FAILURE)
                }
            }
    }

    fun signInWithGoogle(activity: Activity, token: String, completionListener: (AuthenticationState) -> Unit) {
        // The token is passed as the Google ID token, with no access token.
        val credential = GoogleAuthProvider.getCredential(token, null)
        auth.signInWithCredential(credential)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    Timber.i("SUCCESS - Signed in user with Google")

                    firebaseAnalytics.logEvent("login", null)

                    completionListener.invoke(AuthenticationState.SUCCESS)
                    isSignedInWithGoogle = true
                } else {
                    Timber.e("FAILURE - Failed to sign in user with eGoogle - error ${ task.exception?.localizedMessage }")
                    completionListener.invoke(AuthenticationState.FAILURE)
                }
            }
    }

    /**
     * Success means the reset email was sent; the password itself changes only when the user
     * follows that email.
     */
    fun resetPassword(activity: Activity, email: String, completionListener: (AuthenticationState) -> Unit) {
        auth.sendPasswordResetEmail(email)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    Timber.i("Successfully reset password for user with email $email")
                    completionListener.invoke(AuthenticationState.SUCCESS)
                } else {
                    task.exception?.let {
                        Timber.e("Error changing password for user with email $email - error ${ it.localizedMessage }")
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
                    completionListener.invoke(AuthenticationState.FAILURE)
                }
            }
    }

    /**
     * On success Firebase also signs the new user in, so this logs the same login event as the
     * sign-in methods; isSignedInWithGoogle is left unchanged.
     */
    fun createUser(activity: Activity, email: String, password: String, completionListener: (AuthenticationState) -> Unit) {
        auth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    Timber.i("SUCCESS - Created user with email $email")

                    firebaseAnalytics.logEvent("login", null)

                    completionListener.invoke(AuthenticationState.SUCCESS)
                } else {
                    task.exception?.let { e ->
                        Timber.e("FAILURE - Failed to create user with email $email - error ${ e.localizedMessage }")
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                    completionListener.invoke(AuthenticationState.FAILURE)
                }
            }
    }

    /**
     * With no current user the call does nothing and completionListener is never invoked, so a
     * caller waiting on it gets no answer. changeEmail and deleteAccount behave the same way.
     */
    fun changePassword(activity: Activity, newPassword: String, completionListener: (AuthenticationState) -> Unit) {
        auth.currentUser?.let { user ->
            user.updatePassword(newPassword).addOnCompleteListener(activity) { task ->
                if(task.isSuccessful) {
                    Timber.i("SUCCESS - Updated password")
                    completionListener.invoke(AuthenticationState.SUCCESS)
                } else {
                    task.exception?.let { exception ->
                        Timber.e("FAILURE - Failed to update password - error ${ exception.localizedMessage }")
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                    completionListener.invoke(AuthenticationState.FAILURE)
                }
            }
        }
    }

    fun changeEmail(activity: Activity, newEmail: String, completionListener: (AuthenticationState) -> Unit) {
        auth.currentUser?.let { user ->
            user.updateEmail(newEmail).addOnCompleteListener(activity) { task ->
                if(task.isSuccessful) {
                    Timber.i("SUCCESS - Updated email")
                    completionListener.invoke(AuthenticationState.SUCCESS)
                } else {
                    task.exception?.let { exception ->
                        Timber.e("FAILURE - Failed to update email - error ${exception.localizedMessage}")
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                    completionListener.invoke(AuthenticationState.FAILURE)
                }
            }
        }
    }

    /**
     * Unlike the other operations, the listener is not tied to an activity, so it runs even if the
     * calling screen has stopped.
     */
    fun deleteAccount(completionListener: (AuthenticationState) -> Unit) {
        auth.currentUser?.let { user ->
            user.delete().addOnCompleteListener{
                    task ->
                if (task.isSuccessful) {
                    Timber.i("SUCCESS - Successfully deleted account for user")
                    completionListener.invoke(AuthenticationState.SUCCESS)
                } else {
                    task.exception?.let { e ->
                        Timber.e("Error deleting account for user - error ${ e.localizedMessage }")
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                    completionListener.invoke(AuthenticationState.FAILURE)
                }
            }
        }
    }

    /**
     * signOut fires the auth-state listener registered in init, which, once launch is over, sends
     * the user to MainActivity.
     */
    fun logout() {
        Timber.i("User logout")
        this.isSignedInWithGoogle = false
        auth.signOut()
    }
}
