/*
 * Opens the stores screen from MainActivity's drawer and checks a postal code search, the
 * favourite switches, a failed search, an invalid code and the locales that offer the entry.
 * FakeInternet answers requests from a map of paths to JSON bodies, and store rows are read back
 * from both the RecyclerView and the default Realm. The search answers off the main thread, so
 * waitUntil keeps idling the main looper until a condition holds or fifteen seconds pass.
 */
package com.cyrilio.cuisine.ui.stores

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.FakeInternet
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.Store
import com.cyrilio.cuisine.json
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import io.realm.Realm
import java.time.Duration
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The en-rCA qualifier gives English Canadian resources; setup also sets the default Locale to
 * Canada, which matches locale=en-CA in FLYERS_PATH.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "en-rCA")
class StoresJobsTest {
    /**
     * Read when the test instance is created, before setup changes it, and restored after each
     * test.
     */
    private val defaultLocale = Locale.getDefault()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun skipStartScreens() {
        Locale.setDefault(Locale.CANADA)
        skipStartupScreens(context)
    }

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun myStoresFromTheDrawerListsTheGroceryStoresNearAPostalCodeWithFavouriteSwitches() {
        // Only the flyer path is mapped; use closes the fake server when the block ends.
        FakeInternet(mapOf(FLYERS_PATH to json(FLYERS))).start().use {
            val stores = openMyStores(Screen.launch().get())
            // The code is typed with a space, while FLYERS_PATH has H2X1Y4, so the search must
            // send the code without its space to get an answer.
            stores.findViewById<EditText>(R.id.postalCodeEditText).setText("H2X 1Y4")
            stores.findViewById<View>(R.id.searchButton).performClick()
            waitUntil { storeNames(stores).isNotEmpty() }

            // Groceries and the whitelisted Costco; "IGA Quebec" shown as IGA; the ignored Flipp
            // deals and the hardware store left out; Dollarama added in Canada
            assertEquals(listOf("Costco", "Dollarama", "IGA", "Metro"), storeNames(stores))
            // Every store the search finds starts as a favourite.
            assertEquals(listOf(true, true, true, true), switches(stores).map { it.isChecked })

            // Index 3 is the last row, the store read back by name just below; the switch must
            // clear that store's favourite flag in Realm.
            switches(stores)[3].performClick()
            assertFalse(storeNamed("Metro")!!.isFavorite)
            // Deselect all must clear every switch; select all is then checked through Realm,
            // which must hold four favourites.
            stores.findViewById<View>(R.id.deselectAllButton).performClick()
            Screen.idle()
            assertEquals(listOf(false, false, false, false), switches(stores).map { it.isChecked })
            stores.findViewById<View>(R.id.selectAllButton).performClick()
            Screen.idle()
            assertEquals(4, Realm.getDefaultInstance().where(Store::class.java).equalTo("isFavorite", true).findAll().size)

            // Back later: the postal code is kept and the stored list shows without a request
            val again = Robolectric.buildActivity(StoresActivity::class.java).setup().get()
            Screen.idle()
            assertEquals("H2X 1Y4", again.findViewById<EditText>(R.id.postalCodeEditText).text.toString())
            assertEquals(listOf("Costco", "Dollarama", "IGA", "Metro"), storeNames(again))
            // One request in all: the second screen shows the kept postal code and the stored list
            // without asking the server again.
            assertEquals(1, it.server.requestCount)
        }
    }

    @Test
    fun aFailedStoreSearchClosesItsProgressDialog() {
        // No path is mapped, so the search gets back no flyers.
        FakeInternet(emptyMap()).start().use {
            val stores = openMyStores(Screen.launch().get())
            stores.findViewById<EditText>(R.id.postalCodeEditText).setText("H2X 1Y4")
            stores.findViewById<View>(R.id.searchButton).performClick()
            // Waits until the server has seen the request and the latest dialog exists but is no
            // longer showing; a null dialog keeps the wait going.
            waitUntil { it.server.requestCount == 1 && ShadowDialog.getLatestDialog()?.isShowing == false }
            assertEquals(emptyList<String>(), storeNames(stores))
        }
    }

