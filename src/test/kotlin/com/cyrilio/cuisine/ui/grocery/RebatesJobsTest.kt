/*
 * Drives the rebates screen under Robolectric against a fake HTTP server. It covers a flyer search
 * built from the grocery list and favourite stores, the details screen and its share intent, and
 * putting a rebate on the grocery list. setUp fixes the default locale to Canada and skips the
 * startup and rebates showcase screens. tearDown restores the locale and resets the process-wide
 * subscription to NONE, so later tests do not inherit them. The helpers open the grocery tab,
 * click the rebates menu item, capture the intent it started, build the activity from that intent
 * and read the row texts from its recycler view.
 */
package com.cyrilio.cuisine.ui.grocery

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.FakeInternet
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.Store
import com.cyrilio.cuisine.json
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.ui.stores.StoresActivity
import com.cyrilio.cuisine.ui.stores.StoresJobsTest.Companion.skipStartupScreens
import com.cyrilio.cuisine.ui.stores.StoresJobsTest.Companion.waitUntil
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import io.realm.Realm
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The en-rCA qualifier resolves resources as Canadian English, which is what the asserted price
 * and date texts are written against.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "en-rCA")
class RebatesJobsTest {
    /**
     * Read when the test instance is built, before setUp changes it, so tearDown can restore
     * whatever locale the JVM started with.
     */
    private val defaultLocale = Locale.getDefault()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        // The fake server's search path carries locale=en-CA, so the app's query has to be built
        // under this default for the request to match.
        Locale.setDefault(Locale.CANADA)
        skipStartupScreens(context)
        // Marks the rebates showcases as already seen, so the screen opens straight to its list.
        UserPreferencesManager.Showcases.setRebatesShowcasesDisplayed(true, context)
    }

    @After
    fun tearDown() {
        Locale.setDefault(defaultLocale)
        // The subscription type is static state on UserManager, and the tests set it to EXPERT or
        // PRO.
        UserManager.subscriptionType = SubscriptionType.NONE
    }

    @Test
    fun rebatesOfTheGroceryListFromFavouriteStoresThenDetailsShareAndAddToTheList() {
        // The server answers only the search and details paths, from the two JSON fixtures. The
        // use block stops it when the block ends, even if an assertion fails.
        FakeInternet(mapOf(SEARCH_PATH to json(MILK_REBATES), DETAILS_PATH to json(MILK_DETAILS))).start().use { net ->
            val main = Screen.launch().get()
            // The plan is set after launch but before the rebates item is clicked, because the
            // click itself checks it. With NONE it opens the purchase screen instead, as the
            // second test shows.
            UserManager.subscriptionType = SubscriptionType.EXPERT
            // Sets up a postal code, favourite Metro and IGA, non-favourite Maxi, and a Milk
            // grocery item. Together these give the postal_code and q=Milk in SEARCH_PATH.
            myStoresAndList()

            val rebates = openRebates(main)
            // The search completes off the main thread, so this polls until rows appear. Only item
            // 901 (Metro) and item 902 (merchant 2520) survive. The header reads "IGA", not the
            // feed's "IGA Quebec", so headers take the stored store name.
            waitUntil { rowTexts(rebates).isNotEmpty() }
            // Grouped by store; the other store's, the non-food and the nameless rebates left out
            assertEquals(listOf("IGA", "Natrel 2% milk", "Metro", "Lactantia 1% milk"), rowTexts(rebates))

            // Refresh issues the search again. requestCount 2 is the first search plus the
            // refresh, and the list must come back with the same four rows.
            shadowOf(rebates).clickMenuItem(R.id.nav_rebates_refresh)
            waitUntil { net.server.requestCount == 2 && rowTexts(rebates).isNotEmpty() }
            assertEquals(4, rowTexts(rebates).size)

            // Details of Metro's rebate, then share
            row(rebates, "Lactantia 1% milk").performClick()
            // Robolectric records the started intent but does not launch it. The details activity
            // is built here from that intent, and taking it clears it from the queue.
            val intent = shadowOf(rebates).nextStartedActivity
            val details = Robolectric.buildActivity(RebateDetailsActivity::class.java, intent).setup().get()
            // The details are fetched from DETAILS_PATH after the screen starts, so the test waits
            // for the name to be filled.
            waitUntil { details.findViewById<TextView>(R.id.rebateNameTextView).text.isNotEmpty() }
            assertEquals("Metro", (details as androidx.appcompat.app.AppCompatActivity).supportActionBar?.title)
            assertEquals("Lactantia 1% milk", text(details, R.id.rebateNameTextView))
            // The price comes from the details response, not the search: pre_price_text "2 for",
            // then "$" and current_price "7.00", then price_text "ea.". The search's 3.5 is not
            // used.
            assertEquals("2 for $7.00 ea.", text(details, R.id.rebatePriceTextView))
            assertEquals("Valid from May 2, 2024 to May 8, 2024", text(details, R.id.validDatesTextView))
            shadowOf(details).clickMenuItem(R.id.nav_rebate_share)
            // The share action starts a chooser-style intent whose EXTRA_INTENT holds the real
            // ACTION_SEND intent, so the inner one is unwrapped and checked.
            val shared = shadowOf(details).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, shared.action)
            assertEquals("Lactantia 1% milk", shared.getStringExtra(Intent.EXTRA_SUBJECT))
            assertEquals("https://backflipp.wishabi.com/flipp/items/901", shared.getStringExtra(Intent.EXTRA_TEXT))

            // Select IGA's rebate and put it on the grocery list
            shadowOf(rebates).clickMenuItem(R.id.nav_rebates_add_to_cart)
            // After the menu click switches the screen into add-to-cart mode, the looper is idled
            // so the mode applies before a row is tapped.
            Screen.idle()
            // In this mode a row tap selects the rebate instead of opening its details.
            row(rebates, "Natrel 2% milk").performClick()
            rebates.findViewById<View>(R.id.addToGroceryListButton).performClick()
            Screen.idle()
            // Looks up the new grocery item by name. The photo URL is the search item's
            // clean_image_url, and quantity 1 comes from adding a single rebate.
            val added = Realm.getDefaultInstance().where(GroceryItem::class.java).equalTo("productName", "Natrel 2% milk").findFirst()!!
            assertEquals(Triple("IGA", 1, "https://images.invalid/902.png"), Triple(added.store, added.qtyToBuy, added.photoUrl))
            // Once the selection is on the list, the add button is hidden again.
            assertEquals(View.GONE, rebates.findViewById<View>(R.id.addToGroceryListButton).visibility)
        }
    }

    @Test
    fun rebatesNeedAPaidPlanThenAPostalCode() {
        val main = Screen.launch().get()
        // With the default NONE plan, the rebates menu item starts the purchase screen instead of
        // rebates.
        assertEquals(PurchaseSubscriptionActivity::class.java.name, openRebatesIntent(main).component!!.className)

        // PRO is enough to reach the rebates screen. No postal code is set in this test, so the
        // empty text shows and its button leads to StoresActivity.
        UserManager.subscriptionType = SubscriptionType.PRO
        val rebates = Robolectric.buildActivity(RebatesActivity::class.java, openRebatesIntent(main)).setup().get()
        Screen.idle()
        assertEquals(View.VISIBLE, rebates.findViewById<View>(R.id.emptyListRebatesTextView).visibility)
        rebates.findViewById<View>(R.id.defineZipCodeButton).performClick()
        assertEquals(StoresActivity::class.java.name, shadowOf(rebates).nextStartedActivity.component!!.className)
    }

    @Test
    fun rebatesAreOfferedInCanadaAndTheUsaOnly() {
        // Set before launch, so the grocery toolbar is built without the rebates item for a UK
        // locale.
        Locale.setDefault(Locale.UK)
        val main = Screen.launch().get()
        goToGrocery(main)
        assertNull(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.nav_rebates))
    }

    /**
     * Fixture for the first test. Metro (2269) and IGA (2520) match the merchant_id values in
     * MILK_REBATES, and Maxi (2581) is stored but not a favourite.
     */
    private fun myStoresAndList() {
        UserPreferencesManager.Stores.setPostalCode("H2X 1Y4", context)
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { r ->
            listOf(Triple("Metro", 2269, true), Triple("IGA", 2520, true), Triple("Maxi", 2581, false)).forEach { (name, id, favourite) ->
                r.insertOrUpdate(Store().apply { storeName = name; storeId = id; isFavorite = favourite })
            }
        }
        // The "Milk" name passed here is the grocery entry the rebates search uses as its query
        // term.
        GroceryItemDataManager.createGroceryItem(context, "", "Milk", FoodCategory.PANTRY, 0.0, RecipeUnit.UNKNOWN, 0, 0, 1)
    }

    private fun goToGrocery(main: Activity) {
        main.findViewById<View>(R.id.navigation_grocery).performClick()
        Screen.idle()
    }

    /**
     * Returns the intent rather than a running activity, so a caller can first check which screen
     * the menu chose.
     */
    private fun openRebatesIntent(main: Activity): Intent {
        goToGrocery(main)
        shadowOf(main).clickMenuItem(R.id.nav_rebates)
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Asserts the rebates screen was the target, then builds and starts it from that same intent.
     */
    private fun openRebates(main: Activity): Activity {
        val intent = openRebatesIntent(main)
        assertEquals(RebatesActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(RebatesActivity::class.java, intent).setup().get()
    }

    /**
     * Reads only the child views laid out right now, not the adapter's full item count.
     */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rebatesRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Header rows have a headerTextView and rebate rows a rebateNameTextView. The elvis picks
     * whichever the row has, giving the mixed header-and-name list the tests assert.
     */
    private fun rowTexts(activity: Activity) = rows(activity).map {
        (it.findViewById<TextView>(R.id.headerTextView) ?: it.findViewById(R.id.rebateNameTextView)).text.toString()
    }

    /**
     * Headers have no rebateNameTextView, so the safe calls give null and headers never match.
     * first throws if no rebate row has the name.
     */
    private fun row(activity: Activity, name: String) = rows(activity).first {
        it.findViewById<TextView>(R.id.rebateNameTextView)?.text?.toString() == name
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    companion object {
        // The postal code's space is URL-encoded as %20, and the whole string must equal the
        // request the app sends.
        const val SEARCH_PATH = "backflipp.wishabi.com/flipp/items/search?postal_code=H2X%201Y4&locale=en-CA&q=Milk"
        const val DETAILS_PATH = "backflipp.wishabi.com/flipp/items/901"
        // The _L1 category the rebates screen counts as food. Item 904, whose _L1 is "Home &
        // Garden", is dropped for not matching it.
        const val FOOD = "Food, Beverages & Tobacco"
        // Five items, each exercising one rule: 901 and 902 are kept, 903 is from a non-favourite
        // store, 904 is not food, and 905 has an empty name.
        val MILK_REBATES = """{"items":[
            {"flyer_item_id":901,"name":"Lactantia 1% milk","current_price":3.5,"merchant_id":2269,"merchant_name":"Metro","merchant_logo":"https://logos.invalid/metro.png","clean_image_url":"https://images.invalid/901.png","_L1":"$FOOD","valid_from":"2024-05-02T00:00:00-04:00","valid_to":"2024-05-08T23:59:59-04:00"},
            {"flyer_item_id":902,"name":"Natrel 2% milk","current_price":5.49,"merchant_id":2520,"merchant_name":"IGA Quebec","merchant_logo":"https://logos.invalid/iga.png","clean_image_url":"https://images.invalid/902.png","_L1":"$FOOD"},
            {"flyer_item_id":903,"name":"Québon milk","current_price":4.99,"merchant_id":2581,"merchant_name":"Maxi","merchant_logo":"https://logos.invalid/maxi.png","_L1":"$FOOD"},
            {"flyer_item_id":904,"name":"Milk frother","current_price":19.99,"merchant_id":2269,"merchant_name":"Metro","merchant_logo":"https://logos.invalid/metro.png","_L1":"Home & Garden"},
            {"flyer_item_id":905,"name":"","current_price":1.0,"merchant_id":2269,"merchant_name":"Metro","merchant_logo":"https://logos.invalid/metro.png","_L1":"$FOOD"}]}"""
        // Answer for item 901's details request. Its pre-price, price and price texts build the "2
        // for $7.00 ea." line, and ttm_url is the text that gets shared.
        val MILK_DETAILS = """{"item":{"name":"Lactantia 1% milk","merchant":"Metro","current_price":"7.00","pre_price_text":"2 for",
            "price_text":"ea.","flyer_valid_from":"2024-05-02T00:00:00-04:00","flyer_valid_to":"2024-05-08T23:59:59-04:00",
            "ttm_url":"https://backflipp.wishabi.com/flipp/items/901"}}"""
    }
}
