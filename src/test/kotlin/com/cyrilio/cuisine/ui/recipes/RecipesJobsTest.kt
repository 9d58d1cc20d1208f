/*
 * Exercises the recipes tab under Robolectric against the catalogue that
 * RecipesScreen.useCatalogue sets up before each test and forgetCatalogue drops after. The tests
 * cover listing and search, details and portion scaling, the filter and sort screens, categories
 * and chefs, favourites, rating, share, print and video, the new-recipe wizard, and notes. A
 * screen the app starts is followed by taking its intent from shadowOf(...).nextStartedActivity
 * and building that activity, and results go back through receiveResult with the same intent. Each
 * started intent can be taken only once, so the order of taps and takes matters.
 * RecordingPrintManager and LoadingWebView at the end replace the print service and web view, only
 * for the share test.
 */
package com.cyrilio.cuisine.ui.recipes

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.ui.recipes.RecipesScreen.ingredientRows
import com.cyrilio.cuisine.ui.recipes.RecipesScreen.others
import android.content.Intent
import android.os.Looper
import android.widget.CompoundButton
import android.widget.RatingBar
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.cyrilio.cuisine.data.RecipeNote
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.ui.recipes.recipewizard.NewRecipeActivity
import com.cyrilio.cuisine.utils.uniqueRecipeId
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import io.realm.Realm
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.webkit.WebView
import org.robolectric.shadows.ShadowWebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppRunner::class)
@Config(qualifiers = "en-rCA")
class RecipesJobsTest {

    @Before
    fun catalogue() = RecipesScreen.useCatalogue()

    @After
    fun noCatalogue() = RecipesScreen.forgetCatalogue()

