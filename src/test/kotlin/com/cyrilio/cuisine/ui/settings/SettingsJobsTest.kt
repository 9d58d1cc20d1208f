/*
 * Drives MainActivity's navigation drawer under Robolectric and checks what each entry does. A
 * test taps a menu item, then reads the intent Robolectric recorded for the application. It either
 * builds the target activity from that intent or inspects the intent itself; chooser wrappers are
 * unwrapped first. Setup marks the startup screens as already shown and then drains the launch
 * intents, so each test reads only the intents its own taps start. Teardown puts back the
 * subscription type and the default locales, because some tests change this process-wide state.
 */
package com.cyrilio.cuisine.ui.settings

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.LocaleList
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.ui.AboutActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.WebviewActivity
import com.cyrilio.cuisine.ui.inventory.FoodCategorySelectionActivity
import com.cyrilio.cuisine.ui.inventory.InventoryAddEditActivity
import com.cyrilio.cuisine.ui.pantry.PantryScreens
import com.cyrilio.cuisine.utils.FirebaseUtils
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.zip.ZipFile

/** The drawer's settings, help and links, each from MainActivity. */
@RunWith(AppRunner::class)
class SettingsJobsTest {
    /**
     * A getter, not a stored value, so each access asks ApplicationProvider for the context of the
     * running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var main: MainActivity

    @Before
    fun launchPastStartupScreens() {
        // The cast to MainActivity below throws if the launch ends elsewhere, so all four startup
        // flags are set before launching.
        UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, app)
        UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, app)
        UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, app)
        UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, app)
        main = Screen.launch().get() as MainActivity
        // Drains the intents recorded during launch, so that drawer() returns the intent from its
        // own tap and not an older one.
        clearStarted()
    }

    @After
    fun restore() {
        // Tests raise the subscription to PRO and switch the app to French; both outlive a single
        // test, so they are reset here.
        UserManager.subscriptionType = SubscriptionType.NONE
        LocaleList.setDefault(LocaleList(Locale.US))
        Locale.setDefault(Locale.US)
    }

    /**
     * Pops the oldest intent recorded for the application, or null once that queue is empty.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun clearStarted() {
        // The loop body is empty because each call to nextStarted already removes one intent; it
        // stops at the first null.
        while (nextStarted() != null) Unit
    }

    /** Taps a drawer entry and returns the intent it hands to the system. */
    private fun drawer(itemId: Int): Intent? {
        // performIdentifierAction runs the item's selection handling as a tap would, without
        // opening the drawer first.
        main.findViewById<NavigationView>(R.id.drawer_navigation_view).menu.performIdentifierAction(itemId, 0)
        Screen.idle()
        // Null when the entry starts no activity, which the version test relies on.
        return nextStarted()
    }

    private inline fun <reified A : Activity> open(intent: Intent?): A {
        // Fails when the intent is null, has no explicit component, or targets a class other than
        // A.
        assertEquals(A::class.java.name, intent!!.component!!.className)
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the looper is idled.
        return Robolectric.buildActivity(A::class.java, intent).setup().get().also { Screen.idle() }
    }

    /** Clicks the list row that shows this text (rows take the click, not their text views). */
    private fun clickRow(list: RecyclerView, text: String) {
        // Only rows currently attached to the RecyclerView are searched, and first throws
        // NoSuchElementException if none of them shows the text.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> Screen.visible(row).any { (it as? TextView)?.text?.toString() == text } }
        row.performClick()
        Screen.idle()
    }

    /** Clicks the card around the text (the card takes the click, not its text view). */
    private fun clickCard(activity: Activity, text: String) {
        var view: View = Screen.visible(activity.window.decorView).first { (it as? TextView)?.text?.toString() == text }
        // Climbs the parents until one has a click listener, which is the card that handles the
        // tap.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        Screen.idle()
    }

