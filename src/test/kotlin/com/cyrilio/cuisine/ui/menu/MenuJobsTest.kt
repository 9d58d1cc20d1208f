/*
 * Runs the menu planner's flows under Robolectric. These cover the two-week day list, adding
 * existing recipes and pantry meals to a day, cooking entries to take stock, deleting entries,
 * adding missing items to the grocery list and scheduling reminders. Before each test
 * MenuScreen.prepare is given EXPERT and EnqueuedWork.clear empties scheduled work, so each test
 * sees only the reminders it enqueues; After resets the plan to NONE. Each flow takes the intent
 * the menu started and builds that screen with MenuScreen.start. It then acts on the screen and
 * hands its result back with returnResult, because Robolectric does not pass results between
 * activities itself.
 */
package com.cyrilio.cuisine.ui.menu

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.groceryItemDao
import com.cyrilio.cuisine.notifications.EnqueuedWork
import com.cyrilio.cuisine.notifications.Notifications
import com.cyrilio.cuisine.ui.menu.MenuScreen.addFromSheet
import com.cyrilio.cuisine.ui.menu.MenuScreen.context
import com.cyrilio.cuisine.ui.menu.MenuScreen.day
import com.cyrilio.cuisine.ui.menu.MenuScreen.entry
import com.cyrilio.cuisine.ui.menu.MenuScreen.item
import com.cyrilio.cuisine.ui.menu.MenuScreen.openMenu
import com.cyrilio.cuisine.ui.menu.MenuScreen.ownRecipe
import com.cyrilio.cuisine.ui.menu.MenuScreen.pantryItem
import com.cyrilio.cuisine.ui.menu.MenuScreen.returnResult
import com.cyrilio.cuisine.ui.menu.MenuScreen.rowShowing
import com.cyrilio.cuisine.ui.menu.MenuScreen.settle
import com.cyrilio.cuisine.ui.menu.MenuScreen.start
import com.cyrilio.cuisine.ui.menu.MenuScreen.titles
import com.cyrilio.cuisine.ui.recipes.RecipeDetailsActivity
import com.cyrilio.cuisine.ui.recipes.RecipesScreen
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The menu planner's jobs, each from the app's start with Expert set as RevenueCat would set it. */
@RunWith(AppRunner::class)
class MenuJobsTest {

    @Before
    fun expert() {
        MenuScreen.prepare(SubscriptionType.EXPERT)
        // Without this, work left by an earlier test would break the single() checks on enqueued
        // reminders.
        EnqueuedWork.clear(context)
    }

    @After
    fun free() { UserManager.subscriptionType = SubscriptionType.NONE }