    @Test
    fun anInvalidPostalCodeIsShownAsInvalidThenClearedAndNothingIsFetched() {
        val stores = openMyStores(Screen.launch().get())
        val field = stores.findViewById<EditText>(R.id.postalCodeEditText)
        // Five characters, one short of a Canadian code.
        field.setText("H2X 1Y")
        stores.findViewById<View>(R.id.searchButton).performClick()
        Screen.idle()
        // The field's text is replaced by Invalid right after the search.
        assertEquals("Invalid", field.text.toString())
        // idleFor moves the paused main looper's clock forward one second, which runs the delayed
        // clearing of the field.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("", field.text.toString())
        // No store reached Realm after the invalid search.
        assertNull(Realm.getDefaultInstance().where(Store::class.java).findFirst())
    }

    @Test
    fun myStoresIsOfferedInCanadaAndTheUsaOnly() {
        // The launch reads the default Locale: with the US the entry is present and visible, with
        // France it is missing from the menu altogether.
        Locale.setDefault(Locale.US)
        assertEquals(true, drawer(Screen.launch().get()).menu.findItem(R.id.nav_my_stores)?.isVisible)
        Locale.setDefault(Locale.FRANCE)
        assertNull(drawer(Screen.launch().get()).menu.findItem(R.id.nav_my_stores))
    }

    private fun drawer(main: Activity) = main.findViewById<NavigationView>(R.id.drawer_navigation_view)

    private fun openMyStores(main: Activity): Activity {
        drawer(main).menu.performIdentifierAction(R.id.nav_my_stores, 0)
        // Read from the shadow of the main activity, not from the application's queue.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(StoresActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(StoresActivity::class.java, intent).setup().get().also { Screen.idle() }
    }

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.storesRecyclerView)
        // Only rows attached to the RecyclerView are read.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun storeNames(activity: Activity) =
        rows(activity).map { it.findViewById<android.widget.TextView>(R.id.storeNameTextView).text.toString() }

    private fun switches(activity: Activity) = rows(activity).map { it.findViewById<SwitchMaterial>(R.id.storeSwitch) }

    /**
     * Queries Realm on the storeName field; null when no store has that name.
     */
    private fun storeNamed(name: String) = Realm.getDefaultInstance().where(Store::class.java).equalTo("storeName", name).findFirst()

    companion object {
        // The flyer search the fake server answers: the postal code without its space, and the
        // en-CA locale.
        const val FLYERS_PATH = "backflipp.wishabi.com/flipp/flyers?postal_code=H2X1Y4&locale=en-CA"
        // Five merchants in varied categories; the test expects four names back, one of which is
        // not in this list.
        val FLYERS = """{"flyers":[
            {"merchant":"Metro","categories":["Groceries"],"merchant_id":2269},
            {"merchant":"IGA Quebec","categories":["Groceries","Pharmacy"],"merchant_id":2520},
            {"merchant":"Costco","categories":["Warehouse"],"merchant_id":2596},
            {"merchant":"Flipp Deals","categories":["Groceries"],"merchant_id":6390},
            {"merchant":"Quincaillerie","categories":["Hardware"],"merchant_id":1234}]}"""

        // The same four flags the settings tests set, marked as shown before each launch.
        fun skipStartupScreens(context: Context) {
            UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, context)
            UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, context)
            UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, context)
            UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, context)
        }

        /** Runs the main looper until [done], while the app's IO coroutines answer. */
        fun waitUntil(done: () -> Boolean) {
            // A 15-second wall-clock deadline; the looper is idled once before the first check, so
            // work already posted runs first.
            val end = System.currentTimeMillis() + 15_000
            Screen.idle()
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                // Sleeping gives the background work time between idles; check throws
                // IllegalStateException with "timed out" once the deadline passes.
                Thread.sleep(20)
                Screen.idle()
            }
        }
    }
}