    /**
     * Share and mail entries wrap their real intent in ACTION_CHOOSER; this asserts the wrapper
     * and returns the inner intent from EXTRA_INTENT.
     */
    private fun chooserTarget(intent: Intent?): Intent {
        assertEquals(Intent.ACTION_CHOOSER, intent!!.action)
        @Suppress("DEPRECATION")
        return intent.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun choosingALanguageStoresItsCodeAndRestartsTheAppInIt() {
        // The row is found by the language's own label, "français (Canada)", while the app is
        // still in English.
        val languages = open<LanguagesActivity>(drawer(R.id.nav_language))
        clickRow(languages.findViewById(R.id.languagesRecyclerView), "français (Canada)")
        // The stored setting is the language tag fr-CA, not the label the user tapped.
        assertEquals("fr-CA", UserPreferencesManager.Language.getLanguageSetting(app))
        val restart = nextStarted()!!
        // The restart must target the package's launch activity. Only the two task flags are
        // masked out, so any other flags on the intent do not affect the check.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, restart.component)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        // Building MainActivity from the restart intent shows the stored language being applied:
        // the first locale of its configuration must be fr-CA.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals("fr-CA", restarted.resources.configuration.locales[0].toLanguageTag())
        // containsAll lets other texts appear beside these tab and drawer labels.
        assertTrue(labels(restarted).containsAll(listOf("Garde-manger", "Épicerie", "Recettes", "Recherche", "Mes renseignements", "Langue", "Unités de mesure")))

        // with the app in French, a pantry item keeps the category picked from the French list
        clearStarted()
        // The started list was cleared just above, so the next intent read is the form this click
        // opens.
        restarted.findViewById<View>(R.id.addButton).performClick()
        val form = open<InventoryAddEditActivity>(nextStarted())
        form.findViewById<EditText>(R.id.nameEditText).setText("Lait")
        form.findViewById<View>(R.id.categoryEditText).performClick()
        // The category field is opened for a result, so its intent is read from the form's own
        // shadow, which keeps the request code that receiveResult matches against.
        val pick = shadowOf(form).nextStartedActivityForResult.intent
        val categories = open<FoodCategorySelectionActivity>(pick)
        clickRow(categories.findViewById(R.id.inventoryStoragesRecyclerView), "Produits laitiers et œufs")
        // Robolectric does not pass the picker's result back by itself, so its result code and
        // intent are handed to the form here.
        shadowOf(form).receiveResult(pick, shadowOf(categories).resultCode, shadowOf(categories).resultIntent)
        shadowOf(form).clickMenuItem(R.id.nav_save)
        Screen.idle()
        // The saved category must equal the enum's raw value, so a pick made from the French list
        // is stored the same way as one from the English list.
        assertEquals(FoodCategory.DAIRY_EGGS.rawValue, PantryScreens.item("Lait")!!.category)

        clearStarted()
        // drawer() reads main, so main is switched to the French activity before switching the
        // language back.
        main = restarted
        clickRow(open<LanguagesActivity>(drawer(R.id.nav_language)).findViewById(R.id.languagesRecyclerView), "English")
        // The next started intent is the restart after choosing English; building it must bring
        // back the English labels.
        val english = Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get()
        assertTrue(labels(english).containsAll(listOf("Pantry", "Grocery list", "Recipes", "Search", "My information", "Language", "Units of measure")))
    }

    /** The tab labels and, with the drawer opened, its entries, as the screen shows them. */
    private fun labels(activity: MainActivity): List<String> {
        // Opened without animation, so the drawer entries are laid out as soon as the looper is
        // idled.
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)
        Screen.idle()
        return Screen.texts(activity)
    }

    @Test
    fun myAllergiesIsPaidAndItsSwitchesStoreWhatToWarnAbout() {
        // Without a subscription, the entry starts the purchase screen instead of the allergies
        // screen.
        assertEquals(PurchaseSubscriptionActivity::class.java.name, drawer(R.id.nav_my_allergies)!!.component!!.className)

        UserManager.subscriptionType = SubscriptionType.PRO
        val allergies = open<MyAllergiesActivity>(drawer(R.id.nav_my_allergies))
        // Turns on the recipe warnings; the barcode switch is left off, and both states are
        // asserted below.
        allergies.findViewById<SwitchMaterial>(R.id.recipeAllergySwitch).performClick()
        // The rows are in the order of the allergies' names; the switch sits beside its name.
        val peanuts = allergies.getString(R.string.peanuts)
        // Looks up the name views allergyNameTextView1 to allergyNameTextView12 by resource name;
        // getIdentifier returns 0 when a name has no resource.
        val nameIds = (1..12).map { allergies.resources.getIdentifier("allergyNameTextView$it", "id", allergies.packageName) }
        // indexOfFirst counts from 0 and the view ids count from 1, so 1 is added: peanuts at
        // index 0 gives slot 1 and the view allergySwitch1.
        val slot = nameIds.indexOfFirst { allergies.findViewById<TextView>(it).text.toString() == peanuts } + 1
        allergies.findViewById<SwitchMaterial>(allergies.resources.getIdentifier("allergySwitch$slot", "id", allergies.packageName)).performClick()

        assertTrue(UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed(app))
        assertFalse(UserPreferencesManager.Allergies.getBarcodesAllergiesDisplayed(app))
        // Checks the whole set, so peanuts must be the only allergy that is turned on.
        assertEquals(listOf(RecipeAllergy.PEANUTS), RecipeAllergy.allValues().filter { RecipeAllergy.isAllergyNotificationOn(it, app) })
    }

