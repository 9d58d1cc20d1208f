/*
 * Runs the web-search tab against a local server that Web.serve fills from routes, a map from host
 * and path to HTML. filter opens the filter activity from the searches menu, lets the caller act
 * on it, saves, and returns the result to the main activity. The test first saves an empty choice,
 * which is refused, then three sites with a four-star minimum, and relaunches to see that choice
 * kept. A search must then give one row per chosen site in exactly three requests, scrolling the
 * first row must fetch its second page, and tapping a result must open a preview whose import
 * stores the recipe and opens its details.
 */
package com.cyrilio.cuisine.ui.searches

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.html
import com.cyrilio.cuisine.recipes.Web
import com.cyrilio.cuisine.ui.recipes.RecipeDetailsActivity
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.utils.UserPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Choose three sites, search them, page a row, preview and import a result (on a screen tall enough for three rows). */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class WebSearchJobsTest {
    /**
     * One result block in the markup served for the first site: a div of class ce_recipe around a
     * link and a post-block__title heading.
     */
    private fun card(name: String, href: String) = "<div class=\"ce_recipe\"><a href=\"$href\"><h2 class=\"post-block__title\">$name</h2></a></div>"
    /**
     * The names are already in alphabetical order, so they equal both the sorted headers and the
     * comma-joined preference written by the filter.
     */
    private val sites = listOf("Food Network Canada", "PBS Food", "Skinny Taste")

    /**
     * The first site's search page has three cards and its page 2 has one, so its row grows from 3
     * to 4 items. Only the first result has a recipe page, a JSON-LD Recipe built by Web.ldPage,
     * which is what the import reads.
     */
    private val routes = mapOf(
        "www.foodnetwork.ca/search/lasagne" to html("<html><body>" +
            listOf("Lasagne", "Lasagne Bolognese", "Veggie Lasagne").joinToString("") {
                // Each href is derived from the card's name: "Lasagne Bolognese" becomes
                // /recipe/lasagne-bolognese/.
                card(it, "https://www.foodnetwork.ca/recipe/${it.lowercase().replace(' ', '-')}/")
            } + "</body></html>"),
        "www.foodnetwork.ca/search/lasagne/?page=2" to html("<html><body>${card("Lasagne Soup", "https://www.foodnetwork.ca/recipe/lasagne-soup/")}</body></html>"),
        "www.pbs.org/food/?s=lasagne" to html("<html><body><div class=\"item\"><a href=\"https://www.pbs.org/food/recipes/lasagna/\"><h2 class=\"entry-title\">PBS Lasagna</h2></a></div></body></html>"),
        "www.skinnytaste.com/?s=lasagne" to html("<html><body><article class=\"post\"><a href=\"https://www.skinnytaste.com/lasagna/\"><h2 class=\"entry-title\">Skinny Lasagna</h2></a></article></body></html>"),
        "www.foodnetwork.ca/recipe/lasagne/" to html(Web.ldPage(
            """{"@type":"Recipe","name":"Lasagne","image":[""],"recipeYield":"4","recipeIngredient":["1 cup ricotta"],
            "recipeInstructions":[{"@type":"HowToStep","text":"Bake."}]}""")),
    )

    /**
     * Flattens the tree depth first with the root before its children, and a view that is not a
     * ViewGroup contributes only itself.
     */
    private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    /** The result row of a site, as the horizontal list in it. */
    private fun row(main: Activity, site: String): RecyclerView {
        // Only attached children are searched, which is why the screen is configured tall enough
        // for all three rows to be laid out.
        val rows = main.findViewById<RecyclerView>(R.id.searchRecyclerView)
        val rowView = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.headerTextView).text == site }
        return rowView.findViewById(R.id.searchResultsRecyclerView)
    }

    /**
     * Scans the whole window rather than one list, so any header anywhere on screen is counted.
     */
    private fun headers(main: Activity): List<String> = views(main.window.decorView)
        .filter { it.id == R.id.headerTextView }.map { (it as TextView).text.toString() }

    /** Opens the filter screen from the searches menu, lets [choose] act on it, saves and returns the result. */
    private fun filter(main: Activity, choose: (SearchesFilterActivity) -> Unit): SearchesFilterActivity {
        // The filter is started for a result, so the request has to be taken from
        // nextStartedActivityForResult for receiveResult to match it below.
        shadowOf(main).clickMenuItem(R.id.nav_search_filter)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(SearchesFilterActivity::class.java.name, request.component!!.className)
        val screen = Robolectric.buildActivity(SearchesFilterActivity::class.java, request).setup().get()
        choose(screen)
        shadowOf(screen).clickMenuItem(R.id.nav_save)
        assertTrue(screen.isFinishing)
        // The filter's result code and intent are delivered to the main activity as its activity
        // result.
        shadowOf(main).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        Screen.idle()
        return screen
    }

    @Test
    fun searchTheChosenSitesPageARowAndImportAResult() {
        Web.serve(routes).use { net ->
            Web.skipStartScreens()
            var main = Screen.launch().get()
            main.findViewById<View>(R.id.navigation_searches).performClick()
            Screen.idle()

            // An empty choice is refused and the previous list (all sites) kept
            val refused = filter(main) { it.findViewById<View>(R.id.deselectAllButton).performClick() }
            // The screen still finishes, since filter asserts isFinishing, but it shows the
            // empty-selection message first.
            assertTrue(Screen.texts(refused).toString(), Web.context.getString(R.string.filterWebsiteEmpty) in Screen.texts(refused))
            // The refused save leaves the stored list at the full site list, which has more than
            // 50 entries.
            assertTrue(UserPreferencesManager.WebsiteSearches.getLastSearchedWebsites(Web.context).split(",").size > 50)

            // Three sites and four stars or more
            filter(main) { screen ->
                screen.findViewById<View>(R.id.deselectAllButton).performClick()
                // After everything is deselected, each site is ticked by tapping its label.
                sites.forEach { Screen.clickText(screen, it) }
                screen.findViewById<View>(R.id.fourStarsChip).performClick()
            }
            assertEquals(sites.joinToString(","), UserPreferencesManager.WebsiteSearches.getLastSearchedWebsites(Web.context))
            assertEquals(RecipeFilteringMinimumRating.FourStarsPlus, UserPreferencesManager.WebsiteSearches.getSearchRating(Web.context))

            // the choice is kept on the next start
            main = Screen.launch().get()
            // The second launch reads the saved choice back from preferences.
            main.findViewById<View>(R.id.navigation_searches).performClick()
            Screen.idle()

            // One row a chosen site, nothing asked of the others
            val box = main.findViewById<EditText>(R.id.searchBox)
            box.setText("lasagne")
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // The explain text, the screen description plus the request count, tells a timeout
            // what was on screen and how far the network got.
            Web.waitFor("three rows", explain = { "${Screen.describe(main)} after ${net.server.requestCount} requests" }) { headers(main).sorted() == sites }
            // Exactly three requests, one search per chosen site; no other site is queried.
            assertEquals(3, net.server.requestCount)
            assertTrue(Screen.texts(main).containsAll(listOf("Lasagne", "PBS Lasagna", "Skinny Lasagna")))

            // scrolling a row to its end fetches the next page
            row(main, "Food Network Canada").scrollBy(5000, 0)
            // The row was scrolled 5000 pixels to the right, past its three cards; reaching the
            // end requests page 2, and 4 is the 3 first-page cards plus the 1 second-page card.
            Web.waitFor("page 2") { row(main, "Food Network Canada").adapter!!.itemCount == 4 }

            // Tap a result → preview → import
            val name = views(row(main, "Food Network Canada")).first { (it as? TextView)?.text == "Lasagne" }
            // The title TextView itself may have no listener, so the walk goes up through its
            // parents to the first view that has one and clicks that.
            generateSequence(name) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            val started = shadowOf(main).nextStartedActivity
            // The preview receives the result's href unchanged.
            assertEquals("https://www.foodnetwork.ca/recipe/lasagne/", started.getStringExtra("recipeUrl"))
            val preview = Robolectric.buildActivity(SearchResultImportActivity::class.java, started).setup().get()
            Web.waitFor("the preview") { "Lasagne" in Screen.texts(preview) }
            shadowOf(preview).clickMenuItem(R.id.nav_import)
            // Importing stores the recipe under the site's root URL as its author.
            assertEquals(listOf("Lasagne"), Web.recipesOfAuthor("https://www.foodnetwork.ca"))
            assertEquals(RecipeDetailsActivity::class.java.name, shadowOf(preview).nextStartedActivity.component!!.className)
        }
    }
}
