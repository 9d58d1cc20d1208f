package com.cyrilio.cuisine.ui.recipes

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager
import io.realm.Realm
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The recipes tab as a person reaches it, on the free catalogue of src/test/resources/recipes/. */
internal object RecipesScreen {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** The free-recipes and votes databases start from the two JSON files of the catalogue. */
    fun useCatalogue() {
        val dir = File(javaClass.getResource("/recipes/your_free_recipes_database_id.json")!!.toURI()).parentFile
        System.setProperty("cuisine.firebase.db.dir", dir.absolutePath)
    }

    fun forgetCatalogue() {
        System.clearProperty("cuisine.firebase.db.dir")
    }

    fun skipFirstLaunchScreens() {
        UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, context)
        UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, context)
        UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, context)
        UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, context)
        UserPreferencesManager.Showcases.setMenuButtonShowcaseDisplayed(true, context)
        UserPreferencesManager.Showcases.setRecipeDetailsShowcasesDisplayed(true, context)
        UserPreferencesManager.Showcases.setRecipeVideoButtonShowcaseDisplayed(true, context)
        UserPreferencesManager.Showcases.setNewRecipeShowcasesDisplayed(true, context)
        UserPreferencesManager.Showcases.setNewRecipeIngredientShowcasesDisplayed(true, context)
        UserPreferencesManager.Showcases.setNewRecipeStepShowcasesDisplayed(true, context)
    }

    private var main: ActivityController<Activity>? = null

    /** Launches the app and taps the recipes tab. */
    fun open(): MainActivity {
        skipFirstLaunchScreens()
        main = Screen.launch()
        val activity = main!!.get() as MainActivity
        themeBaseContext(activity)
        activity.findViewById<View>(R.id.navigation_recipes).performClick()
        Screen.idle()
        return activity
    }

    /**
     * Android hands a receiver the context it registered with (the tab's receiver: the main activity); Robolectric hands
     * it the sender's base context. The tab's receiver inflates its cards with that context: give it the sender's theme.
     */
    fun themeBaseContext(activity: Activity) = activity.baseContext.theme.setTo(activity.theme)

    /** Back on the tab after another screen: the main activity pauses and resumes. */
    fun back(): MainActivity {
        main!!.pause().resume()
        Screen.idle()
        return main!!.get() as MainActivity
    }

    /** The topmost dialog as an AlertDialog (the app's dialogs come from MaterialAlertDialogBuilder). */
    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun dialogText(): String = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun fragment(activity: MainActivity): RecipesFragment {
        val host = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as RecipesFragment
    }

    /** The names on the cards of one grid, when it shows. */
    fun names(activity: Activity, gridId: Int): List<String> {
        val grid = activity.findViewById<RecyclerView>(gridId)
        if (!grid.isShown) return emptyList()
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        grid.layout(0, 0, grid.measuredWidth, grid.measuredHeight)
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.recipeName).text.toString() }
    }

    fun others(activity: Activity) = names(activity, R.id.recipesRecyclerView)

    fun favourites(activity: Activity) = names(activity, R.id.favoriteRecipesRecyclerView)

    fun recipe(englishName: String): Recipe = Realm.getDefaultInstance().where(Recipe::class.java).equalTo("nameEnglish", englishName).findFirst()!!

    /** Taps a recipe card and starts the details screen it asks for. */
    fun openDetails(activity: Activity, englishName: String): RecipeDetailsActivity {
        val grids = listOf(R.id.favoriteRecipesRecyclerView, R.id.recipesRecyclerView)
        val gridId = grids.first { englishName in names(activity, it) }
        val grid = activity.findViewById<RecyclerView>(gridId)
        val index = names(activity, gridId).indexOf(englishName)
        grid.getChildAt(index).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val details = Robolectric.buildActivity(RecipeDetailsActivity::class.java, intent).setup().get()
        themeBaseContext(details)
        Screen.idle()
        return details
    }

    /** The ingredient rows of the details screen, as shown. */
    fun ingredientRows(activity: Activity) = rows(activity, R.id.ingredientGroupsRecyclerView, R.id.ingredientNameTextView)

    /** The step texts of the details screen, as shown. */
    fun stepRows(activity: Activity) = rows(activity, R.id.stepGroupsRecyclerView, R.id.stepTextView)

    private fun rows(activity: Activity, listId: Int, textId: Int): List<String> {
        val groups = activity.findViewById<RecyclerView>(listId)
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        groups.layout(0, 0, groups.measuredWidth, groups.measuredHeight)
        return Screen.visible(groups).mapNotNull { (it as? TextView)?.takeIf { v -> v.id == textId }?.text?.toString() }.toList()
    }
}
