/*
 * Checks that launching the app yields a MainActivity whose bottom navigation holds five tabs, and
 * that clicking each tab moves the NavHostFragment's controller to that tab's destination and
 * shows the matching fragment. The tabs are clicked in the map's insertion order, so each check
 * starts from the previous tab's destination, and Screen.idle runs between every click and its
 * assertions.
 */
package com.cyrilio.cuisine.ui

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.ui.grocery.GroceryFragment
import com.cyrilio.cuisine.ui.menu.MenuFragment
import com.cyrilio.cuisine.ui.pantry.PantryFragment
import com.cyrilio.cuisine.ui.recipes.RecipesFragment
import com.cyrilio.cuisine.ui.searches.SearchesFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class MainActivityStartTest {

    @Test
    fun appStartsFromTheManifestWithFiveTabsEachOpeningItsFragment() {
        val activity = Screen.launch().get()
        assertTrue(activity is MainActivity)
        val bottomNavigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        // Counting the items catches a tab added to or removed from the menu without a matching
        // entry in the map below.
        assertEquals(5, bottomNavigation.menu.size())

        val tabs = mapOf(
            R.id.navigation_pantry to PantryFragment::class.java,
            R.id.navigation_grocery to GroceryFragment::class.java,
            R.id.navigation_menu to MenuFragment::class.java,
            R.id.navigation_recipes to RecipesFragment::class.java,
            R.id.navigation_searches to SearchesFragment::class.java,
        )
        // The launched activity is typed only as checked by the assertion above, which does not
        // narrow it, so the cast is needed to reach supportFragmentManager.
        val host = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        for ((tab, fragment) in tabs) {
            bottomNavigation.findViewById<android.view.View>(tab).performClick()
            Screen.idle()
            assertEquals(tab, host.navController.currentDestination?.id)
            // The primary navigation fragment of the host's child manager is the fragment shown
            // for the current destination; the !! fails the test when none is set.
            assertEquals(fragment, host.childFragmentManager.primaryNavigationFragment!!.javaClass)
        }
    }
}
