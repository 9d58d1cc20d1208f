package com.cyrilio.cuisine.ui.menu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAuthorDataManager
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.groceryItemDao
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import io.realm.Realm
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/** The menu tab as a person uses it: days, entries, their buttons and swipes, and the screens they open. */
internal object MenuScreen {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Start-up screens and one-time guides already seen; the paid state as RevenueCat would leave it. */
    fun prepare(subscription: SubscriptionType) {
        UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, context)
        UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, context)
        UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, context)
        UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, context)
        UserPreferencesManager.Showcases.setMenuButtonShowcaseDisplayed(true, context)
        UserPreferencesManager.Showcases.setMenuAddEntryButtonShowcaseDisplayed(true, context)
        UserPreferencesManager.Showcases.setMenuEntryButtonsShowcasesDisplayed(true, context)
        UserPreferencesManager.SwipeAnimations.setMenuRecipeListAnimationShown(true, context)
        UserManager.subscriptionType = subscription
    }

    /** Runs the main looper with time going on, so layouts, animations and short delays happen. */
    fun settle(millis: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun openMenu(): MainActivity {
        val activity = Screen.launch().get() as MainActivity
        activity.findViewById<View>(R.id.navigation_menu).performClick()
        settle()
        return activity
    }

    // --- data, through the app's data managers ---

    fun ownRecipe(name: String, servings: Int, favourite: Boolean = false, vararg ingredients: Triple<String, Double, RecipeUnit>) {
        val recipe = Recipe().apply {
            nameEnglish = name; nameFrench = name; servicesQty = servings; isFavorite = favourite; isModifiable = true
            ingredientGroups.add(RecipeIngredientGroup().apply {
                ingredientGroupNumber = 1
                ingredients.forEachIndexed { i, (ingredient, quantity, unit) ->
                    this.ingredients.add(RecipeIngredient().apply {
                        nameEnglish = ingredient; nameFrench = ingredient; nameFrenchEurope = ingredient
                        descriptionEnglish = ingredient; this.quantity = quantity; units = unit.rawValue; orderNumber = i + 1
                    })
                }
            })
        }
        RecipeAuthorDataManager.createRecipeAuthorWithRecipe(authorName = "Me", recipe = recipe)
    }

    /** A pantry item counted in pieces, as the pantry form saves one without a size (size 0, no unit). */
    fun pantryItem(name: String, stock: Int, size: Double = 0.0, units: RecipeUnit = RecipeUnit.UNKNOWN) =
        GroceryItemDataManager.createGroceryItem(context, "", name, FoodCategory.PANTRY, size, units, stock, 0, 0)

    fun item(name: String): GroceryItem = Realm.getDefaultInstance().groceryItemDao().getGroceryItems().first { it.productName == name }

    // --- the two weeks ---

    fun days(activity: Activity): RecyclerView = activity.findViewById(R.id.menuItemsRecyclerView)

    fun day(activity: Activity, position: Int): View {
        val days = days(activity)
        days.scrollToPosition(position)
        settle()
        return days.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun entryRows(day: View): List<View> {
        val entries = day.findViewById<RecyclerView>(R.id.menuItemsRecyclerView)
        return if (!entries.isShown) emptyList() else (0 until entries.childCount).map { entries.getChildAt(it) }
    }

    fun titles(activity: Activity, position: Int): List<String> =
        entryRows(day(activity, position)).map { it.findViewById<TextView>(R.id.entryTitle).text.toString() }

    fun entry(activity: Activity, position: Int, title: String): View =
        entryRows(day(activity, position)).first { it.findViewById<TextView>(R.id.entryTitle).text.toString() == title }

    /** A finger dragged across most of the entry's width, left or right, then lifted. */
    fun swipe(row: View, left: Boolean) {
        val list = row.parent as RecyclerView
        val y = row.top + row.height / 2f
        val startX = if (left) list.width * 0.9f else list.width * 0.1f
        val endX = if (left) list.width * 0.1f else list.width * 0.9f
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, time: Long) {
            val event = MotionEvent.obtain(down, time, action, x, y, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, startX, down)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, startX + (endX - startX) * step / 10, down + step * 16L)
        send(MotionEvent.ACTION_UP, endX, down + 176)
        settle(1500)
    }

    // --- other screens ---

    /** The bottom sheet of a day's "+" and the screen its choice starts for a result. */
    fun addFromSheet(activity: Activity, position: Int, choice: Int): Intent {
        day(activity, position).findViewById<View>(R.id.plusButton).performClick()
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        settle()
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /** "+" on the day, "existing recipe", the recipes ticked by name, "Add": the picker's result back on the menu. */
    fun addRecipes(activity: Activity, position: Int, vararg names: String) {
        val pick = addFromSheet(activity, position, R.id.addExistingRecipe)
        val picker = start(MenuSelectRecipesActivity::class.java, pick)
        names.forEach { rowShowing(picker.findViewById(R.id.recipesRecyclerView), it).performClick() }
        picker.findViewById<View>(R.id.saveButton).performClick()
        returnResult(picker, activity, pick)
    }

    /** "+" on the day, "meal", the items and how many of each (as the item chooser leaves them), a name, save. */
    fun addMeal(activity: Activity, position: Int, name: String, vararg items: Pair<String, Int>) {
        val create = addFromSheet(activity, position, R.id.addMealFromInventory)
        val meal = start(MenuCreateEditMealActivity::class.java, create)
        items.forEach { (item, quantity) ->
            GroceryItemDataManager.setQtyToAddMenu(context, item(item), quantity)
            GroceryItemDataManager.setSelection(item(item), true)
        }
        meal.findViewById<EditText>(R.id.nameEditText).setText(name)
        shadowOf(meal).clickMenuItem(R.id.nav_save)
        returnResult(meal, activity, create)
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get().also { settle() }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    fun returnResult(from: Activity, to: Activity, startIntent: Intent) {
        val shadow = shadowOf(from)
        shadowOf(to).receiveResult(startIntent, shadow.resultCode, shadow.resultIntent)
        settle()
    }

    fun rowShowing(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { row ->
            Screen.visible(row).any { (it as? TextView)?.text?.toString() == text }
        }

    fun pickDate(field: View, date: Calendar) {
        field.performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** The message of the dialog on screen (error and question dialogs). */
    fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
