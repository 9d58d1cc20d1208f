/*
 * Exercises the account screens opened from the drawer's information item, with Firebase Auth and
 * the Purchases billing library running without any store. setUp skips the startup screens and
 * launches the main activity, which openMyInformation uses to open the information screen from the
 * drawer. tearDown resets the subscription fields of UserManager that the tests set by hand, so
 * one test's plan does not carry into the next. signUp creates the account with the password
 * "secret123", which the email and delete tests later sign in with. settle gives the billing
 * library time to answer before the test reads its effects.
 */
package com.cyrilio.cuisine.ui.settings

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.stores.StoresJobsTest.Companion.skipStartupScreens
import com.cyrilio.cuisine.utils.SubscriptionDuration
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.LogHandler
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import java.util.Collections
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppRunner::class)
class AccountJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Set in setUp before every test, and the drawer of this activity starts each information
     * screen.
     */
    private lateinit var main: Activity

    @Before
    fun setUp() {
        // The shared helper from the stores tests marks the startup screens as seen, so the launch
        // lands on the main screen.
        skipStartupScreens(context)
        main = Screen.launch().get()
    }

    @After
    fun tearDown() {
        // These fields hold state beyond a single test, so each is returned to its signed-out,
        // free value.
        UserManager.subscriptionType = SubscriptionType.NONE
        UserManager.subscriptionDuration = SubscriptionDuration.NONE
        UserManager.proSubscriptionExpirationDate = null
    }

    @Test
    fun myInformationShowsTheRowsAndThePlanOfEachState() {
        // Signed out, only the sync row shows and the cancel button is disabled.
        val signedOut = openMyInformation()
        assertEquals(listOf(true, false, false, false), shown(signedOut, R.id.syncDataLayout, R.id.changePasswordLayout, R.id.userEmailLayout, R.id.deleteAccountLayout))
        assertEquals("Current subscription: None", text(signedOut, R.id.abonnementTextView))
        assertFalse(signedOut.findViewById<View>(R.id.cancelSubscriptionButton).isEnabled)

        signUp("marie@example.com")
        UserManager.subscriptionType = SubscriptionType.EXPERT
        UserManager.subscriptionDuration = SubscriptionDuration.MONTHLY
        // An expiry is set so the expiry row is filled; only its "Expires on " prefix is checked.
        UserManager.proSubscriptionExpirationDate = Date(1_800_000_000_000)
        val paid = openMyInformation()
        // Signed in with a paid plan, the visibility flips: sync hides, and the password, email
        // and delete rows show.
        assertEquals(listOf(false, true, true, true), shown(paid, R.id.syncDataLayout, R.id.changePasswordLayout, R.id.userEmailLayout, R.id.deleteAccountLayout))
        assertEquals("marie@example.com", text(paid, R.id.emailTextView))
        // The plan text combines the type and the duration, as in "Expert (monthly)".
        assertEquals("Current subscription: Expert (monthly)", text(paid, R.id.abonnementTextView))
        assertTrue(text(paid, R.id.expiryDateTextView).startsWith("Expires on "))
        paid.findViewById<View>(R.id.cancelSubscriptionButton).performClick()
        Screen.idle()
        // With a paid plan the cancel button is enabled and shows the cancellation text.
        assertTrue(Screen.texts(paid).contains(context.getString(R.string.cancelSubscriptionText)))
    }

    @Test
    fun changePasswordNeedsAMatchingConfirmationThenSignsOut() {
        signUp("marie@example.com")
        val info = openMyInformation()
        info.findViewById<View>(R.id.changePasswordButton).performClick()
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        change.findViewById<EditText>(R.id.newPasswordEditText).setText("newsecret1")
        change.findViewById<EditText>(R.id.confirmPasswordEditText).setText("newsecret2")
        change.findViewById<View>(R.id.changePasswordButton).performClick()
        // A mismatch is reported in the instructions text without a dialog, so no idle is needed
        // before reading it.
        assertEquals(context.getString(R.string.motsDePassePasIdentiques), text(change, R.id.instructionsTextView))
        change.findViewById<EditText>(R.id.confirmPasswordEditText).setText("newsecret1")
        change.findViewById<View>(R.id.changePasswordButton).performClick()
        Screen.idle()
        // The dialog's OK completes the change; afterwards the user is signed out and only the new
        // password signs in.
        Screen.clickText(change, context.getString(R.string.ok))
        assertFalse(UserManager.userIsLoggedIn)
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("marie@example.com", "newsecret1").isSuccessful)
    }

    @Test
    fun changeEmailNeedsAMatchingConfirmationThenSignsOut() {
        signUp("marie@example.com")
        val info = openMyInformation()
        info.findViewById<View>(R.id.changeEmailButton).performClick()
        val change = Robolectric.buildActivity(ChangeEmailActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        change.findViewById<EditText>(R.id.newEmailEditText).setText("marie@example.org")
        // Here a mismatch is reported in a dialog, and its OK must be tapped before the corrected
        // confirmation is submitted.
        change.findViewById<EditText>(R.id.confirmEmailEditText).setText("marie@example.net")
        change.findViewById<View>(R.id.changeEmailButton).performClick()
        Screen.idle()
        assertTrue(Screen.texts(change).contains(context.getString(R.string.courrielsPasIdentiques)))
        Screen.clickText(change, context.getString(R.string.ok))
        change.findViewById<EditText>(R.id.confirmEmailEditText).setText("marie@example.org")
        change.findViewById<View>(R.id.changeEmailButton).performClick()
        Screen.idle()
        Screen.clickText(change, context.getString(R.string.ok))
        assertFalse(UserManager.userIsLoggedIn)
        // The new address signs in with the password from signUp, which the change leaves
        // unchanged.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("marie@example.org", "secret123").isSuccessful)
    }

    @Test
    fun deleteAccountOnlyAfterTypingDelete() {
        signUp("marie@example.com")
        val info = openMyInformation()
        info.findViewById<View>(R.id.deleteAccountButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val word = dialog.findViewById<EditText>(R.id.genericEditText)!!
        word.setText("delete")
        // The positive button stays disabled for lowercase "delete" and is enabled by "SUPPRIMER",
        // so the typed word is compared case-sensitively.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        word.setText("SUPPRIMER")
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        word.setText("DELETE")
        // Typing "DELETE" and confirming deletes the account.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertFalse(UserManager.userIsLoggedIn)
        // After deletion the main activity is restarted and the old credentials no longer sign in.
        assertEquals(MainActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("marie@example.com", "secret123").isSuccessful)
    }

    @Test
    fun buyingOrRestoringWithNoStoreLeavesTheAppFree() {
        val info = openMyInformation()
        info.findViewById<View>(R.id.purchaseModifySubscriptionButton).performClick()
        val purchase = Robolectric.buildActivity(PurchaseSubscriptionActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        settle()
        // Tabs 0 and 1 each get a monthly and an annual tap, with a settle after each tab so the
        // billing library can answer.
        for (tab in 0..1) {
            purchase.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
            purchase.findViewById<View>(R.id.monthlyButton).performClick()
            purchase.findViewById<View>(R.id.annualButton).performClick()
            settle()
        }
        // With no store, no purchase completes, so the purchase screen stays open.
        assertFalse(purchase.isFinishing)
        info.findViewById<View>(R.id.restoreSubscriptionButton).performClick()
        settle()
        // Restoring with no store leaves the plan at NONE, and the information screen still shows
        // None.
        assertEquals(SubscriptionType.NONE, UserManager.subscriptionType)
        assertEquals("Current subscription: None", text(info, R.id.abonnementTextView))
    }

    @Test
    fun theBiometrySwitchIsStored() {
        signUp("marie@example.com")
        // One click turns the switch on; the value is stored in preferences, and a newly opened
        // screen shows it checked.
        openMyInformation().findViewById<SwitchCompat>(R.id.biometrySwitch).performClick()
        assertTrue(UserPreferencesManager.Biometrics.getBiometricsDisplayed(context))
        assertTrue(openMyInformation().findViewById<SwitchCompat>(R.id.biometrySwitch).isChecked)
    }

    @Test
    fun eachLaunchChecksTheSubscriptionWithTheSignedInUsersIdAndStaysFreeWithNoStore() {
        // The list is synchronized because the billing library may log from its own threads.
        val logs = Collections.synchronizedList(ArrayList<String>())
        // The library's log level and handler are global, so they are saved here and restored in
        // finally whether or not an assertion fails.
        val (level, handler) = Purchases.logLevel to Purchases.logHandler
        Purchases.logLevel = LogLevel.DEBUG
        Purchases.logHandler = object : LogHandler {
            override fun v(tag: String, msg: String) { logs.add(msg) }
            override fun d(tag: String, msg: String) { logs.add(msg) }
            override fun i(tag: String, msg: String) { logs.add(msg) }
            override fun w(tag: String, msg: String) { logs.add(msg) }
            override fun e(tag: String, msg: String, throwable: Throwable?) { logs.add(msg) }
        }
        try {
            Screen.launch()
            settle()
            // A launch while signed out must not log in to the billing library.
            assertFalse(logs.any { it.contains("Logging in from ") })

            signUp("marie@example.com")
            Screen.launch()
            settle()
            // Once signed up, the next launch logs a login that ends with "-> " followed by the
            // current user's ID; the whole log is the failure message.
            assertTrue(logs.toString(), logs.any { it.contains("Logging in from ") && it.endsWith("-> ${UserManager.getCurrentUserID()}") })
            assertEquals(SubscriptionType.NONE, UserManager.subscriptionType)
        } finally {
            Purchases.logLevel = level
            Purchases.logHandler = handler
        }
    }

    private fun signUp(email: String) {
        // Only the idle below lets the sign-up task finish before the caller goes on.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123")
        Screen.idle()
    }

    private fun openMyInformation(): Activity {
        main.findViewById<NavigationView>(R.id.drawer_navigation_view).menu.performIdentifierAction(R.id.nav_my_information, 0)
        // The information screen is built from the intent the drawer item started.
        return Robolectric.buildActivity(MyInformationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Lets the billing library answer (it has no store or network here). */
    private fun settle() = repeat(20) { Thread.sleep(50); Screen.idle() }

    /**
     * Returns one flag per id, in argument order, true only for VISIBLE, so GONE and INVISIBLE
     * both read as false.
     */
    private fun shown(activity: Activity, vararg ids: Int) = ids.map { activity.findViewById<View>(it).visibility == View.VISIBLE }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
}
