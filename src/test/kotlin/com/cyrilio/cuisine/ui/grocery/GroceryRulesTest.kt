/*
 * Checks the edge rules and error paths that the grocery jobs depend on. These cover the
 * empty-list hint, accent-insensitive search, grouping by store or recipe with unset items last, a
 * cancelled sort result, leaving cart mode and when SMS is offered. They also cover note editing:
 * a blank note is refused, and a note can be edited or deleted through a confirmation dialog.
 * Items are seeded with GroceryScreen.add and results read back from the list rows, from Realm, or
 * from dialogs that ShadowDialog returns.
 */
package com.cyrilio.cuisine.ui.grocery

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItemNote
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.add
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.context
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.item
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.menu
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.open
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.row
import com.cyrilio.cuisine.ui.grocery.GroceryScreen.rows
import com.cyrilio.cuisine.utils.UserPreferencesManager
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The rules and error paths the grocery jobs rest on. */
@RunWith(AppRunner::class)
class GroceryRulesTest {

    @Test
    fun emptyListTellsHowToAddAndAnUnaccentedSearchFindsAccentedNames() {
        val activity = open()
        // On an empty list the empty-list views show the text telling the user how to add an item.
        assertTrue(activity.findViewById<View>(R.id.emptyListTextViews).isShown)
        assertTrue(Screen.texts(activity).containsAll(listOf("This list is empty.", "Tap + to add an item.")))

        // The item is added after the tab is open, and the list picks it up once queued work runs.
        add("Crème fraîche", toBuy = 1)
        Screen.idle()
        // An unaccented search string matches the accented name.
        activity.findViewById<EditText>(R.id.searchBox).setText("creme")
        assertEquals(listOf("Pantry", "Crème fraîche 1"), rows(activity))
    }

