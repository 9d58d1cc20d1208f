/*
 * Tests whole grocery-tab tasks: each test stores items through GroceryScreen.add, opens the tab
 * from app start, and then acts through the toolbar menu, row taps, buttons and swipes. The
 * outcomes are checked in two places: the rows the list shows, as headers and "name qty" strings,
 * and the stored GroceryItem read back by name. Screens the tab starts are built from the intent
 * the shadow recorded, and results are fed back by hand with receiveResult. Item quantities are
 * fixed in the seeding helpers, so the expected stock and to-buy numbers follow from them.
 */
package com.cyrilio.cuisine.ui.grocery

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.add
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.context
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.item
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.menu
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.open
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.row
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.rows
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.swipe
import com.cyrilio.cuisine.ui.inventory.InventoryAddEditActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The grocery list's jobs, each from the app's start through its screens. */
@RunWith(AppRunner::class)
class GroceryJobsTest {

    /**
     * Milk has 2 to buy and 1 in stock under dairy, and Bread has 1 to buy and none in stock under
     * bakery. The tests below derive their expected numbers from these, for example Milk's stock
     * after purchase is 1 + 2 = 3.
     */
    private fun milkAndBread() {
        add("Milk", toBuy = 2, stock = 1, category = FoodCategory.DAIRY_EGGS)
        add("Bread", toBuy = 1, category = FoodCategory.BAKERY)
    }

    /**
     * Returns the intent too, so a test can check extras such as the form's mode.
     */
    private fun <T : Activity> started(from: Activity, type: Class<T>): Pair<Intent, T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return intent to Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun listShowsItemsToBuyGroupedByCategoryAndFiltersAsOneTypes() {
        milkAndBread()
        // Rice has nothing to buy, so it stays off the list even though it is stored.
        add("Rice", toBuy = 0, stock = 3)
        val activity = open()
        // Category headers are sorted by name, and each item sits under its header with its to-buy
        // amount.
        assertEquals(listOf("Bakery", "Bread 1", "Dairy and eggs", "Milk 2"), rows(activity))

        val search = activity.findViewById<EditText>(R.id.searchBox)
        // The filter applies as the text changes, with no button. "mil" keeps only Milk and the
        // Dairy and eggs header above it.
        search.setText("mil")
        assertEquals(listOf("Dairy and eggs", "Milk 2"), rows(activity))
        search.setText("rice")
        // Rice matches the search but is not on the list, so nothing shows and the empty-search
        // view appears instead.
        assertEquals(emptyList<String>(), rows(activity))
        assertTrue(activity.findViewById<View>(R.id.emptyListSearchTextView).isShown)
    }

    @Test
    fun addButtonOpensTheFormForAnItemToBuyAndTheSavedItemIsListedWithOne() {
        val activity = open()
        // the second item joins a list that already shows one
        for ((name, listed) in listOf("Bread" to listOf("Pantry", "Bread 1"), "Leeks" to listOf("Pantry", "Bread 1", "Leeks 1"))) {
            activity.findViewById<View>(R.id.addButton).performClick()
            val (intent, form) = started(activity, InventoryAddEditActivity::class.java)
            // Mode 1 is what the add button sends, and tapping a row sends mode 2, as
            // tappingARowOpensTheItemsDetails shows.
            assertEquals(1, intent.getIntExtra("mode", -1))

            form.findViewById<EditText>(R.id.nameEditText).setText(name)
            shadowOf(form).clickMenuItem(R.id.nav_save)
            Screen.idle()
            assertTrue(form.isFinishing)
            // A new item is saved under Pantry with 1 to buy, and it joins the list the tab
            // already shows.
            assertEquals(listed, rows(activity))
        }
    }

