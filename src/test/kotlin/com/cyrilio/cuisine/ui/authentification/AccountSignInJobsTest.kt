/*
 * Tests account sign-up, sign-out, email sign-in, password reset and Google sign-in by driving the
 * app's real activities under Robolectric. Each step reads the intent the previous activity
 * started from its shadow and builds the next activity from it, so a path must be followed screen
 * by screen in order. The tests share two kinds of state between steps: the login flags in
 * UserManager and the grocery items in the default Realm. The assertions check both, along with
 * the text each screen shows.
 */
package com.cyrilio.cuisine.ui.authentification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.settings.MyInformationActivity
import com.cyrilio.cuisine.ui.stores.StoresJobsTest.Companion.skipStartupScreens
import com.cyrilio.cuisine.utils.UserManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppRunner::class)
class AccountSignInJobsTest {
    /**
     * Application context, used to read string resources and passed to the data manager when an
     * item is created.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() = skipStartupScreens(context)

    @After
    fun tearDown() {
        // UserManager keeps this flag between tests, and only the Google test sets it, so it is
        // cleared here to keep a later test from starting with it set.
        UserManager.isSignedInWithGoogle = false
    }

    @Test
    fun createAnAccountWithThePantrySignOutThenSignInAgainAndTheDataComesBack() {
        Screen.launch()
        // One local item, Rice, that exists before any account is created, so the sign-up has
        // something of its own to carry up to the new account.
        GroceryItemDataManager.createGroceryItem(context, "", "Rice", FoodCategory.PANTRY, 0.0, RecipeUnit.UNKNOWN, 2, 0, 0)

        // My information → synchronize → a new account; the local data goes up to it
        val sync = openSync(startMain())
        // A well-formed email and a nine-character password, both of which pass the checks that
        // accountCreationChecksTheEmailThenThePassword shows refusing bad values.
        type(sync, "new@example.com", "secret123")
        sync.findViewById<View>(R.id.signupButton).performClick()
        // Lets the queued sign-up work finish before the login flag and the finishing state are
        // read.
        Screen.idle()
        assertTrue(UserManager.userIsLoggedIn)
        assertTrue(sync.isFinishing)
        // started asserts that MainActivity is the next intent sync launched, and builds it from
        // that intent.
        val main = started(sync, MainActivity::class.java)
        Screen.idle()
        assertEquals(listOf("Rice"), itemNames())
        // A non-empty firebaseId on the stored item is how the test tells that the local item was
        // uploaded to the account.
        assertTrue(Realm.getDefaultInstance().where(GroceryItem::class.java).findFirst()!!.firebaseId.isNotEmpty())

        // Sign out from the drawer header; the app restarts signed out, the data kept
        main.findViewById<NavigationView>(R.id.drawer_navigation_view).getHeaderView(0)
            .findViewById<View>(R.id.signOutButton).performClick()
        Screen.idle()
        assertFalse(UserManager.userIsLoggedIn)
        // Signing out starts MainActivity again, which the test reads from the shadow's queue of
        // started intents.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The local item survives the sign-out.
        assertEquals(listOf("Rice"), itemNames())

        // Sign in; a wrong password is refused, the right one brings the account's data back
        Realm.getDefaultInstance().executeTransaction { it.where(GroceryItem::class.java).findAll().deleteAllFromRealm() }
        // Because the local items were wiped just above, Rice can only reappear through the
        // account, which is what the final assertion proves.
        val login = openLogin(openSync(startMain()))
        type(login, "new@example.com", "wrong-password")
        login.findViewById<View>(R.id.loginButton).performClick()
        Screen.idle()
        // Screen.texts gathers the screen's visible text, so this passes once the login error is
        // shown anywhere on it.
        assertTrue(Screen.texts(login).contains(context.getString(R.string.loginError)))
        assertFalse(UserManager.userIsLoggedIn)
        // The same login screen is reused, which shows that a refused attempt leaves it open for
        // another try.
        type(login, "new@example.com", "secret123")
        login.findViewById<View>(R.id.loginButton).performClick()
        Screen.idle()
        started(login, MainActivity::class.java)
        Screen.idle()
        // After the sign-in and MainActivity's start, the account's item is back in the local
        // Realm.
        assertEquals(listOf("Rice"), itemNames())
    }

    @Test
    fun accountCreationChecksTheEmailThenThePassword() {
        val sync = openSync(startMain())
        val instructions = sync.findViewById<TextView>(R.id.passwordInstructionsTextView)
        type(sync, "new.example.com", "secret123")
        sync.findViewById<View>(R.id.signupButton).performClick()
        // Checked before any idle, so the email check has run by the time the click returns.
        assertEquals(context.getString(R.string.invalidEmail), instructions.text.toString())
        // The email is now valid and "short" has five characters, so the password check is the one
        // that fails, which shows the email is checked first.
        type(sync, "new@example.com", "short")
        sync.findViewById<View>(R.id.signupButton).performClick()
        assertEquals(context.getString(R.string.invalidPassword), instructions.text.toString())
        Screen.idle()
        // Neither refused attempt signs anyone in, even after queued work runs.
        assertFalse(UserManager.userIsLoggedIn)
    }

    @Test
    fun forgottenPasswordIsSentForAKnownEmailOnly() {
        Screen.launch()
        val login = openLogin(openSync(startMain()))
        login.findViewById<View>(R.id.forgotPasswordButton).performClick()
        // The reset screen is built from the intent the login screen started when its
        // forgot-password button was tapped.
        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val email = activity.findViewById<EditText>(R.id.emailEditText)
        val error = context.getString(R.string.forgotPasswordError)
        // An empty address and an unregistered one both get the error. The dialog is dismissed on
        // each pass so the next pass starts with no dialog open.
        for (unknown in listOf("", "nobody@example.com")) {
            email.setText(unknown)
            activity.findViewById<View>(R.id.forgotPasswordButton).performClick()
            Screen.idle()
            assertTrue(Screen.texts(activity).contains(error))
            ShadowDialog.getLatestDialog().dismiss()
        }
        // The account is registered directly through FirebaseAuth, which also signs it in, so
        // logout returns the app to a signed-out state before the reset is requested.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("known@example.com", "secret123")
        UserManager.logout()
        Screen.idle()
        email.setText("known@example.com")
        activity.findViewById<View>(R.id.forgotPasswordButton).performClick()
        Screen.idle()
        // For a known address the reset screen closes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun googleSignInNeedsAnAccountInTheAnswer() {
        val login = openLogin(openSync(startMain()))
        // An answer with no account: the code only logs it, the screen stays signed out
        login.findViewById<View>(R.id.googleSigninButton).performClick()
        // The started sign-in intent is answered with RESULT_OK and an empty intent, so the result
        // carries no account.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivity, Activity.RESULT_OK, Intent())
        Screen.idle()
        assertFalse(UserManager.userIsLoggedIn)
        // No next activity was started, so the login screen stays put.
        assertNull(shadowOf(login).nextStartedActivity)

        // The sign-in service answers with an account: signed in with Google, back to the main screen
        login.findViewById<View>(R.id.googleSigninButton).performClick()
        // A signed-in Google account built through the library's own factory, with an id and an
        // email and the other fields left empty.
        val account = GoogleSignInAccount.zaa("g-42", "g-42", "ann@example.com", null, null, null, null, 4_000_000_000L, "g-42", emptySet<Scope>())
        // The success status and the account travel as extras of the result intent, in the form
        // the sign-in result is read back from.
        val answer = Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account)
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivity, Activity.RESULT_OK, answer)
        Screen.idle()
        // A Google answer sets both the general login flag and the Google flag, which tearDown
        // clears again.
        assertTrue(UserManager.userIsLoggedIn && UserManager.isSignedInWithGoogle)
        started(login, MainActivity::class.java)
    }

    /**
     * setup takes the activity through its whole start lifecycle, and the idle lets posted work
     * run before the caller touches its views.
     */
    private fun startMain(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { Screen.idle() }

    /**
     * Follows drawer → My information → synchronize, building each screen from the intent the
     * previous one started. Reading nextStartedActivity removes that intent from the shadow's
     * queue, so each one is consumed once.
     */
    private fun openSync(main: Activity): Activity {
        main.findViewById<NavigationView>(R.id.drawer_navigation_view).menu.performIdentifierAction(R.id.nav_my_information, 0)
        val info = Robolectric.buildActivity(MyInformationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        info.findViewById<View>(R.id.synchronizeAccountButton).performClick()
        return Robolectric.buildActivity(SyncDataActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
    }

    /**
     * The sync screen's login button leads to LoginActivity, built here from that started intent.
     */
    private fun openLogin(sync: Activity): Activity {
        sync.findViewById<View>(R.id.loginButton).performClick()
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(sync).nextStartedActivity).setup().get()
    }

    /**
     * Sign-up and login screens share the same field ids, so one helper fills either.
     */
    private fun type(activity: Activity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.emailEditText).setText(email)
        activity.findViewById<EditText>(R.id.passwordEditText).setText(password)
    }

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        // Fails the test if the next started intent targets another class, and the !! fails if
        // that intent names no component.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Product names of every stored grocery item, in the order the query returns them, whether or
     * not they are on the list.
     */
    private fun itemNames() = Realm.getDefaultInstance().where(GroceryItem::class.java).findAll().map { it.productName }
}
