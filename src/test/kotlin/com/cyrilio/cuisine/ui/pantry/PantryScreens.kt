package com.cyrilio.cuisine.ui.pantry

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.utils.UserPreferencesManager
import io.realm.Realm
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test helpers for the pantry tab and the item form, shared by ui/pantry and ui/inventory tests. */
internal object PantryScreens {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The app on its first tab (the pantry), past the one-a-launch start screens and the guides. */
    fun open(): Activity {
        UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, context)
        UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, context)
        UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, context)
        UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, context)
        UserPreferencesManager.Showcases.setMenuButtonShowcaseDisplayed(true, context)
        UserPreferencesManager.Showcases.setPantryShowcasesDisplayed(true, context)
        UserPreferencesManager.Showcases.setPantryGroceryModeShowcasesDisplayed(true, context)
        UserPreferencesManager.Showcases.setPantryAddEditShowcasesDisplayed(true, context)
        UserPreferencesManager.SwipeAnimations.setPantryListAnimationShown(true, context)
        return Screen.launch().get()
    }

    fun stock(name: String, qtyStock: Int, category: FoodCategory = FoodCategory.PANTRY, upc: String = "",
              storage: InventoryStorage = InventoryStorage.NOT_SPECIFIED, autoAdd: Boolean = false, expiry: Double = 0.0) =
        GroceryItemDataManager.createGroceryItem(context, upc, name, category, 0.0, RecipeUnit.UNKNOWN, qtyStock, 0, 0,
            storage, expiryDate = expiry, autoAddToGrocery = autoAdd)

    fun item(name: String): GroceryItem? =
        Realm.getDefaultInstance().where(GroceryItem::class.java).equalTo("productName", name).findFirst()

    fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.inventoryRecyclerView)

    /** Lets frames and short timers run, then lays the list out. */
    fun settle(activity: Activity, millis: Long = 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        val rv = list(activity)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        Screen.idle()
    }

    /** The rows the list shows: a header as its text, an item as "name qty". */
    fun rows(activity: Activity): List<String> {
        settle(activity)
        val rv = list(activity)
        if (!rv.isShown) return emptyList()
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map { row ->
            val name = row.findViewById<TextView?>(R.id.groceryItemNameTextView)
            if (name == null) row.findViewById<TextView>(R.id.headerTextView).text.toString()
            else "${name.text} ${row.findViewById<TextView>(R.id.quantityTextView).text}"
        }
    }

    fun row(activity: Activity, name: String): View {
        rows(activity)
        val rv = list(activity)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView?>(R.id.groceryItemNameTextView)?.text?.toString() == name }
    }

    /** A finger drags the row across the list (dx < 0: to the left) and lifts, as ItemTouchHelper reads a swipe. */
    fun swipe(activity: Activity, name: String, toRight: Boolean) {
        val rv = list(activity)
        val row = row(activity, name)
        val y = (row.top + row.bottom) / 2f
        val startX = rv.width / 2f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, t: Long) {
            val event = MotionEvent.obtain(down, down + t, action, x, y, 0)
            rv.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, startX, 0)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, startX + (if (toRight) 1 else -1) * step * 50f, step * 10L)
        send(MotionEvent.ACTION_UP, startX + (if (toRight) 1 else -1) * 500f, 110)
        settle(activity, 2000)
    }

    /** A finger on the row showing [text]: the touch goes to the first clickable view under it. */
    fun tapRow(activity: Activity, text: String) {
        var view: View = Screen.roots(activity).firstNotNullOfOrNull { root ->
            Screen.visible(root).firstOrNull { (it as? TextView)?.text?.toString() == text }
        } ?: error("no visible \"$text\" in ${Screen.describe(activity)}")
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        Screen.idle()
    }

    /** The texts of every dialog still showing, the ones under the topmost too. */
    fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { dialog ->
        Screen.visible(dialog.window!!.decorView).mapNotNull { (it as? TextView)?.text?.toString() }.toList()
    }

    /** Starts the activity that [caller] started last (an Intent as Android hands it over). */
    fun <T : Activity> next(caller: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(caller).nextStartedActivity
        check(intent.component?.className == type.name) { "started $intent, not ${type.name}" }
        val started = Robolectric.buildActivity(type, intent).setup().get()
        Screen.idle()
        return started
    }

    /** Waits (up to 10 s) for work on other threads, such as a lookup on the local web server, to reach the screen. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            Screen.idle()
        }
    }
}