    @Test
    fun plusAndMinusChangeTheAmountAndAtZeroTheItemLeavesTheListButStaysInThePantry() {
        add("Milk", toBuy = 1, stock = 1, category = FoodCategory.DAIRY_EGGS)
        val activity = open()
        val holder = row(activity, "Milk") as GroceryAdapter.GroceryItemHolder
        // Plus takes the amount from 1 to 2.
        holder.binding.plusButton.performClick()
        Screen.idle()
        assertEquals(listOf("Dairy and eggs", "Milk 2"), rows(activity))

        (row(activity, "Milk") as GroceryAdapter.GroceryItemHolder).binding.minusButton.performClick()
        Screen.idle()
        (row(activity, "Milk") as GroceryAdapter.GroceryItemHolder).binding.minusButton.performClick()
        // The two minus taps take the amount 2 → 1 → 0.
        Screen.idle()
        // The change broadcast rebuilds the list once an item has left it.
        assertEquals(emptyList<String>(), rows(activity))
        // Switching tabs rebuilds the grocery list from storage, which shows the item is off the
        // list and not just hidden from the old view.
        activity.findViewById<View>(R.id.navigation_pantry).performClick()
        Screen.idle()
        activity.findViewById<View>(R.id.navigation_grocery).performClick()
        Screen.idle()
        assertEquals(emptyList<String>(), rows(activity))
        assertEquals(0, item("Milk").qtyToBuy)
        // Minus lowers only the amount to buy, so the stock of 1 is unchanged and the item stays
        // stored for the pantry.
        assertEquals(1, item("Milk").qtyStock)
    }

    @Test
    fun swipeLeftTakesTheItemOffTheList() {
        milkAndBread()
        val activity = open()
        swipe(activity, "Bread", ItemTouchHelper.LEFT)
        // Swiping left sets the amount to buy to 0. Bread's Bakery header goes with it, since no
        // row is left under it.
        assertEquals(listOf("Dairy and eggs", "Milk 2"), rows(activity))
        assertEquals(0, item("Bread").qtyToBuy)
    }

    @Test
    fun swipeRightMarksTheItemPurchased() {
        milkAndBread()
        val activity = open()
        // Current time in seconds, less one second, so a purchase date stored in this same second
        // still passes the >= check.
        val before = System.currentTimeMillis() / 1000.0 - 1
        swipe(activity, "Milk", ItemTouchHelper.RIGHT)
        // Milk leaves the list along with its Dairy and eggs header.
        assertEquals(listOf("Bakery", "Bread 1"), rows(activity))
        val milk = item("Milk")
        // Stock 1 plus the 2 bought gives 3, and the amount to buy drops to 0.
        assertEquals(3, milk.qtyStock)
        assertEquals(0, milk.qtyToBuy)
        assertTrue(milk.lastPurchaseDate >= before)
    }

    @Test
    fun cartModeMarksTheSelectedItemsPurchased() {
        milkAndBread()
        add("Eggs", toBuy = 1)
        val activity = open()
        // Entering cart mode shows the confirm button and swaps in a cancel menu item.
        menu(activity, R.id.nav_mark_items_purchased)
        val confirm = activity.findViewById<View>(R.id.markAsPurchasedButton)
        assertTrue(confirm.isShown)
        assertTrue(GroceryScreen.hasMenuItem(activity, R.id.nav_cancel))
        // In cart mode a tap selects a row instead of opening its details.
        row(activity, "Milk").itemView.performClick()
        row(activity, "Bread").itemView.performClick()
        Screen.idle()

        confirm.performClick()
        Screen.idle()
        // Milk goes 1 + 2 = 3 and Bread 0 + 1 = 1. Eggs was not selected, so it stays listed with
        // stock 0. Cart mode then ends.
        assertEquals(listOf("Pantry", "Eggs 1"), rows(activity))
        assertEquals(3, item("Milk").qtyStock)
        assertEquals(1, item("Bread").qtyStock)
        assertEquals(0, item("Eggs").qtyStock)
        assertEquals(View.GONE, confirm.visibility)
        assertTrue(GroceryScreen.hasMenuItem(activity, R.id.nav_mark_items_purchased))
    }

    @Test
    fun sortScreenRegroupsTheListAndKeepsTheChoice() {
        milkAndBread()
        val activity = open()
        menu(activity, R.id.nav_grocery_sorting)
        val (intent, sort) = started(activity, GrocerySortActivity::class.java)
        // The chips are read through Checkable to see which option is checked.
        val chipChecked = { id: Int -> (sort.findViewById<View>(id) as android.widget.Checkable).isChecked }
        // With nothing saved, the defaults are A–Z and grouping by category.
        assertTrue(chipChecked(R.id.azChip) && chipChecked(R.id.categoryGroupChip))

        sort.findViewById<View>(R.id.zaChip).performClick()
        sort.findViewById<View>(R.id.noGroupChip).performClick()
        sort.findViewById<View>(R.id.saveButton).performClick()
        assertTrue(sort.isFinishing)
        // Saving writes the preference at once, before the list gets any result.
        assertEquals(GrocerySorting.ALPHABETICAL_ZA.ordinal, UserPreferencesManager.Grocery.getSortAlgorithm(context))
        // The sort screen's result is handed back to the tab by hand so it can redraw.
        shadowOf(activity).receiveResult(intent, shadowOf(sort).resultCode, shadowOf(sort).resultIntent)
        Screen.idle()
        // With Z–A and no grouping, the rows have no headers and Milk comes before Bread.
        assertEquals(listOf("Milk 2", "Bread 1"), rows(activity))
    }