    @Test
    fun showsTwoWeeksFromTheFirstDayOfThisWeek() {
        val activity = openMenu()
        // The menu always lists fourteen days.
        assertEquals(14, MenuScreen.days(activity).adapter!!.itemCount)
        // firstDayOfWeek depends on the locale. Setting DAY_OF_WEEK to it moves the calendar to
        // the start of the current week, which is day index 0.
        val firstDay = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }
        val label = day(activity, 0).findViewById<TextView>(R.id.dateTextView).text.toString()
        // The label is also the failure message, so a mismatch shows what the row actually read.
        assertTrue(label, label.contains(firstDay.get(Calendar.DAY_OF_MONTH).toString()))
        assertTrue(day(activity, 13).findViewById<View>(R.id.emptyDailyMenuTextView).isShown)
    }

    @Test
    fun putsTwoExistingRecipesOnMonday() {
        // One favourite and two others, so the picker's favourites list holds 1 row and its other
        // list holds 2.
        ownRecipe("Pancakes", 4, favourite = true)
        ownRecipe("Chili", 4)
        ownRecipe("Soup", 2)
        val activity = openMenu()
        // Day index 1 is Monday because the week here starts on Sunday.
        assertTrue(day(activity, 1).findViewById<TextView>(R.id.dateTextView).text.startsWith("Mon"))

        // The returned intent is both what the picker is built from and what returnResult answers.
        val pick = addFromSheet(activity, 1, R.id.addExistingRecipe)
        val picker = start(MenuSelectRecipesActivity::class.java, pick)
        val favourites = picker.findViewById<RecyclerView>(R.id.favoriteRecipesRecyclerView)
        val others = picker.findViewById<RecyclerView>(R.id.recipesRecyclerView)
        assertEquals(1, favourites.adapter!!.itemCount)
        assertEquals(2, others.adapter!!.itemCount)
        rowShowing(favourites, "Pancakes").performClick()
        // "chi" filters the other recipes down to Chili alone, and settle lets the filter apply
        // before counting.
        picker.findViewById<EditText>(R.id.searchBox).setText("chi")
        settle()
        assertEquals(1, others.adapter!!.itemCount)
        rowShowing(others, "Chili").performClick()
        val save = picker.findViewById<Button>(R.id.saveButton)
        // The button label carries the number of recipes ticked, here Pancakes and Chili.
        assertEquals(context.getString(R.string.addRecipesMenu, 2), save.text.toString())
        save.performClick()
        returnResult(picker, activity, pick)

        // Only membership is checked, not the order within the day.
        assertEquals(setOf("Chili", "Pancakes"), titles(activity, 1).toSet())

        // The day's recipes come ticked; one unticked stays so when a search rebuilds the lists.
        val again = addFromSheet(activity, 1, R.id.addExistingRecipe)
        val picker2 = start(MenuSelectRecipesActivity::class.java, again)
        // Chili comes ticked as one of the day's recipes, so this click unticks it.
        rowShowing(picker2.findViewById(R.id.recipesRecyclerView), "Chili").performClick()
        // Searching and then clearing the box rebuilds both lists. The save must still leave Chili
        // unticked.
        picker2.findViewById<EditText>(R.id.searchBox).setText("s")
        settle()
        picker2.findViewById<EditText>(R.id.searchBox).setText("")
        settle()
        picker2.findViewById<View>(R.id.saveButton).performClick()
        returnResult(picker2, activity, again)
        assertEquals(listOf("Pancakes"), titles(activity, 1))
    }

    @Test
    fun mealFromPantryItemsCookedAndDefrostReminderPosted() {
        pantryItem("Tortillas", 10)
        pantryItem("Beef", 3)
        val activity = openMenu()

        val create = addFromSheet(activity, 1, R.id.addMealFromInventory)
        val meal = start(MenuCreateEditMealActivity::class.java, create)
        meal.findViewById<View>(R.id.selectGroceryItemsButton).performClick()
        val choose = shadowOf(meal).nextStartedActivityForResult.intent
        val chooser = start(MenuMealChooseGroceryItemsActivity::class.java, choose)
        val pantry = chooser.findViewById<RecyclerView>(R.id.inventoryRecyclerView)
        // Two taps pick 2 tortillas and one tap picks 1 beef, the amounts the meal will take from
        // stock.
        repeat(2) { rowShowing(pantry, "Tortillas").findViewById<View>(R.id.plusButton).performClick() }
        rowShowing(pantry, "Beef").findViewById<View>(R.id.plusButton).performClick()
        chooser.findViewById<View>(R.id.selectGroceryItemsButton).performClick()
        returnResult(chooser, meal, choose)
        meal.findViewById<EditText>(R.id.nameEditText).setText("Tacos")
        shadowOf(meal).clickMenuItem(R.id.nav_save)
        returnResult(meal, activity, create)
        assertEquals(listOf("Tacos"), titles(activity, 1))

        // A right swipe marks the meal cooked: tortillas go from 10 to 8 and beef from 3 to 2.
        MenuScreen.swipe(entry(activity, 1, "Tacos"), left = false)
        assertEquals(8, item("Tortillas").qtyStock)
        assertEquals(2, item("Beef").qtyStock)
        assertTrue(Screen.texts(activity).contains(context.getString(R.string.RecipeMarkedDone)))

        // The notification permission is granted first, so the defrost button opens the reminder
        // screen.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        entry(activity, 1, "Tacos").findViewById<View>(R.id.defrost_notification_button).performClick()
        val defrost = shadowOf(activity).nextStartedActivityForResult.intent
        val reminder = start(MenuMealDefrostNotificationActivity::class.java, defrost)
        // The reminder is set for tomorrow at 17:00 through the date field and the time picker.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        MenuScreen.pickDate(reminder.findViewById(R.id.dateTimeEditText), tomorrow)
        reminder.findViewById<TimePicker>(R.id.reminderTimePicker).apply { hour = 17; minute = 0 }
        shadowOf(reminder).clickMenuItem(R.id.nav_save)
        returnResult(reminder, activity, defrost)
        assertTrue(Screen.texts(activity).contains(context.getString(R.string.defrostNotificationSaved)))

        val work = EnqueuedWork.withTag(context, Notifications.MenuNotificationChannel).single()
        val at = (tomorrow.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 17); set(Calendar.MINUTE, 0) }
        // The work's initial delay should equal the time from now until that moment, compared in
        // seconds with 60 seconds of leeway.
        assertEquals((at.timeInMillis - System.currentTimeMillis()) / 1000.0, work.initialDelay / 1000.0, 60.0)
        // Runs the worker directly. Its notification title names the meal, then its items in the
        // order they were chosen.
        EnqueuedWork.run(context, work)
        val posted = EnqueuedWork.postedNotifications(context).single()
        assertEquals("Defrost for Tacos: Tortillas, Beef", posted.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun editsAMeal() {
        pantryItem("Tortillas", 10)
        pantryItem("Beef", 3)
        val activity = openMenu()
        // Puts a Tacos meal with 1 Beef on day index 2.
        MenuScreen.addMeal(activity, 2, "Tacos", "Beef" to 1)

        entry(activity, 2, "Tacos").performClick()
        // Editing starts without a result, so no result is handed back.
        val edit = start(MenuCreateEditMealActivity::class.java, shadowOf(activity).nextStartedActivity)
        assertEquals("Tacos", edit.findViewById<EditText>(R.id.nameEditText).text.toString())
        val items = edit.findViewById<RecyclerView>(R.id.mealGroceryItemsRecyclerView)
        assertEquals("1", rowShowing(items, "Beef").findViewById<TextView>(R.id.quantityTextView).text.toString())
        edit.findViewById<EditText>(R.id.nameEditText).setText("Fajitas")
        shadowOf(edit).clickMenuItem(R.id.nav_save)
        assertTrue(edit.isFinishing)

        // Leaving the menu tab and returning reloads the days, which is how the renamed meal
        // appears.
        activity.findViewById<View>(R.id.navigation_pantry).performClick()
        settle()
        activity.findViewById<View>(R.id.navigation_menu).performClick()
        settle()
        assertEquals(listOf("Fajitas"), titles(activity, 2))
    }

    @Test
    fun opensAMenuRecipeWithItsPortionsAndCooksThem() {
        // Chili serves 4 and takes 2 Beans, against 10 in stock.
        ownRecipe("Chili", 4, false, Triple("Beans", 2.0, RecipeUnit.UNKNOWN))
        pantryItem("Beans", 10)
        val activity = openMenu()
        MenuScreen.addRecipes(activity, 3, "Chili")

        val chili = entry(activity, 3, "Chili")
        // Each tap adds one portion, so four taps raise 4 portions to 8.
        repeat(4) { chili.findViewById<View>(R.id.plusPortionButton).performClick() }
        assertEquals(context.getString(R.string.portionsText, 8), chili.findViewById<TextView>(R.id.portionsTextView).text.toString())
        chili.performClick()
        val open = shadowOf(activity).nextStartedActivity
        // The menu's portion count travels to the details screen as the recipeServicesQty extra.
        assertEquals(8, open.getIntExtra("recipeServicesQty", 0))
        val details = start(RecipeDetailsActivity::class.java, open)
        assertTrue(Screen.texts(details).contains("Chili"))

        MenuScreen.swipe(entry(activity, 3, "Chili"), left = false)
        // 8 portions is twice the recipe, so 2 × 2 = 4 Beans are used and 10 − 4 = 6 remain.
        assertEquals(6, item("Beans").qtyStock)
    }

    @Test
    fun cookingHalfTheRecipesPortionsTakesHalfItsIngredients() {
        ownRecipe("Chili", 4, false, Triple("Beans", 2.0, RecipeUnit.UNKNOWN))
        pantryItem("Beans", 10)
        val activity = openMenu()
        MenuScreen.addRecipes(activity, 3, "Chili")
        // Two taps lower 4 portions to 2, half the recipe. Cooking then uses 1 Bean, leaving 9.
        repeat(2) { entry(activity, 3, "Chili").findViewById<View>(R.id.minusPortionButton).performClick() }
        MenuScreen.swipe(entry(activity, 3, "Chili"), left = false)
        assertEquals(9, item("Beans").qtyStock)
    }

    @Test
    fun removesAnEntryAfterYes() {
        ownRecipe("Chili", 4)
        val activity = openMenu()
        MenuScreen.addRecipes(activity, 1, "Chili")

        // A left swipe asks to confirm the removal, and "No" keeps the entry.
        MenuScreen.swipe(entry(activity, 1, "Chili"), left = true)
        assertEquals(context.getString(R.string.confirmDeleteRecipeMessage), MenuScreen.dialogMessage())
        Screen.clickText(activity, context.getString(R.string.no))
        assertEquals(listOf("Chili"), titles(activity, 1))

        MenuScreen.swipe(entry(activity, 1, "Chili"), left = true)
        Screen.clickText(activity, context.getString(R.string.yes))
        settle()
        assertEquals(emptyList<String>(), titles(activity, 1))
    }

    @Test
    fun addsMissingRecipeIngredientsAndMealItemsToTheGroceryList() {
        // Beans are out of stock, Onion has 5 and Cumin has no pantry item. Beans and Cumin are
        // therefore missing, which gives the count of 2 on the button.
        ownRecipe("Chili", 4, false, Triple("Beans", 2.0, RecipeUnit.UNKNOWN), Triple("Onion", 1.0, RecipeUnit.UNKNOWN), Triple("Cumin", 1.0, RecipeUnit.UNKNOWN))
        pantryItem("Beans", 0)
        pantryItem("Onion", 5)
        val activity = openMenu()
        MenuScreen.addRecipes(activity, 1, "Chili")

        entry(activity, 1, "Chili").findViewById<View>(R.id.addToCartButton).performClick()
        val toList = shadowOf(activity).nextStartedActivityForResult.intent
        val ingredients = start(MenuRecipeAddToGroceryListActivity::class.java, toList)
        val add = ingredients.findViewById<Button>(R.id.addToGroceryListButton)
        assertEquals(context.getString(R.string.addIngredientsGroceryList, 2), add.text.toString())
        // the user's untick stands: the count follows it and the cumin stays off the list
        RecipesScreen.ingredientRows(ingredients)
        // Finds the view showing "Cumin", then climbs to the nearest ancestor with a click
        // listener, which is the row that toggles it.
        var cumin: View = Screen.visible(ingredients.window.decorView).first { (it as? TextView)?.text?.contains("Cumin") == true }
        while (!cumin.hasOnClickListeners()) cumin = cumin.parent as View
        cumin.performClick()
        // With one ingredient left, the label switches to its singular form.
        assertEquals(context.getString(R.string.addIngredientGroceryList), add.text.toString())
        add.performClick()
        returnResult(ingredients, activity, toList)
        assertTrue(Screen.texts(activity).contains(context.getString(R.string.itemsAddedToGroceryList)))
        // Beans get the recipe's 2 to buy, Onion stays at 0, and no Cumin item is created.
        assertEquals(2, item("Beans").qtyToBuy)
        assertEquals(0, item("Onion").qtyToBuy)
        assertTrue(Realm.getDefaultInstance().groceryItemDao().getGroceryItems().none { it.productName == "Cumin" })

        // A Soup meal with 3 Onion on day index 2.
        MenuScreen.addMeal(activity, 2, "Soup", "Onion" to 3)

        entry(activity, 2, "Soup").findViewById<View>(R.id.addToCartButton).performClick()
        val mealToList = shadowOf(activity).nextStartedActivityForResult.intent
        val items = start(MenuMealAddToGroceryListActivity::class.java, mealToList)
        items.findViewById<View>(R.id.addToGroceryListButton).performClick()
        returnResult(items, activity, mealToList)
        // Adding the meal's items sets Onion's quantity to buy to the meal's 3.
        assertEquals(3, item("Onion").qtyToBuy)
    }

    @Test
    fun setsAFreeTextReminder() {
        ownRecipe("Chili", 4)
        val activity = openMenu()
        MenuScreen.addRecipes(activity, 1, "Chili")

        entry(activity, 1, "Chili").findViewById<View>(R.id.notification_button).performClick()
        val remind = shadowOf(activity).nextStartedActivityForResult.intent
        val reminder = start(MenuItemNotificationActivity::class.java, remind)
        reminder.findViewById<EditText>(R.id.reminder_edit_text).setText("Buy bread")
        // The date is three days ahead, so the reminder is scheduled in the future.
        MenuScreen.pickDate(reminder.findViewById(R.id.dateTimeEditText), Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) })
        reminder.findViewById<View>(R.id.saveButton).performClick()
        returnResult(reminder, activity, remind)

        assertTrue(Screen.texts(activity).contains(context.getString(R.string.reminderSaved)))
        val work = EnqueuedWork.withTag(context, Notifications.MenuNotificationChannel).single()
        // The typed text reaches the worker as the notificationText input.
        assertEquals("Buy bread", work.input.getString("notificationText"))
    }
}
