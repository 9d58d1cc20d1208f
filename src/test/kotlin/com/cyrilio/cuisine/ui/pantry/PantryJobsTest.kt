/*
 * Robolectric tests of the pantry tab that go through PantryScreens: stock() stores items through
 * GroceryItemDataManager, open() launches the app past its start screens, rows() reads the list as
 * headers and "name qty" strings, and item() reads the stored GroceryItem back from Realm. Tab 0
 * lists in-stock items and tab 1 lists items with zero stock. Android does not deliver results
 * from screens started for a result here, so the tests hand the scanner's and sort screen's
 * results back themselves with receiveResult.
 */
package com.cyrilio.cuisine.ui.pantry

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.ui.inventory.InventoryBarcodeScannerActivity
import com.cyrilio.cuisine.ui.pantry.PantryScreens.item
import com.cyrilio.cuisine.ui.pantry.PantryScreens.open
import com.cyrilio.cuisine.ui.pantry.PantryScreens.row
import com.cyrilio.cuisine.ui.pantry.PantryScreens.rows
import com.cyrilio.cuisine.ui.pantry.PantryScreens.settle
import com.cyrilio.cuisine.ui.pantry.PantryScreens.stock
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class PantryJobsTest {

    /**
     * PRO is set by the scan test, and UserManager.subscriptionType outlives a test, so it goes
     * back to free here.
     */
    @After
    fun freeUser() {
        UserManager.subscriptionType = SubscriptionType.NONE
    }

    private fun tab(activity: Activity, index: Int) {
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        // The !! fails the test if the tab layout has fewer tabs than the index; Screen.idle lets
        // the list redraw for the chosen tab.
        tabs.getTabAt(index)!!.select()
        Screen.idle()
    }

    private fun scanResult(activity: Activity, barcode: String) {
        // Takes the pending for-result launch, checks that it is the barcode scanner, and answers
        // it with RESULT_OK and a "barcode" extra, as the scanner screen would.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(InventoryBarcodeScannerActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("barcode", barcode))
        Screen.idle()
    }

    @Test
    fun inStockAndOutOfStockTabsGroupedByCategoryAndSearchable() {
        stock("Rice", 2, FoodCategory.PANTRY)
        stock("Milk", 1, FoodCategory.DAIRY_EGGS)
        stock("Eggs", 0, FoodCategory.DAIRY_EGGS)
        val activity = open()
        // Headers sort alphabetically ("Dairy and eggs" before "Pantry"); Eggs, with stock 0, is
        // absent from the in-stock tab.
        assertEquals(listOf("Dairy and eggs", "Milk 1", "Pantry", "Rice 2"), rows(activity))

        tab(activity, 1)
        assertEquals(listOf("Dairy and eggs", "Eggs 0"), rows(activity))

        tab(activity, 0)
        // The lowercase "ric" still finds "Rice", and a header whose group has no match
        // disappears.
        activity.findViewById<EditText>(R.id.searchBox).setText("ric")
        assertEquals(listOf("Pantry", "Rice 2"), rows(activity))
    }

    @Test
    fun plusAndMinusChangeTheStockAndMinusAutoAddsToTheGroceryList() {
        stock("Rice", 2, autoAdd = true)
        val activity = open()
        // With autoAdd on, one minus tap takes stock from 2 to 1 and also puts 1 on the grocery
        // list.
        row(activity, "Rice").findViewById<android.view.View>(R.id.minusButton).performClick()
        assertEquals(1, item("Rice")!!.qtyStock)
        assertEquals(1, item("Rice")!!.qtyToBuy)
        assertTrue("Rice 1" in rows(activity))
        row(activity, "Rice").findViewById<android.view.View>(R.id.plusButton).performClick()
        assertTrue("Rice 2" in rows(activity))
    }

    @Test
    fun outOfStockPlusTapsAreCommittedTogetherASecondAfterTheLast() {
        stock("Eggs", 0)
        val activity = open()
        tab(activity, 1)
        // On the out-of-stock tab, plus taps are held back: after three taps the stored stock is
        // still 0.
        repeat(3) { row(activity, "Eggs").findViewById<android.view.View>(R.id.plusButton).performClick() }
        assertEquals(0, item("Eggs")!!.qtyStock)
        // waitFor polls for up to 10 s until the delayed commit stores all three taps at once.
        PantryScreens.waitFor("the timer to commit") { item("Eggs")!!.qtyStock == 3 }
        settle(activity)
        tab(activity, 0)
        assertTrue("Eggs 3" in rows(activity))
    }

    @Test
    fun swipeRightMarksOutOfStockAndSwipeLeftDeletesAfterYes() {
        stock("Rice", 2, storage = InventoryStorage.PANTRY)
        stock("Pasta", 1)
        val activity = open()
        // A right swipe empties the stock, so Rice leaves tab 0 and appears on tab 1 with 0.
        PantryScreens.swipe(activity, "Rice", toRight = true)
        assertEquals(0, item("Rice")!!.qtyStock)
        assertEquals(listOf("Pantry", "Pasta 1"), rows(activity))
        tab(activity, 1)
        assertEquals(listOf("Pantry", "Rice 0"), rows(activity))

        // A left swipe asks first; only after "Yes" is the item gone from Realm. Pasta is in
        // stock, so the out-of-stock tab is then empty.
        PantryScreens.swipe(activity, "Rice", toRight = false)
        Screen.clickText(activity, "Yes")
        assertNull(item("Rice"))
        assertTrue(rows(activity).isEmpty())
    }

    @Test
    fun markUsedByScanningTakesOneFromTheScannedItemAndAsksToContinue() {
        stock("Rice", 2, upc = "0123456789012")
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.nav_mark_item_used)
        // The scanned code matches Rice's upc, so its stock drops from 2 to 1, then a dialog
        // offers to keep scanning.
        scanResult(activity, "0123456789012")
        assertEquals(1, item("Rice")!!.qtyStock)
        assertTrue("Keep scanning?" in Screen.texts(activity))
        Screen.clickText(activity, "No")
        // an unknown barcode says so; mark-used scans are not counted against the free scans
        shadowOf(activity).clickMenuItem(R.id.nav_mark_item_used)
        scanResult(activity, "999")
        assertTrue("No pantry item has this barcode." in PantryScreens.dialogTexts())
        // The unknown code gets its own message, and after both scans the stored scan counter is
        // still 0.
        assertEquals(0, UserPreferencesManager.Subscriptions.getBarcodeScans(activity))
    }

    @Test
    fun afterTwentyFiveScansAFreeUserGetsTheUpsellAndAPaidUserTheScanner() {
        // At 25 stored scans, a free user's mark-used goes to the purchase screen instead of the
        // scanner.
        UserPreferencesManager.Subscriptions.setBarcodeScans(25, PantryScreens.context)
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.nav_mark_item_used)
        assertEquals(PurchaseSubscriptionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        UserManager.subscriptionType = SubscriptionType.PRO
        // The same counter no longer blocks once the user is PRO, because the subscription is read
        // at the time of the tap.
        shadowOf(activity).clickMenuItem(R.id.nav_mark_item_used)
        assertEquals(InventoryBarcodeScannerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun shoppingListModeSendsTheChosenQuantitiesToTheGroceryList() {
        stock("Eggs", 0)
        stock("Flour", 0)
        val activity = open()
        tab(activity, 1)
        // Shopping-list mode swaps the add button for the add-to-grocery-list button.
        shadowOf(activity).clickMenuItem(R.id.nav_add_shopping_cart)
        assertTrue(activity.findViewById<android.view.View>(R.id.addToGroceryListButton).isShown)
        assertTrue(!activity.findViewById<android.view.View>(R.id.addButton).isShown)
        // In this mode each plus tap raises the shown count at once, so 12 taps show 12 without
        // waiting.
        repeat(12) { row(activity, "Eggs").findViewById<android.view.View>(R.id.plusButton).performClick() }
        assertTrue("Eggs 12" in rows(activity))
        activity.findViewById<android.view.View>(R.id.addToGroceryListButton).performClick()
        Screen.idle()
        // Only the chosen quantity goes onto the grocery list: Eggs gets 12, Flour stays at 0, the
        // pending count is cleared, the mode ends, and the stock shown is 0 again.
        assertEquals(12, item("Eggs")!!.qtyToBuy)
        assertEquals(0, item("Flour")!!.qtyToBuy)
        assertEquals(0, item("Eggs")!!.qtyToAdd)
        assertTrue(activity.findViewById<android.view.View>(R.id.addButton).isShown)
        assertTrue("Eggs 0" in rows(activity))
    }

    @Test
    fun sortScreenChoiceRegroupsTheListAndIsKept() {
        stock("Rice", 2, FoodCategory.PANTRY, storage = InventoryStorage.PANTRY)
        stock("Milk", 1, FoodCategory.DAIRY_EGGS, storage = InventoryStorage.KITCHEN_REFRIGERATOR)
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.nav_pantry_sorting)
        // The request is peeked before next() takes the started activity, so its intent is still
        // at hand to return the sort result.
        val sortRequest = shadowOf(activity).peekNextStartedActivityForResult()
        val sort = PantryScreens.next(activity, PantrySortActivity::class.java)
        sort.findViewById<android.view.View>(R.id.zaChip).performClick()
        sort.findViewById<android.view.View>(R.id.storageGroupChip).performClick()
        sort.findViewById<android.view.View>(R.id.saveButton).performClick()
        assertTrue(sort.isFinishing)
        shadowOf(activity).receiveResult(sortRequest.intent, shadowOf(sort).resultCode, shadowOf(sort).resultIntent)
        // Grouping by storage in Z–A order puts "Pantry" above "Kitchen refrigerator", and the
        // choice is saved as the STORAGE_ZA ordinal.
        assertEquals(listOf("Pantry", "Rice 2", "Kitchen refrigerator", "Milk 1"), rows(activity))
        assertEquals(InventorySorting.STORAGE_ZA.ordinal, UserPreferencesManager.Pantry.getSortAlgorithm(activity))
    }

    @Test
    fun savedSortIsUsedAtTheNextStartAndExpiryGroupsPutUndatedLast() {
        // The sort is saved before launch, so the list must use it from the first layout.
        UserPreferencesManager.Pantry.setSortAlgorithm(InventorySorting.EXPIRY_DATE_AZ, PantryScreens.context)
        stock("Rice", 2)
        stock("Milk", 1, expiry = 1_700_000_000.0)
        val activity = open()
        val rows = rows(activity)
        assertEquals("Milk 1", rows[1])
        // rows[0] is the header of the dated group and Milk is its first item; the undated Rice
        // comes after, under "No expiry date".
        assertEquals(listOf("No expiry date", "Rice 2"), rows.drop(2))
    }
}
