/*
 * Drives the recipe import flow under Robolectric and checks the result both on screen and in the
 * default Realm. Each run taps "+" and the import entry on the main screen, then builds
 * RecipeImportActivity from the intent that tap started, and then builds one importer screen the
 * same way. The importer is handed an export as if the user had picked it in the document picker.
 * The builders at the bottom make every export in memory (zip entries, gzipped JSON, HTML with
 * microdata or JSON-LD) and write it under context.cacheDir, so no fixture files are needed.
 * UserManager.subscriptionType gates the chooser and is global, so tests set it first and free()
 * puts it back to NONE.
 */
package com.cyrilio.cuisine.ui.recipes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.core.content.FileProvider
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAuthor
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.recipes.RecipesScreen.context
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.CookBookUtils
import com.cyrilio.cuisine.utils.PaprikaUtils
import com.cyrilio.cuisine.utils.RecipeKeeperUtils
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import io.realm.Realm
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Base64
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The chooser of imports from other apps, and each importer run on a small export of two recipes. */
@RunWith(AppRunner::class)
@Config(qualifiers = "en-rCA")
class RecipeFileImportJobsTest {

    /**
     * Runs after every test, so a PRO or EXPERT level set by one test cannot carry into the next.
     */
    @After
    fun free() { UserManager.subscriptionType = SubscriptionType.NONE }

    /** A free user meets the upsell; a paid one gets the chooser, whose buttons start the three importers. */
    @Test
    fun importChooserIsForPaidUsersAndStartsEachImporter() {
        UserManager.subscriptionType = SubscriptionType.NONE
        // With no subscription the import entry starts PurchaseSubscriptionActivity instead of the
        // chooser; only the class name of the started intent is compared.
        assertEquals(PurchaseSubscriptionActivity::class.java.name, chooseImport(RecipesScreen.open()).component!!.className)

        UserManager.subscriptionType = SubscriptionType.PRO
        // The chooser is built from the intent the main screen actually started, so any extras the
        // app puts on it reach the chooser.
        val chooser = Robolectric.buildActivity(RecipeImportActivity::class.java, chooseImport(RecipesScreen.open())).setup().get()
        // Each click starts one activity, and nextStartedActivity takes it off the shadow's queue,
        // so the list holds the buttons' targets in click order and is compared in that order.
        val started = listOf(R.id.importPaprikaButton, R.id.importRecipeKeeperButton, R.id.importCookBookButton).map {
            chooser.findViewById<View>(it).performClick()
            shadowOf(chooser).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(PaprikaImportActivity::class, RecipeKeeperImportActivity::class, CookBookImportActivity::class).map { it.java.name }, started)
    }

    /** A Paprika export lands among the own recipes with ingredients, steps, category, times and photo. */
    @Test
    fun paprikaExportIsImportedAmongOwnRecipes() {
        // importThroughChooser goes through the whole run, from the EXPERT subscription to
        // confirming the success dialog, and returns the main screen.
        val main = importThroughChooser(R.id.importPaprikaButton, PaprikaImportActivity::class.java, paprikaExport(), R.string.successImportingPaprikaRecipes)
        // others also asserts that exactly two recipes hang under the own author, so both files of
        // the export were read and neither was imported twice.
        assertEquals(listOf("Pancakes", "Soup"), others(main))
        val soup = RecipesScreen.recipe("Soup")
        assertEquals(listOf("carrots", "broth"), ingredientNames(soup))
        assertEquals(listOf("Boil the carrots.", "Blend."), stepTexts(soup))
        // The export's category label ends up stored as the string "9". The CookBook test below
        // expects the same stored value for its own label.
        assertEquals("9", soup.categories)
        // Times are stored in seconds: "10 min" gives 600 and "30 min" gives 1800. "2 servings"
        // gives 2.
        assertEquals(listOf(600, 1800, 2), listOf(soup.preparationTime, soup.cookingTime, soup.servicesQty))
        // The embedded photo_data comes back as a content Uri under the app's provider authority,
        // not as the base64 text.
        assertTrue(soup.photoUrl.startsWith("content://com.cyrilio.cuisine.provider/"))
    }