    @Test
    @Config(shadows = [RecordingWebView::class])
    fun printHandsTheShownListAsHtmlToThePrintService() {
        // Cleared first so only a page built in this test can satisfy the assertions.
        RecordingWebView.last = null
        milkAndBread()
        val activity = open()
        // Searching "milk" leaves only Milk shown, and the printed page must hold only that row.
        activity.findViewById<EditText>(R.id.searchBox).setText("milk")
        menu(activity, R.id.nav_print)

        val page = RecordingWebView.last!!
        val html = page.lastLoadDataWithBaseURL.data
        // The HTML is passed as the failure message, so a failing run shows the page.
        assertTrue(html, html.contains("Dairy and eggs") && html.contains("2x Milk") && !html.contains("Bread"))
        // Runs the page's successful-load callbacks, so any code waiting on the load also runs in
        // this test.
        page.performSuccessfulPageLoadClientCallbacks()
    }

    @Test
    fun smsSendsTheListAsText() {
        // Without telephony the SMS item is not offered, as GroceryRulesTest checks.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        milkAndBread()
        val activity = open()
        menu(activity, R.id.nav_sms)

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real SMS intent in its EXTRA_INTENT extra.
        @Suppress("DEPRECATION") val sms = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, sms.action)
        assertEquals("vnd.android-dir/mms-sms", sms.type)
        // The body lists each header followed by "Nx name" lines, in the same order as the list.
        assertTrue(sms.getStringExtra("sms_body")!!.contains("Bakery:\n1x Bread\nDairy and eggs:\n2x Milk\n"))
    }

    @Test
    fun tappingARowOpensTheItemsDetails() {
        milkAndBread()
        val activity = open()
        row(activity, "Milk").itemView.performClick()
        val (intent, details) = started(activity, InventoryAddEditActivity::class.java)
        // Mode 2 opens the form for an existing item, filled with its name, amount to buy and
        // stock.
        assertEquals(2, intent.getIntExtra("mode", -1))
        assertEquals("Milk", details.findViewById<EditText>(R.id.nameEditText).text.toString())
        assertEquals("2", details.findViewById<EditText>(R.id.qtyPurchaseEditText).text.toString())
        assertEquals("1", details.findViewById<EditText>(R.id.qtyStockEditText).text.toString())
    }

    @Test
    fun aNoteAddedFromTheItemsDetailsIsListedAndTheIconSaysNotes() {
        milkAndBread()
        val activity = open()
        row(activity, "Milk").itemView.performClick()
        val detailsIntent = shadowOf(activity).nextStartedActivity
        // The controller is kept so the details screen can be paused and resumed later.
        val detailsController = Robolectric.buildActivity(InventoryAddEditActivity::class.java, detailsIntent).setup()
        val details = detailsController.get()
        val noteItem = { details.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_grocery_item_note) }
        // Before any note exists, the menu item offers to add one.
        assertEquals("Add a note", noteItem().title)

        shadowOf(details).clickMenuItem(R.id.menu_grocery_item_note)
        val (intent, notes) = started(details, GroceryItemNotesActivity::class.java)
        // The notes screen is started in its add-note flow, and the dialog it opens at once is the
        // latest dialog.
        assertTrue(intent.getBooleanExtra("addNoteWorkflow", false))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.noteEditText)!!.setText("Brand X only")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        // The saved note is listed on the notes screen.
        assertTrue(Screen.texts(notes).contains("Brand X only"))

        notes.finish()
        // Pausing and resuming the details screen makes it re-read the notes, so the menu title
        // switches to "Notes".
        detailsController.pause().resume()
        Screen.idle()
        assertEquals("Notes", noteItem().title)
    }
}
