/*
 * Robolectric tests, run under AppRunner, that drive the menu tab through the MenuScreen helpers
 * and check two things: the Expert upsell, and the error dialogs of the meal and reminder forms.
 * Each test first calls MenuScreen.prepare to set the subscription and mark the start screens as
 * seen, then opens the menu, then acts. Assertions compare the shown dialog text with the app's
 * own string resources.
 */
package com.cyrilio.cuisine.ui.menu

import android.view.View
import android.widget.EditText
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.ui.menu.MenuScreen.addFromSheet
import com.cyrilio.cuisine.ui.menu.MenuScreen.context
import com.cyrilio.cuisine.ui.menu.MenuScreen.day
import com.cyrilio.cuisine.ui.menu.MenuScreen.dialogMessage
import com.cyrilio.cuisine.ui.menu.MenuScreen.entry
import com.cyrilio.cuisine.ui.menu.MenuScreen.openMenu
import com.cyrilio.cuisine.ui.menu.MenuScreen.settle
import com.cyrilio.cuisine.ui.menu.MenuScreen.start
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The menu's rules: Expert only (upsell once, then at each paid action), and what its forms refuse. */
@RunWith(AppRunner::class)
class MenuRulesTest {

    /**
     * prepare writes the global UserManager.subscriptionType, so this resets it to NONE; otherwise
     * an EXPERT test would leak its subscription into the next test.
     */
    @After
    fun free() { UserManager.subscriptionType = SubscriptionType.NONE }

    @Test
    fun aFreeUserMeetsTheExpertUpsellOnceOnOpeningThenOnAdding() {
        MenuScreen.prepare(SubscriptionType.NONE)
        // Forces the once-only menu upsell to count as unseen, whatever an earlier test stored in
        // the preferences.
        UserPreferencesManager.Menu.setMenuUpsellScreenShown(false, context)
        val activity = openMenu()
        // nextStartedActivity removes each launch it returns and gives null once none are left,
        // which ends the sequence, so each call sees only launches made since the previous call;
        // only PurchaseSubscriptionActivity launches are kept, mapped to the tier they ask for.
        fun upsells() = generateSequence { shadowOf(activity).nextStartedActivity }
            .filter { it.component?.className == PurchaseSubscriptionActivity::class.java.name }
            .map { it.getStringExtra("minimumSubscriptionMode") }.toList()
        assertEquals(listOf("EXPERT"), upsells())

        // A round trip to the pantry and back must not upsell again, because the upsell shown on
        // opening is remembered.
        activity.findViewById<View>(R.id.navigation_pantry).performClick()
        settle()
        activity.findViewById<View>(R.id.navigation_menu).performClick()
        settle()
        assertEquals(emptyList<String>(), upsells())

        // For a free user, "+" on a day is a paid action: it upsells once more and leaves no
        // dialog showing, so the add sheet is not offered.
        day(activity, 1).findViewById<View>(R.id.plusButton).performClick()
        settle()
        assertEquals(listOf("EXPERT"), upsells())
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun aMealNeedsANameAndAtLeastOneItem() {
        MenuScreen.prepare(SubscriptionType.EXPERT)
        // A pantry item exists so the meal form has something it could offer, but none is
        // selected.
        MenuScreen.pantryItem("Beef", 3)
        val activity = openMenu()
        val meal = start(MenuCreateEditMealActivity::class.java, addFromSheet(activity, 1, R.id.addMealFromInventory))

        shadowOf(meal).clickMenuItem(R.id.nav_save)
        // With both fields empty, one dialog lists the name error first, then the item error,
        // separated by a blank line.
        assertEquals(context.getString(R.string.ErrorNameMeal) + "\n\n" + context.getString(R.string.ErrorSelectItems), dialogMessage())
        meal.findViewById<EditText>(R.id.nameEditText).setText("Tacos")
        shadowOf(meal).clickMenuItem(R.id.nav_save)
        assertEquals(context.getString(R.string.ErrorSelectItems), dialogMessage())
        // A refused save leaves the form open.
        assertFalse(meal.isFinishing)
    }

    @Test
    fun remindersRefuseNothingToDefrostNoTextAndNoDate() {
        MenuScreen.prepare(SubscriptionType.EXPERT)
        // Chili and Tacos both use Beef, so each has something the defrost screens could list.
        MenuScreen.ownRecipe("Chili", 4, false, Triple("Beef", 1.0, RecipeUnit.UNKNOWN))
        MenuScreen.pantryItem("Beef", 3)
        val activity = openMenu()
        MenuScreen.addRecipes(activity, 1, "Chili")
        MenuScreen.addMeal(activity, 2, "Tacos", "Beef" to 1)

        entry(activity, 1, "Chili").findViewById<View>(R.id.defrost_notification_button).performClick()
        val recipeDefrost = start(MenuRecipeDefrostNotificationActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent)
        shadowOf(recipeDefrost).clickMenuItem(R.id.nav_save)
        // On the recipe's defrost screen, saving with nothing chosen is refused with the "empty
        // defrost reminder" error.
        assertEquals(context.getString(R.string.ErrorEmptyDefrostReminder), dialogMessage())

        entry(activity, 2, "Tacos").findViewById<View>(R.id.defrost_notification_button).performClick()
        val mealDefrost = start(MenuMealDefrostNotificationActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent)
        shadowOf(mealDefrost).clickMenuItem(R.id.nav_save)
        // The meal's defrost screen refuses instead with the missing-date error.
        assertEquals(context.getString(R.string.ErrorEmptyReminderDate), dialogMessage())

        entry(activity, 1, "Chili").findViewById<View>(R.id.notification_button).performClick()
        val reminder = start(MenuItemNotificationActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent)
        reminder.findViewById<View>(R.id.saveButton).performClick()
        // The plain reminder checks its text first; only once text is set does it complain about
        // the date.
        assertEquals(context.getString(R.string.ErrorEmptyReminder), dialogMessage())
        reminder.findViewById<EditText>(R.id.reminder_edit_text).setText("Buy bread")
        reminder.findViewById<View>(R.id.saveButton).performClick()
        assertEquals(context.getString(R.string.ErrorEmptyReminderDate), dialogMessage())
        listOf(recipeDefrost, mealDefrost, reminder).forEach { assertFalse(it.isFinishing) }
    }
}