    /** A Recipe Keeper export (one HTML page of recipes) lands among the own recipes. */
    @Test
    fun recipeKeeperExportIsImportedAmongOwnRecipes() {
        val main = importThroughChooser(R.id.importRecipeKeeperButton, RecipeKeeperImportActivity::class.java, recipeKeeperExport(), R.string.successImportingRecipeKeeperRecipes)
        assertEquals(listOf("Pancakes", "Soup"), others(main))
        val soup = RecipesScreen.recipe("Soup")
        assertEquals(listOf("carrots", "broth"), ingredientNames(soup))
        assertEquals(listOf("Boil the carrots.", "Blend."), stepTexts(soup))
        // PT10M and PT30M give 600 and 1800 seconds. The yield "4-6 servings" gives 4, the lower
        // bound.
        assertEquals(listOf(600, 1800, 4), listOf(soup.preparationTime, soup.cookingTime, soup.servicesQty))
    }

    /** A CookBook export (an HTML page a recipe, JSON-LD inside) lands among the own recipes. */
    @Test
    fun cookBookExportIsImportedAmongOwnRecipes() {
        val main = importThroughChooser(R.id.importCookBookButton, CookBookImportActivity::class.java, cookBookExport(), R.string.successImportingCookBookRecipes)
        assertEquals(listOf("Pancakes", "Soup"), others(main))
        val soup = RecipesScreen.recipe("Soup")
        assertEquals(listOf("carrots", "broth"), ingredientNames(soup))
        assertEquals(listOf("Boil the carrots.", "Blend."), stepTexts(soup))
        // The times here come from the JSON-LD durations PT10M and PT30M, and the yield "2
        // servings" gives 2.
        assertEquals(listOf("9", 600, 1800, 2), listOf(soup.categories, soup.preparationTime, soup.cookingTime, soup.servicesQty))
    }

    /** Each importer refuses a file of another kind with its message, and imports nothing. */
    @Test
    fun eachImporterRefusesAFileOfAnotherKind() {
        // The importers are built directly below, without the main screen or the chooser.
        UserManager.subscriptionType = SubscriptionType.PRO
        // The archive holds a single text entry, so none of the three readers should accept it.
        val plainText = zip("notes.txt" to "Buy flour".toByteArray())
        for ((screen, message) in listOf(
            PaprikaImportActivity::class.java to R.string.notPaprikaRecipeFile,
            RecipeKeeperImportActivity::class.java to R.string.notRecipeKeeperRecipeFile,
            CookBookImportActivity::class.java to R.string.notCookBookRecipeFile,
        )) {
            // All three importers get the same file. Each refusal dialog is read before the next
            // importer is built.
            pick(Robolectric.buildActivity(screen).setup().get(), plainText)
            assertEquals(context.getString(message), RecipesScreen.dialogText())
        }
        // This counts every Recipe in the default Realm, so one check covers all three importers
        // at once.
        assertEquals(0, Realm.getDefaultInstance().where(Recipe::class.java).findAll().size)
    }

    /** Rules of the readers: what counts as an export of each kind, and the separators and numbering they strip. */
    @Test
    fun readersRecogniseTheirArchivesAndSplitLinesAndSteps() {
        // A zip holding only an HTML page is not a Paprika archive, and a Paprika export is not a
        // Recipe Keeper one.
        val html = zip("recipes.html" to "<html></html>".toByteArray())
        assertFalse(PaprikaUtils.isPaprikaArchive(html))
        assertTrue(PaprikaUtils.isPaprikaArchive(paprikaExport()))
        assertFalse(RecipeKeeperUtils.isRecipeKeeperArchive(paprikaExport()))
        // Bytes that are not a zip at all make isCookBookArchive return false rather than throw.
        assertFalse(CookBookUtils.isCookBookArchive(file("plain.zip", "not a zip".toByteArray())))

        // Paprika's "\n" separated lines, "\n\n" counting as one break
        val pancakes = PaprikaUtils.extractPaprikaRecipes(paprikaExport()).first { it.name == "Pancakes" }
        // The reader joins the ingredient lines with "---", which is the form kept in the
        // ingredients field.
        assertEquals("2 cups flour---3 eggs", pancakes.ingredients)
        // Recipe Keeper: the numbering of the steps goes, blank paragraphs are dropped, "4-6" gives 4 portions
        val keeper = RecipeKeeperUtils.extractRecipeKeeperRecipes(context, recipeKeeperExport()).first { it.name == "Soup" }
        // The numbers are stripped: "1. Boil the carrots." becomes "Boil the carrots.". The "3."
        // paragraph is empty once its number goes, so it is dropped. That leaves two steps in a
        // single group.
        assertEquals(listOf("Boil the carrots.", "Blend."), keeper.stepGroups!!.single().steps.map { it.stepText })
        assertEquals(4, keeper.portions)
        // CookBook: pages under __MACOSX/ are not read
        val withMac = zip("a.html" to cookBookPage("Pancakes", "Breakfast", "1 cup flour"), "__MACOSX/._a.html" to cookBookPage("Ghost", "", "x"))
        assertEquals(listOf("Pancakes"), CookBookUtils.extractCookBookRecipes(context, withMac).map { it.name })
    }

