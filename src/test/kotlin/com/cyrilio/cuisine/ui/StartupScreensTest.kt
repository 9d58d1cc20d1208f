/*
 * Drives the start-up sequence over several launches inside one test: the cookie consent dialog,
 * then the welcome screen, the upsell and what's new, each once, plus the consent switch in the
 * drawer, the one-time guided tours and the single what's-new screen. Activities the app starts
 * are not run by themselves; the tests read their intents from the shadow application's queue and
 * build them with Robolectric to drive them. relaunch empties that queue first, so each check sees
 * only what the latest launch started. UserManager.subscriptionType is static, so freeUser resets
 * it after every test.
 */
package com.cyrilio.cuisine.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.ui.settings.CookiesConsentActivity
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.ui.shared.WelcomeActivity
import com.cyrilio.cuisine.ui.shared.WhatsNewActivity
import com.cyrilio.cuisine.ui.shared.WhatsNewSingleActivity
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import smartdevelop.ir.eram.showcaseviewlib.GuideView

/** The start-up screens, one a launch, each once; the one-time guided tours. */
@RunWith(AppRunner::class)
class StartupScreensTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun freeUser() {
        UserManager.subscriptionType = SubscriptionType.NONE
    }

    /** The next activity the app asked the system to start, null when none. */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Each read of nextStartedActivity removes one intent from the queue, so the loop needs no
     * body and stops once the queue is empty.
     */
    private fun clearStarted() {
        while (nextStarted() != null) Unit
    }

    private fun relaunch(): Activity {
        clearStarted()
        return Screen.launch().get()
    }

    @Test
    fun firstLaunchConsentRejectedThenWelcomeThenUpsellThenWhatsNewEachOnce() {
        // Consent is asked in a dialog on the main screen (its acceptAllButton is listed by
        // Screen.describe), not in a separate activity, so no intent is queued.
        val first = relaunch()
        assertTrue(Screen.describe(first).any { it.startsWith("acceptAllButton") })
        assertNull(nextStarted())
        Screen.clickText(first, first.getString(R.string.lbl_reject_all))
        // Rejecting closes the dialog and leaves both the stored consent and Crashlytics
        // collection off.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(UserPreferencesManager.CookiesConsent.getCookiesConsentAccepted(app))
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        // Second launch: the welcome screen; Continue leads a free user to the upsell once.
        val second = relaunch()
        // Consent was answered on the first launch, so its dialog does not come back.
        assertFalse(Screen.describe(second).any { it.startsWith("acceptAllButton") })
        val welcomeIntent = nextStarted()!!
        assertEquals(WelcomeActivity::class.java.name, welcomeIntent.component!!.className)
        // Building from the captured intent gives the activity the same intent the app started it
        // with.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, welcomeIntent).setup().get()
        welcome.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(welcome.isFinishing)
        assertEquals(PurchaseSubscriptionActivity::class.java.name, nextStarted()!!.component!!.className)

        // Third launch: what's new; its Continue no longer shows the upsell.
        val whatsNewIntent = relaunch().let { nextStarted()!! }
        assertEquals(WhatsNewActivity::class.java.name, whatsNewIntent.component!!.className)
        val whatsNew = Robolectric.buildActivity(WhatsNewActivity::class.java, whatsNewIntent).setup().get()
        whatsNew.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(whatsNew.isFinishing)
        // The upsell was already shown via the welcome screen, so this Continue only finishes the
        // activity.
        assertNull(nextStarted())

        // Fourth launch: nothing more.
        relaunch()
        assertNull(nextStarted())
    }

    @Test
    fun consentAcceptedEnablesCollectionAndTheDrawerSwitchTurnsItOff() {
        val activity = relaunch()
        Screen.clickText(activity, activity.getString(R.string.lbl_accept_all))
        assertTrue(UserPreferencesManager.CookiesConsent.getCookiesConsentAccepted(app))
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        // performIdentifierAction selects the drawer item directly, without opening the drawer.
        activity.findViewById<NavigationView>(R.id.drawer_navigation_view).menu.performIdentifierAction(R.id.nav_cookies_consent, 0)
        val intent = nextStarted()!!
        assertEquals(CookiesConsentActivity::class.java.name, intent.component!!.className)
        val consent = Robolectric.buildActivity(CookiesConsentActivity::class.java, intent).setup().get()
        val switch = consent.findViewById<SwitchMaterial>(R.id.cookiesConsentSwitch)
        // The switch starts from the stored consent, accepted just above.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(UserPreferencesManager.CookiesConsent.getCookiesConsentAccepted(app))
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
    }

    @Test
    fun startupUpsellOnceForFreeUsersAndNeverForPaidOnes() {
        // The earlier start-up screens are marked as seen, so only the upsell decision is left.
        UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, app)
        UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, app)
        UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, app)

        // Trace: EXPERT launches with nothing started; the later NONE launch still gets the
        // upsell, so the paid launch did not mark it as shown; the third launch starts nothing.
        UserManager.subscriptionType = SubscriptionType.EXPERT
        relaunch()
        assertNull(nextStarted())

        UserManager.subscriptionType = SubscriptionType.NONE
        relaunch()
        assertEquals(PurchaseSubscriptionActivity::class.java.name, nextStarted()!!.component!!.className)
        relaunch()
        assertNull(nextStarted())
    }

    @Test
    fun welcomeContinueForAPaidUserOnlyCloses() {
        // A paid user's Continue finishes the welcome screen, starts nothing and leaves the upsell
        // flag unset.
        UserManager.subscriptionType = SubscriptionType.PRO
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(welcome.isFinishing)
        assertNull(nextStarted())
        assertFalse(UserPreferencesManager.Upsell.getUpsellAtStartupScreenDisplayed(app))
    }

    /**
     * Every GuideView among the views Screen.visible yields under the window's decor view.
     */
    private fun guides(activity: Activity): List<GuideView> =
        Screen.visible(activity.window.decorView).filterIsInstance<GuideView>().toList()

    /**
     * A down and an up event at the same time and point act as one tap; idling afterwards lets a
     * tour chained to the dismissed one appear.
     */
    private fun tap(view: View) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        Screen.idle()
    }

    @Test
    fun guidedToursShowOnceThenNotAgain() {
        // With all four start-up screens seen, the launch goes straight to the tabs, where the
        // tours run.
        UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, app)
        UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, app)
        UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, app)
        UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, app)

        val activity = relaunch()
        val texts = Screen.texts(activity)
        assertTrue(texts.contains(activity.getString(R.string.menuShowcaseTitle)))
        assertTrue(texts.contains(activity.getString(R.string.stockShowcaseTitle)))
        // Dismissing the pantry tabs tour chains the "+" button tour.
        val stockTitle = activity.getString(R.string.stockShowcaseTitle)
        // The menu and stock tours are on screen together, so the stock one is picked by its title
        // text.
        val pantryTour = guides(activity).first { guide -> Screen.visible(guide).any { (it as? TextView)?.text?.toString() == stockTitle } }
        tap(pantryTour)
        assertTrue(Screen.texts(activity).contains(activity.getString(R.string.newItemShowcaseTitle)))
        // Each remaining tour, including the chained "+" one, is dismissed by a tap, leaving none.
        guides(activity).forEach { tap(it) }
        assertTrue(guides(activity).isEmpty())

        // Tours already dismissed are not shown again on a later launch.
        val again = relaunch()
        assertTrue(guides(again).isEmpty())
    }

    @Test
    fun whatsNewSingleOpensWhenItsClassIsStartedAndContinueCloses() {
        // The activity is started from an explicit intent naming its class, as the app would start
        // it.
        val activity = Robolectric.buildActivity(WhatsNewSingleActivity::class.java, Intent(app, WhatsNewSingleActivity::class.java)).setup().get()
        val text = activity.findViewById<TextView>(R.id.whatNewSingleTextView).text.toString()
        // The text begins with the title and includes the third item, so the item texts are joined
        // into one view.
        assertTrue(text.startsWith(activity.getString(R.string.whatsNewSingleTitle)))
        assertTrue(text.contains(activity.getString(R.string.whatsNewSingle3)))
        activity.findViewById<View>(R.id.continueButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