    @Test
    fun faqListsTheDatabaseQuestionsAndATapOpensTheAnswer() {
        // Seeds the database at the FAQ URL before the screen opens: a list of categories, each
        // holding English and French names and a list of questions with both languages' text.
        FirebaseDatabase.getInstance(FirebaseUtils.faqDatabaseUrl()).getReference("faq").setValue(listOf(
            mapOf("categoryNameEN" to "Account", "categoryNameFR" to "Compte", "questions" to listOf(
                mapOf("questionEN" to "How do I sync?", "questionFR" to "Synchroniser ?", "answerEN" to "Create an account.", "answerFR" to "Créez un compte.")
            ))
        ))
        val faq = open<FaqActivity>(drawer(R.id.nav_faq))
        val texts = Screen.texts(faq)
        // The message of the assertion is the full list of texts, so a failure shows what was on
        // screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Account", "How do I sync?")))
        // An answer stays hidden until its question is tapped.
        assertFalse(texts.contains("Create an account."))
        clickRow(faq.findViewById(R.id.faqsRecyclerView), "How do I sync?")
        assertTrue(Screen.texts(faq).contains("Create an account."))
    }

    @Test
    fun aboutClosesOnTouchAndPrivacyAndTermsOpenInTheWebView() {
        val about = open<AboutActivity>(drawer(R.id.nav_about))
        // A single ACTION_DOWN near the window's corner is enough to finish the about screen.
        about.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(about.isFinishing)

        // Each triple holds a drawer item, the string resource of the URL it must load, and the
        // string resource of its action bar title.
        for ((item, url, title) in listOf(
            Triple(R.id.nav_confidentiality, R.string.confidentiality_url, R.string.confidentiality_policy),
            Triple(R.id.nav_usage, R.string.usage_terms_url, R.string.usage_terms),
        )) {
            val web = open<WebviewActivity>(drawer(item))
            assertEquals(web.getString(title), web.supportActionBar!!.title)
            // lastLoadedUrl is the shadow's record of the last loadUrl call, so no page is really
            // fetched.
            assertEquals(web.getString(url), shadowOf(web.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
        }
    }

    @Test
    fun versionLabelShowsTheVersionAndATapDoesNothing() {
        val item = main.findViewById<NavigationView>(R.id.drawer_navigation_view).menu.findItem(R.id.nav_version)
        // Only the end of the title is checked: the version name and, in brackets, the version
        // code.
        assertTrue(item.title.toString(), item.title.toString().endsWith(" 3.4.0 (2023110402)"))
        // A null from drawer() means the tap started no activity at all.
        assertNull(drawer(R.id.nav_version))
    }

    @Test
    fun supportEmailAndLogFilesGoToTheMailApp() {
        // The chooser wraps a SENDTO intent on a bare mailto URI, and the recipient, subject and
        // text travel as extras.
        val email = chooserTarget(drawer(R.id.nav_technical_support))
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(Uri.parse("mailto:"), email.data)
        assertEquals(listOf("support@mail.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(main.getString(R.string.supportEmailTitle), email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("App version: 3.4.0"))
        // The plain support mail attaches nothing; only the log entry below adds a stream.
        assertFalse(email.hasExtra(Intent.EXTRA_STREAM))

        // Logs a known line through Timber, so it can be found in the zipped log below.
        timber.log.Timber.i("a line for the support team")
        val withLogs = chooserTarget(drawer(R.id.nav_send_log_files))
        @Suppress("DEPRECATION")
        val zip = withLogs.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The archive must be the file logs.zip, directly inside the external cache directory.
        assertEquals("${main.externalCacheDir}/logs.zip", zip.path)
        ZipFile(zip.path).use { file ->
            val names = file.entries().toList().map { it.name }
            // Entry names carry a leading slash, and lock files ending in .lck must be left out;
            // the name list is the failure message.
            assertTrue(names.toString(), "/file0.log" in names && names.none { it.endsWith(".lck") })
            val log = file.getInputStream(file.getEntry("/file0.log")).reader().readText()
            assertTrue(log.contains("a line for the support team"))
        }
    }

    @Test
    fun socialLinksRateAndRecommendHandTheirIntentsToTheSystem() {
        // Each pair holds a drawer item and the string resource of the URL its VIEW intent must
        // carry.
        for ((item, url) in listOf(
            R.id.nav_facebook to R.string.facebook_url, R.id.nav_twitter_x to R.string.twitter_x_url,
            R.id.nav_instagram to R.string.instagram_url, R.id.nav_rate_us to R.string.rate_us_url,
        )) {
            // These entries hand their VIEW intent over directly, with no chooser.
            val view = drawer(item)!!
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(Uri.parse(main.getString(url)), view.data)
        }

        // Recommending by mail wraps a SENDTO intent with its subject and body; recommending on
        // social apps wraps a plain-text SEND, below.
        val byEmail = chooserTarget(drawer(R.id.nav_recommend_us))
        assertEquals(Intent.ACTION_SENDTO, byEmail.action)
        assertEquals(main.getString(R.string.referEmailTitle), byEmail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(main.getString(R.string.referEmailBody), byEmail.getStringExtra(Intent.EXTRA_TEXT))

        val bySocial = chooserTarget(drawer(R.id.nav_recommend_us_social))
        assertEquals(Intent.ACTION_SEND, bySocial.action)
        assertEquals("text/plain", bySocial.type)
        assertEquals(main.getString(R.string.sharedSocialMediaText), bySocial.getStringExtra(Intent.EXTRA_TEXT))
    }
}