    // --- the run through the screens

    /** "+" on the recipes tab, then "import from other apps": the screen the app starts. */
    private fun chooseImport(main: MainActivity): Intent {
        main.findViewById<View>(R.id.addButton).performClick()
        // The "+" button shows a dialog, and the idle lets it appear before
        // ShadowDialog.getLatestDialog() is asked for it.
        Screen.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.importFromOtherApps).performClick()
        // The import entry starts an activity rather than showing it, so the caller receives the
        // intent and builds the next screen from it.
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Runs one import as a user would: EXPERT subscription, main screen, chooser, the given
     * button, the importer screen, the picked file, then the success dialog. button picks the
     * importer in the chooser and screen is the class to build from the intent it starts. success
     * is the string the final dialog must show. After checking that the importer is finishing, it
     * returns the main screen reached by going back.
     */
    private fun importThroughChooser(button: Int, screen: Class<out Activity>, export: File, success: Int): MainActivity {
        UserManager.subscriptionType = SubscriptionType.EXPERT
        val main = RecipesScreen.open()
        val chooser = Robolectric.buildActivity(RecipeImportActivity::class.java, chooseImport(main)).setup().get()
        chooser.findViewById<View>(button).performClick()
        val importer = Robolectric.buildActivity(screen, shadowOf(chooser).nextStartedActivity).setup().get()
        pick(importer, export)
        // The import can outlast a single idle pass, so the dialog is polled for. Matching its
        // text as well as isShowing keeps an earlier dialog from satisfying the wait.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && RecipesScreen.dialogText() == context.getString(success) }
        RecipesScreen.dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        // Confirming the success dialog must close the importer.
        assertTrue(importer.isFinishing)
        return RecipesScreen.back()
    }

    /** Taps "import" and hands the file back as the document picker does: a content Uri. */
    private fun pick(importer: Activity, export: File) {
        importer.findViewById<View>(R.id.importButton).performClick()
        val picker = shadowOf(importer).nextStartedActivityForResult.intent
        // The import button has to start ACTION_OPEN_DOCUMENT for a result; the request taken here
        // is the one answered below.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // getUriForFile throws if the file lies outside the provider's declared paths, which is
        // why the exports are written under cacheDir.
        val uri = FileProvider.getUriForFile(context, "com.cyrilio.cuisine.provider", export)
        shadowOf(importer).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        Screen.idle()
    }

    /**
     * Polls condition every 20 ms, calling Screen.idle() between tries. After 20 s of wall-clock
     * time it fails with "timed out". The sleep gives other threads real time to run between
     * checks.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            Screen.idle()
        }
    }

    /**
     * Asserts exactly two recipes under the author named by R.string.ownRecipeAuthor;
     * findFirst()!! fails the test if that author was never created. It then returns the names
     * from RecipesScreen.others sorted, so the order of entries in the export does not matter.
     */
    private fun others(main: MainActivity): List<String> {
        val own = Realm.getDefaultInstance().where(RecipeAuthor::class.java).equalTo("authorName", context.getString(R.string.ownRecipeAuthor)).findFirst()!!
        assertEquals(2, own.recipes.size)
        return RecipesScreen.others(main).sorted()
    }

    /**
     * Ingredient groups and step groups are flattened in order, and only the English fields are
     * compared.
     */
    private fun ingredientNames(recipe: Recipe) = recipe.ingredientGroups.flatMap { it.ingredients }.map { it.nameEnglish }
    private fun stepTexts(recipe: Recipe) = recipe.stepGroups.flatMap { it.steps }.map { it.textEnglish }

    // --- the exports, made here in the shapes the readers take

    private fun file(name: String, bytes: ByteArray) = File(context.cacheDir, name).apply { writeBytes(bytes) }

    /**
     * The archive is built in memory and written under a name from System.nanoTime(), so each call
     * gets its own file and no export overwrites another.
     */
    private fun zip(vararg entries: Pair<String, ByteArray>): File {
        val out = ByteArrayOutputStream()
        // use closes the ZipOutputStream before out.toByteArray(). The central directory is
        // written on close, and without it the bytes are not a readable zip.
        ZipOutputStream(out).use { zip -> for ((name, bytes) in entries) { zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry() } }
        return file("export${System.nanoTime()}.zip", out.toByteArray())
    }

