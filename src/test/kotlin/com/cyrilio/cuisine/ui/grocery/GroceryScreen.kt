/*
 * Gives the grocery tests one way to reach the tab and read it. It marks the first-launch screens
 * as seen, launches MainActivity and taps the grocery tab, stores items in Realm, and turns the
 * RecyclerView's rows into "header" or "name qty" strings. It also finds a row's holder, reports a
 * finished swipe, and triggers toolbar menu items. Items and sort preferences must be stored
 * before open() for the first build of the list to show them, and row and swipe rely on rows
 * forcing a layout first.
 */
package com.cyrilio.cuisine.ui.grocery

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.groceryItemDao
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager
import io.realm.Realm

/** The grocery tab as a person reaches it, and what its list shows. */
internal object GroceryScreen {
    /**
     * A getter rather than a stored value, so each test gets the application context of its own
     * run.
     */
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Start-up screens and one-time hints already seen, so the tab opens straight to the list. */
    fun skipFirstLaunchScreens() {
        UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, context)
        UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, context)
        UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, context)
        UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, context)
        UserPreferencesManager.Showcases.setGroceryShowcasesDisplayed(true, context)
        UserPreferencesManager.SwipeAnimations.setGroceryListAnimationShown(true, context)
    }

    fun open(): MainActivity {
        skipFirstLaunchScreens()
        // Screen.launch's result is unwrapped and cast, so a different launched activity would
        // fail here.
        val activity = Screen.launch().get() as MainActivity
        // The idle lets the tab's fragment load its list before the caller reads it.
        activity.findViewById<View>(R.id.navigation_grocery).performClick()
        Screen.idle()
        return activity
    }

    fun fragment(activity: MainActivity): GroceryFragment {
        val host = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Works only while the grocery tab is the primary navigation fragment. On another tab the
        // cast fails.
        return host.childFragmentManager.primaryNavigationFragment as GroceryFragment
    }

    /**
     * Stores an item with price 0.0 and RecipeUnit.UNITS, with stock and amount to buy in their
     * positional slots. It defaults to Pantry, and store and recipe are left unset unless given.
     */
    fun add(name: String, toBuy: Int, stock: Int = 0, category: FoodCategory = FoodCategory.PANTRY, store: String = "", recipeId: String = "") =
        GroceryItemDataManager.createGroceryItem(context, "", name, category, 0.0, RecipeUnit.UNITS, stock, 0, toBuy,
            store = store, recipeId = recipeId)

    /**
     * Looks the item up by name, and the !! fails the test if no such item is stored.
     */
    fun item(name: String): GroceryItem = Realm.getDefaultInstance().groceryItemDao().getGroceryListItemByName(name)!!

    fun list(activity: MainActivity): RecyclerView = activity.findViewById(R.id.groceryRecyclerView)

    /** The rows shown, in order: a header as its text, an item as "name qty". */
    fun rows(activity: MainActivity): List<String> {
        val list = list(activity)
        // A hidden list counts as empty, which the empty-search checks rely on.
        if (!list.isShown) return emptyList()
        // Measuring and laying out at a fixed, very tall size makes the RecyclerView create a
        // child for every row, so the rows below the usual screen height are counted too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // A header row is read by its header text, and an item row by its name and quantity text
        // joined with a space.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            row.findViewById<android.widget.TextView>(R.id.headerTextView)?.text?.toString()
                ?: "${row.findViewById<android.widget.TextView>(R.id.groceryItemNameTextView).text} ${row.findViewById<android.widget.TextView>(R.id.quantityTextView).text}"
        }
    }

    fun row(activity: MainActivity, name: String): RecyclerView.ViewHolder {
        // Called for its layout side effect, so holders exist for every row.
        rows(activity)
        val list = list(activity)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .first { (it as? GroceryAdapter.GroceryItemHolder)?.binding?.groceryItemNameTextView?.text == name }
    }

    /** A finished swipe on the row, as the list's ItemTouchHelper reports it. */
    fun swipe(activity: MainActivity, name: String, direction: Int) {
        val list = list(activity)
        // Uses the last ItemTouchHelper attached to the list, reads its private callback by
        // reflection, and calls onSwiped directly with the row's holder and direction.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().last()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(row(activity, name), direction)
        Screen.idle()
    }

    fun menu(activity: MainActivity, id: Int) {
        // Acts as if the item was tapped, then lets the work it posts run.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
        Screen.idle()
    }

    /**
     * Menu.findItem finds an item whether or not it is visible, so this reports only whether the
     * item was added to the toolbar menu.
     */
    fun hasMenuItem(activity: MainActivity, id: Int) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id) != null
}