    @Test
    fun savedSortGroupsByStoreOrRecipeWithUnsetOnesLastUnderNotSpecified() {
        add("Milk", toBuy = 2, store = "Metro")
        add("Salt", toBuy = 1)
        add("Apples", toBuy = 3, store = "Costco")
        // The sort is set before the tab opens, so the first build of the list uses it.
        UserPreferencesManager.Grocery.setSortAlgorithm(GrocerySorting.STORE_AZ, context)
        val activity = open()
        // Stores are sorted A–Z as headers, and the item with no store comes last under "Not
        // specified".
        assertEquals(listOf("Costco", "Apples 3", "Metro", "Milk 2", "Not specified", "Salt 1"), rows(activity))

        // The recipe is stored with firebaseId "r1", and the item refers to it by that id as its
        // recipeId.
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(Recipe().apply { firebaseId = "r1"; nameEnglish = "Pancakes" }) }
        add("Flour", toBuy = 1, recipeId = "r1")
        UserPreferencesManager.Grocery.setSortAlgorithm(GrocerySorting.RECIPE_ZA, context)
        // Changing the preference does not redraw the tab, so a round trip to the pantry tab and
        // back rebuilds the list with it.
        activity.findViewById<View>(R.id.navigation_pantry).performClick()
        Screen.idle()
        activity.findViewById<View>(R.id.navigation_grocery).performClick()
        Screen.idle()
        val recipeRows = rows(activity)
        // Under Z–A the one recipe comes first and "Not specified" still comes last. The items
        // under it have no fixed order, so they are compared as a set.
        assertEquals(listOf("Pancakes", "Flour 1", "Not specified"), recipeRows.take(3))
        assertEquals(setOf("Apples 3", "Milk 2", "Salt 1"), recipeRows.drop(3).toSet())
    }

    @Test
    fun closingTheSortScreenKeepsTheSavedChoiceAndACancelledResultShowsByCategory() {
        add("Milk", toBuy = 2, category = FoodCategory.DAIRY_EGGS)
        add("Bread", toBuy = 1, category = FoodCategory.BAKERY)
        UserPreferencesManager.Grocery.setSortAlgorithm(GrocerySorting.ALPHABETICAL_ZA, context)
        val activity = open()
        // Z–A with no grouping shows no headers.
        assertEquals(listOf("Milk 2", "Bread 1"), rows(activity))

        menu(activity, R.id.nav_grocery_sorting)
        val intent = shadowOf(activity).nextStartedActivity
        val sort = Robolectric.buildActivity(GrocerySortActivity::class.java, intent).setup().get()
        sort.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(sort.isFinishing)
        // A cancelled result with no data groups the list by category, though the saved preference
        // stays Z–A, as the next assertion shows.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null)
        Screen.idle()
        assertEquals(listOf("Bakery", "Bread 1", "Dairy and eggs", "Milk 2"), rows(activity))
        assertEquals(GrocerySorting.ALPHABETICAL_ZA.ordinal, UserPreferencesManager.Grocery.getSortAlgorithm(context))
    }

    @Test
    fun leavingCartModeWithoutConfirmingBuysNothingAndClearsTheSelection() {
        add("Milk", toBuy = 2, stock = 1)
        val activity = open()
        menu(activity, R.id.nav_mark_items_purchased)
        row(activity, "Milk").itemView.performClick()
        // Selection is stored on the item itself, so it can be read back from Realm.
        assertTrue(item("Milk").isSelected)

        menu(activity, R.id.nav_cancel)
        // Cancel clears the selection, leaves the stock at 1, keeps the row listed and hides the
        // confirm button.
        assertFalse(item("Milk").isSelected)
        assertEquals(1, item("Milk").qtyStock)
        assertEquals(listOf("Pantry", "Milk 2"), rows(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.markAsPurchasedButton).visibility)
    }

    @Test
    fun smsIsOfferedOnlyWithTelephonyAndAnEmptyListIsNeitherPrintedNorSent() {
        val activity = open()
        // This test never turns on telephony, so the SMS item is not in the menu while print is.
        assertFalse(GroceryScreen.hasMenuItem(activity, R.id.nav_sms))
        assertTrue(GroceryScreen.hasMenuItem(activity, R.id.nav_print))
        menu(activity, R.id.nav_print)
        // SMS is not in the menu, so its id goes straight to the fragment's menu handler. Neither
        // it nor print on the empty list starts any activity.
        GroceryScreen.fragment(activity).onMenuItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.nav_sms))
        Screen.idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * Opens the notes screen directly for the named item, passing the name as an extra and
     * skipping the details screen.
     */
    private fun notesFor(name: String): Activity {
        val intent = Intent(context, GroceryItemNotesActivity::class.java).putExtra("currentGroceryItemName", name)
        return Robolectric.buildActivity(GroceryItemNotesActivity::class.java, intent).setup().get()
    }

    private fun noteDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * An empty list when the notes list is hidden, otherwise the text of each laid-out note row.
     */
    private fun notesShown(activity: Activity) =
        activity.findViewById<RecyclerView>(R.id.notesRecyclerView).let { list ->
            if (!list.isShown) emptyList() else (0 until list.childCount).map { list.getChildAt(it).findViewById<android.widget.TextView>(R.id.noteTextView).text.toString() }
        }

    @Test
    fun aBlankNoteIsRefusedAndANoteCanBeEditedAndDeleted() {
        add("Milk", toBuy = 1)
        // Needed here because open(), which normally sets these preferences, is not called.
        GroceryScreen.skipFirstLaunchScreens()
        val notes = notesFor("Milk")
        assertTrue(notes.findViewById<View>(R.id.emptyNotesLayout).isShown)

        shadowOf(notes).clickMenuItem(R.id.nav_note_plus)
        val blank = noteDialog()
        // Whitespace only counts as blank: an error shows, the dialog stays open and nothing is
        // stored.
        blank.findViewById<EditText>(R.id.noteEditText)!!.setText("   ")
        blank.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertTrue(Screen.texts(notes).contains("The note is empty."))
        assertTrue(blank.isShowing)
        assertEquals(0, Realm.getDefaultInstance().where(GroceryItemNote::class.java).findAll().size)
        blank.dismiss()
        // After the note dialog is closed, the latest remaining dialog is closed too, so the next
        // add starts with no dialog open.
        ShadowDialog.getLatestDialog().dismiss()

        shadowOf(notes).clickMenuItem(R.id.nav_note_plus)
        noteDialog().findViewById<EditText>(R.id.noteEditText)!!.setText("Brand X only")
        noteDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertEquals(listOf("Brand X only"), notesShown(notes))

        val list = notes.findViewById<RecyclerView>(R.id.notesRecyclerView)
        // Tapping a note opens it in the dialog, and saving replaces its text rather than adding a
        // second note.
        list.getChildAt(0).performClick()
        Screen.idle()
        noteDialog().findViewById<EditText>(R.id.noteEditText)!!.setText("Brand Y only")
        noteDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertEquals(listOf("Brand Y only"), notesShown(notes))

        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().last()
        // The swipe callback sits in a private field of ItemTouchHelper and is reached by
        // reflection, so a finished swipe can be reported without a gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.LEFT)
        Screen.idle()
        // The negative button on the delete confirmation keeps the note.
        noteDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Screen.idle()
        assertEquals(listOf("Brand Y only"), notesShown(notes))

        callback.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.LEFT)
        Screen.idle()
        // The positive button deletes it: the empty layout returns and no note is left in Realm.
        noteDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertTrue(notes.findViewById<View>(R.id.emptyNotesLayout).isShown)
        assertEquals(0, Realm.getDefaultInstance().where(GroceryItemNote::class.java).findAll().size)
    }
}