    /** The free catalogue read at launch is listed; search by name, category and author. */
    @Test
    fun recipesTabListsTheCatalogueAndSearchesByNameCategoryAndAuthor() {
        val activity = RecipesScreen.open()
        // The catalogue gives two recipes under other authors, compared sorted so list order does
        // not matter.
        assertEquals(listOf("Carrot soup", "Chicken pasta"), others(activity).sorted())
        // the 20 regular categories; the seasonal ones stay hidden while their remote flags are off
        assertEquals(20, activity.findViewById<RecyclerView>(R.id.recipeCategoriesRecyclerView).adapter!!.itemCount)

        val search = activity.findViewById<EditText>(R.id.searchBox)
        // Each pair is a query and the single recipe it must leave. The query text is the
        // assertion message, so a failure names the query.
        for ((text, found) in listOf("soup" to "Carrot soup", "Pasta" to "Chicken pasta", "Anne" to "Carrot soup")) {
            search.setText(text)
            Screen.idle()
            assertEquals(text, listOf(found), others(activity))
        }
        search.setText("nothing like it")
        Screen.idle()
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.emptyRecipeListTextView).visibility)
    }

    /** Details show times and scaled quantities; the ingredients go to the grocery list. */
    @Test
    fun recipeDetailsScalePortionsAndSendIngredientsToTheGroceryList() {
        val activity = RecipesScreen.open()
        val details = RecipesScreen.openDetails(activity, "Carrot soup")
        assertEquals("Carrot soup", details.findViewById<TextView>(R.id.recipeTitle).text.toString())
        // The rows as stored for 2 portions: 4 carrots and 500 ml of broth.
        assertEquals(listOf("4 carrots", "500 ml of broth"), ingredientRows(details))
        assertEquals("2 portions", details.findViewById<TextView>(R.id.portionsTextView).text.toString())

        details.findViewById<View>(R.id.plusPortionButton).performClick()
        details.findViewById<View>(R.id.plusPortionButton).performClick()
        Screen.idle()
        // Two plus taps take 2 portions to 4, so every quantity doubles: 4 carrots become 8 and
        // 500 ml become 1000 ml.
        assertEquals(listOf("8 carrots", "1000 ml of broth"), ingredientRows(details))

        details.findViewById<View>(R.id.addToGroceryListButton).performClick()
        Screen.idle()
        val items = Realm.getDefaultInstance().where(GroceryItem::class.java).findAll().associate { it.productName to it.qtyToBuy }
        // Items map productName to qtyToBuy. 8 carrots give 8, but 1000 ml of broth gives 1, so a
        // measured ingredient is not bought by its ml count.
        assertEquals(mapOf("Carrot" to 8, "Broth" to 1), items)
    }

    /** The filter screen's minimum rating (from the votes database) and time narrow the list. */
    @Test
    fun filterByMinimumRatingAndTimeNarrowsTheList() {
        val activity = RecipesScreen.open()
        shadowOf(activity).clickMenuItem(R.id.nav_recipe_filter)
        val started = shadowOf(activity).nextStartedActivity
        val filter = Robolectric.buildActivity(RecipeFilterActivity::class.java, started).setup().get()
        filter.findViewById<ChipGroup>(R.id.ratingChipGroup).check(R.id.fourStarsChip)
        // nav_save sets the filter's result. It is handed to the main activity with the very
        // intent that started the filter, so the request matches.
        shadowOf(filter).clickMenuItem(R.id.nav_save)
        shadowOf(activity).receiveResult(started, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        Screen.idle()
        // Of the two catalogue recipes, only the pasta passes a four-star minimum.
        assertEquals(listOf("Chicken pasta"), others(activity))
    }

    /** The sort screen's choice orders the list and is kept for the next time. */
    @Test
    fun sortByTotalTimeOrdersTheListAndIsKept() {
        val activity = RecipesScreen.open()
        shadowOf(activity).clickMenuItem(R.id.nav_recipe_sorting)
        val started = shadowOf(activity).nextStartedActivity
        val sort = Robolectric.buildActivity(RecipeSortActivity::class.java, started).setup().get()
        // The time switch is turned on and then totalTimeChip is picked, asking for order by total
        // time.
        sort.findViewById<CompoundButton>(R.id.timeSwitch).isChecked = true
        sort.findViewById<ChipGroup>(R.id.timeChipGroup).check(R.id.totalTimeChip)
        sort.findViewById<View>(R.id.saveButton).performClick()
        shadowOf(activity).receiveResult(started, shadowOf(sort).resultCode, shadowOf(sort).resultIntent)
        Screen.idle()
        // Under total-time order, the soup comes before the pasta.
        assertEquals(listOf("Carrot soup", "Chicken pasta"), others(activity))

        // A new sort screen built with no intent still shows the choice, so the choice is kept
        // outside the intent.
        val again = Robolectric.buildActivity(RecipeSortActivity::class.java).setup().get()
        assertTrue(again.findViewById<Chip>(R.id.totalTimeChip).isChecked)
    }

    /** A category card opens that category's recipes; the chef button opens the chef's recipes. */
    @Test
    fun categoryCardAndChefButtonListTheirRecipes() {
        val activity = RecipesScreen.open()
        val strip = activity.findViewById<RecyclerView>(R.id.recipeCategoriesRecyclerView)
        // Laying the strip out in a 100000 px wide box creates child views for the cards. Before
        // layout childCount is 0 and there is no card to click.
        strip.layout(0, 0, 100_000, 400)
        (0 until strip.childCount).map { strip.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.categoryName).text.toString() == "Soups" }.performClick()
        val category = Robolectric.buildActivity(RecipesFromCategoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The idle lets the category screen load its list before the names are read.
        Screen.idle()
        assertEquals(listOf("Carrot soup"), RecipesScreen.names(category, R.id.recipesRecyclerView))

        val details = RecipesScreen.openDetails(activity, "Chicken pasta")
        // The chef button is taken from the pasta's details, so the chef list must contain the
        // pasta.
        details.findViewById<View>(R.id.moreFromThisChefButton).performClick()
        val chef = Robolectric.buildActivity(RecipesFromChefActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        Screen.idle()
        assertEquals(listOf("Chicken pasta"), RecipesScreen.names(chef, R.id.recipesRecyclerView))
    }

    /** The heart moves a recipe to the favourites and back. */
    @Test
    fun favouriteMovesTheRecipeToTheFavouritesAndBack() {
        val activity = RecipesScreen.open()
        val details = RecipesScreen.openDetails(activity, "Carrot soup")
        // The favourite toggle is tapped on the details activity. back() returns to the main
        // screen before the two lists are read.
        shadowOf(details).clickMenuItem(R.id.menu_recipe_favorite)
        RecipesScreen.back()
        assertEquals(listOf("Carrot soup"), RecipesScreen.favourites(activity))
        assertEquals(listOf("Chicken pasta"), others(activity))

        // A second tap on the same details activity undoes the first and empties the favourites.
        shadowOf(details).clickMenuItem(R.id.menu_recipe_favorite)
        RecipesScreen.back()
        assertEquals(emptyList<String>(), RecipesScreen.favourites(activity))
    }

    /** A signed-in user rates a catalogue recipe once; the vote reaches the votes database. */
    @Test
    fun signedInUserRatesACatalogueRecipe() {
        val activity = RecipesScreen.open()
        // Creating the account signs the user in, which rating requires.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret1")
        val details = RecipesScreen.openDetails(activity, "Carrot soup")
        details.findViewById<View>(R.id.ratingLinearLayout).performClick()
        RecipesScreen.dialog().findViewById<RatingBar>(R.id.simpleRatingBar)!!.rating = 3f
        RecipesScreen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The main looper's clock moves 2 s ahead, so work posted with a delay after the vote runs
        // before the rating is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The stored rating must be exactly 3.0, a delta of 0, and the count text must read "1
        // rating" in the singular.
        assertEquals(3.0, RecipesScreen.recipe("Carrot soup").rating, 0.0)
        assertEquals("1 rating", details.findViewById<TextView>(R.id.ratingTextView).text.toString())
    }

    /** Share hands text and photo to a chooser, print to the print service, video to a viewer. */
    @Test
    @Config(shadows = [LoadingWebView::class, RecordingPrintManager::class])
    fun shareprintAndVideoHandTheRecipeToTheSystem() {
        // jobs lives in a companion object and outlives each test, so it is cleared before use.
        RecordingPrintManager.jobs.clear()
        val activity = RecipesScreen.open()
        val details = RecipesScreen.openDetails(activity, "Carrot soup")

        details.findViewById<View>(R.id.videoButton).performClick()
        val video = shadowOf(details).nextStartedActivity
        // The action and the Uri are compared together as one pair.
        assertEquals(Intent.ACTION_VIEW to "https://video.example/carrot-soup", video.action to video.dataString)

        // A web photo URL is set in a transaction before sharing. The checks then cover only the
        // chooser and the text it carries.
        RecipesScreen.recipe("Carrot soup").let { soup -> Realm.getDefaultInstance().executeTransaction { soup.photoUrl = "https://photos.example/soup.jpg" } }
        shadowOf(details).clickMenuItem(R.id.menu_share)
        val chooser = shadowOf(details).nextStartedActivity
        // The share intent itself rides inside the chooser as EXTRA_INTENT.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Carrot soup"))

        shadowOf(details).clickMenuItem(R.id.menu_print)
        // Print loads the recipe as HTML into a WebView, and the LoadingWebView shadow keeps the
        // last one, so its data must mention the ingredients.
        assertTrue(LoadingWebView.last!!.lastLoadDataWithBaseURL.data.contains("carrots"))
        Screen.idle()
        // After the idle, one job is recorded, named after the recipe.
        assertEquals(listOf("Carrot soup"), RecordingPrintManager.jobs)
    }

    /**
     * "+" then "create" opens the wizard; "Soup" with one ingredient and one step is listed
     * under the own recipes; its details scale; then it is edited and deleted with its notes.
     */
    @Test
    fun wizardCreatesAnOwnRecipeThatIsEditedThenDeleted() {
        // This is a var because RecipesScreen.back() hands back the main screen again after the
        // wizard.
        var activity = RecipesScreen.open()
        activity.findViewById<View>(R.id.addButton).performClick()
        Screen.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.createNewRecipe).performClick()
        // visible() attaches and shows the wizard's window, which setup() alone does not.
        val wizard = Robolectric.buildActivity(NewRecipeActivity::class.java, shadowOf(activity).nextStartedActivity).setup().visible().get()
        Screen.idle()
        wizard.findViewById<EditText>(R.id.recipeNameEditText).setText("Soup")
        // Three minus taps lower the portions. At the details below, a single plus tap turns the 2
        // units into 4, which fits a recipe saved with 1 portion.
        repeat(3) { wizard.findViewById<View>(R.id.minusPortionButton).performClick() }
        next(wizard)
        wizard.findViewById<View>(R.id.newIngredientButton).performClick()
        // The new-ingredient button first asks a question. yes() accepts it so the ingredient
        // dialog is the topmost one.
        yes()
        RecipesScreen.dialog().apply {
            findViewById<EditText>(R.id.nameEditText)!!.setText("Carrot")
            findViewById<EditText>(R.id.descriptionEditText)!!.setText("chopped")
            findViewById<EditText>(R.id.sizeStorageEditText)!!.setText("2")
            // The spinner position is looked up from RecipeUnit.UNITS in the display list rather
            // than hard-coded.
            findViewById<Spinner>(R.id.sizeUnitsSpinner)!!.setSelection(RecipeUnit.displayUnitValues().indexOf(RecipeUnit.UNITS))
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        next(wizard)
        wizard.findViewById<View>(R.id.newStepButton).performClick()
        yes()
        RecipesScreen.dialog().apply {
            findViewById<EditText>(R.id.stepEditText)!!.setText("Boil the carrot.")
            getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        next(wizard)
        assertTrue(wizard.isFinishing)

        activity = RecipesScreen.back()
        assertEquals(listOf("Carrot soup", "Chicken pasta", "Soup"), others(activity).sorted())
        val details = RecipesScreen.openDetails(activity, "Soup")
        details.findViewById<View>(R.id.plusPortionButton).performClick()
        assertEquals(listOf("4 chopped"), ingredientRows(details))

        shadowOf(details).clickMenuItem(R.id.menu_modify)
        val edit = Robolectric.buildActivity(NewRecipeActivity::class.java, shadowOf(details).nextStartedActivity).setup().visible().get()
        Screen.idle()
        edit.findViewById<EditText>(R.id.recipeNameEditText).setText("Carrot broth")
        // Three next taps pass the name, ingredient and step pages and save the edit.
        next(edit); next(edit); next(edit)
        // A rename made in English also sets the French name.
        assertEquals("Carrot broth", RecipesScreen.recipe("Carrot broth").nameFrench)

        // The note is tied to the recipe through uniqueRecipeId, so the delete below must remove
        // it.
        val note = RecipeNote().apply { recipeId = RecipesScreen.recipe("Carrot broth").uniqueRecipeId(); noteId = "n1"; noteText = "less salt" }
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(note) }
        shadowOf(details).clickMenuItem(R.id.menu_recipe_delete)
        // This confirms the delete question, after which the details screen must finish.
        RecipesScreen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertTrue(details.isFinishing)
        assertEquals(0, Realm.getDefaultInstance().where(RecipeNote::class.java).findAll().size)
        assertEquals(listOf("Carrot soup", "Chicken pasta"), others(RecipesScreen.back()).sorted())
    }

    /** Notes on a recipe: the first is added from the menu, then edited and deleted; a blank one is refused. */
    @Test
    fun notesAreAddedEditedAndDeletedAndABlankNoteIsRefused() {
        val activity = RecipesScreen.open()
        val details = RecipesScreen.openDetails(activity, "Carrot soup")
        shadowOf(details).clickMenuItem(R.id.menu_recipe_note)
        val notes = Robolectric.buildActivity(RecipeNotesActivity::class.java, shadowOf(details).nextStartedActivity).setup().get()
        // With no notes yet, the notes screen opens a new-note dialog straight away. It is kept
        // here to use again after the error.
        val newNote = RecipesScreen.dialog()
        // Saving it empty shows errorNote on top. Dismissing that error leaves newNote open for
        // text.
        newNote.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(notes.getString(R.string.errorNote), RecipesScreen.dialogText())
        RecipesScreen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        newNote.findViewById<EditText>(R.id.noteEditText)!!.setText("Add ginger")
        newNote.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertEquals(listOf("Add ginger"), noteTexts())

        // Tapping a row opens its note for editing in a dialog.
        firstNote(notes).performClick()
        RecipesScreen.dialog().findViewById<EditText>(R.id.noteEditText)!!.setText("Add fresh ginger")
        RecipesScreen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Add fresh ginger"), noteTexts())

        firstNote(notes).performClick()
        // In the edit dialog, NEUTRAL asks to delete and POSITIVE then confirms.
        RecipesScreen.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        RecipesScreen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        assertEquals(emptyList<String>(), noteTexts())
        assertEquals(View.VISIBLE, notes.findViewById<View>(R.id.emptyNotesLayout).visibility)
    }

    /**
     * Measures and lays the list out at 1080 by 1920 so rows exist as child views. If none does,
     * the failure message gives the adapter's count and whether the list is shown.
     */
    private fun firstNote(notes: RecipeNotesActivity): View {
        val list = notes.findViewById<RecyclerView>(R.id.recipeNotesRecyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return checkNotNull(list.getChildAt(0)) { "no row: ${list.adapter?.itemCount} notes, shown ${list.isShown}" }
    }

    private fun noteTexts() = Realm.getDefaultInstance().where(RecipeNote::class.java).findAll().map { it.noteText }

    /** Answers the topmost question: its button's listener runs through the dialog's handler. */
    private fun yes() {
        RecipesScreen.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
    }

    /**
     * Taps the wizard's next button and idles, so the next page, or the save on the last one,
     * completes.
     */
    private fun next(wizard: NewRecipeActivity) {
        wizard.findViewById<View>(R.id.nextButton).performClick()
        Screen.idle()
    }
}

/** The print service: records the jobs handed to it (Robolectric has none). */
@Implements(PrintManager::class)
class RecordingPrintManager {
    /**
     * Replaces PrintManager.print: it records the job name and returns null instead of a PrintJob.
     */
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter?, attributes: PrintAttributes?): PrintJob? {
        jobs += printJobName
        return null
    }

    companion object {
        /**
         * One list shared by all instances and tests.
         */
        val jobs = mutableListOf<String>()
    }
}

/** A web view whose pages finish loading (a page without base URL as "about:blank", as Android tells); keeps the last one. */
@Implements(WebView::class)
class LoadingWebView : ShadowWebView() {
    /**
     * Fires the successful page-load callbacks before handing the data to ShadowWebView, so a
     * WebViewClient waiting for the page to finish is called. A null base URL is passed on as
     * "about:blank". The view is then kept in last so the test can read the loaded HTML.
     */
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        performSuccessfulPageLoadClientCallbacks()
        super.loadDataWithBaseURL(baseUrl ?: "about:blank", data, mimeType, encoding, historyUrl)
        last = this
    }

    companion object {
        /**
         * Static and never reset here, so it holds whichever view loaded data last, in any test.
         */
        var last: LoadingWebView? = null
    }
}
