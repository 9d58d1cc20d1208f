/*
 * Checks that the unit chips of the measurement-units screen, reached through the drawer, change
 * what a recipe's details show. The recipes are the test catalogue that useCatalogue points the
 * app at before each test and forgetCatalogue clears after it. choose opens the units activity
 * from the intent the drawer started and taps one chip. Each test then opens a recipe through
 * RecipesScreen and reads its rows.
 */
package com.cyrilio.cuisine.ui.recipes

import android.app.Activity
import android.view.View
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.ui.settings.MeasurementUnitsActivity
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The unit settings, chosen from the drawer, change the quantities and temperatures a recipe shows. */
@RunWith(AppRunner::class)
class UnitSettingsJobTest {
    @Before
    fun catalogue() = RecipesScreen.useCatalogue()

    @After
    fun noCatalogue() = RecipesScreen.forgetCatalogue()

    /** Opens the units screen from the drawer and taps a chip. */
    private fun choose(main: Activity, chip: Int) {
        // performIdentifierAction runs the drawer item's handler without opening the drawer, and
        // the activity it starts is read back from the main activity's shadow.
        main.findViewById<NavigationView>(R.id.drawer_navigation_view).menu.performIdentifierAction(R.id.nav_unites, 0)
        Screen.idle()
        val units = Robolectric.buildActivity(MeasurementUnitsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        units.findViewById<View>(chip).performClick()
        Screen.idle()
    }

    @Test
    fun imperialUnitsFromTheDrawerShowTheMillilitresOfARecipeInCups() {
        val main = RecipesScreen.open()
        choose(main, R.id.imperialUnitsChip)

        val rows = RecipesScreen.ingredientRows(RecipesScreen.openDetails(main, "Carrot soup"))
        // The rows are the failure message, so a failing run shows what was actually displayed.
        assertTrue(rows.toString(), rows.any { "broth" in it && "cup" in it } && rows.none { "ml" in it })
    }

    @Test
    fun fahrenheitFromTheDrawerConvertsTheOvenTemperatureOfAStepAndNotAnEarlierQuantity() {
        val main = RecipesScreen.open()
        choose(main, R.id.fahrenheitChip)

        // The "200 g" of pasta is left as it is even though a number precedes it; only the oven
        // temperature comes out in °F.
        assertEquals(listOf("Cook 200 g of pasta, then bake 20 minutes at 390 °F."),
            RecipesScreen.stepRows(RecipesScreen.openDetails(main, "Chicken pasta")))
    }
}