    /**
     * Closing the GZIPOutputStream inside use writes the gzip trailer before the bytes are taken.
     */
    private fun gzip(text: String) = ByteArrayOutputStream().also { GZIPOutputStream(it).use { gz -> gz.write(text.toByteArray()) } }.toByteArray()

    /**
     * A 4 by 4 ARGB_8888 bitmap compressed to PNG and base64-encoded. It is built once, on first
     * use, for the photo_data field.
     */
    private val photo: String by lazy {
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        Base64.getEncoder().encodeToString(png.toByteArray())
    }

    /** A zip of gzipped JSON recipes; "\n" in the JSON text separates the lines. */
    private fun paprikaExport() = zip(
        "Pancakes.paprikarecipe" to gzip("""{"name":"Pancakes","ingredients":"2 cups flour\n\n3 eggs","directions":"Mix.\nFry.","servings":"4 servings","prep_time":"5 min","cook_time":"10 min","categories":["Breakfast"],"rating":4.0}"""),
        "Soup.paprikarecipe" to gzip("""{"name":"Soup","ingredients":"4 carrots\n500 ml broth","directions":"Boil the carrots.\nBlend.","servings":"2 servings","prep_time":"10 min","cook_time":"30 min","categories":["Soups"],"photo_data":"$photo"}"""),
    )

    /** A zip of one HTML page holding both recipes, as schema.org microdata in "recipe-details" blocks. */
    private fun recipeKeeperExport(): File {
        // One recipe-details block. Every recipe gets the same category, favourite flag and
        // PT10M/PT30M times. Each ingredient and step becomes one <p>, so an empty string gives an
        // empty paragraph.
        fun details(name: String, yield: String, ingredients: List<String>, steps: List<String>) = """
            <div class="recipe-details">
              <meta itemprop="recipeIsFavourite" content="False"><meta itemprop="recipeCategory" content="Soups">
              <h2 itemprop="name">$name</h2><span itemprop="recipeYield">$yield</span>
              <meta itemprop="prepTime" content="PT10M"><meta itemprop="cookTime" content="PT30M">
              <div itemprop="recipeIngredients">${ingredients.joinToString("") { "<p>$it</p>" }}</div>
              <div itemprop="recipeDirections">${steps.joinToString("") { "<p>$it</p>" }}</div>
            </div>"""
        // Soup carries an empty ingredient and a step "3." with nothing after its number; these
        // are the two cases the reader must drop.
        val page = "<html><body>" + details("Pancakes", "2 servings", listOf("2 cups flour", "3 eggs"), listOf("1. Mix.", "2. Fry.")) +
            details("Soup", "4-6 servings", listOf("4 carrots", "", "500 ml broth"), listOf("1. Boil the carrots.", "2. Blend.", "3.")) + "</body></html>"
        // An empty "images/" directory entry sits next to recipes.html in the archive.
        return zip("images/" to ByteArray(0), "recipes.html" to page.toByteArray())
    }

    /**
     * A page with an empty JSON-LD script before the recipe's own, so the reader must pass over a
     * blank block. Each ingredient becomes a string in recipeIngredient and each step a HowToStep
     * object. Values are spliced in without escaping, so they must hold no quotes.
     */
    private fun cookBookPage(name: String, category: String, vararg ingredients: String, steps: List<String> = listOf("Mix.")): ByteArray = """
        <html><head><script type="application/ld+json"> </script><script type="application/ld+json">
        {"@type":"Recipe","name":"$name","recipeCategory":"$category","recipeYield":"2 servings","prepTime":"PT10M","cookTime":"PT30M",
         "recipeIngredient":[${ingredients.joinToString(",") { "\"$it\"" }}],
         "recipeInstructions":[${steps.joinToString(",") { "{\"@type\":\"HowToStep\",\"text\":\"$it\"}" }}]}
        </script></head><body></body></html>""".toByteArray()

    /** A zip of HTML pages, a recipe each in its JSON-LD. */
    private fun cookBookExport() = zip(
        "Pancakes.html" to cookBookPage("Pancakes", "Breakfast", "2 cups flour", "3 eggs", steps = listOf("Mix.", "Fry.")),
        "Soup.html" to cookBookPage("Soup", "Soup", "4 carrots", "500 ml broth", steps = listOf("Boil the carrots.", "Blend.")),
    )
}
