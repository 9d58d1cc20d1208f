package com.cyrilio.cuisine.recipes

import android.content.Context
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.test.core.app.ApplicationProvider
import com.cyrilio.cuisine.FakeInternet
import com.cyrilio.cuisine.Screen
import java.net.BindException
import okhttp3.mockwebserver.MockResponse
import com.cyrilio.cuisine.data.RecipeAuthor
import com.cyrilio.cuisine.utils.UserPreferencesManager
import io.realm.Realm

/** Helpers shared by the web import and search tests. */
object Web {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** A page holding the given JSON-LD blocks and body. */
    fun ldPage(vararg json: String, body: String = "") =
        "<html><head>" + json.joinToString("") { "<script type=\"application/ld+json\">$it</script>" } +
            "</head><body>$body</body></html>"

    /** A fixture file of src/test/resources/web. */
    fun fixture(name: String): String = javaClass.getResource("/web/$name")!!.readText()

    /** Runs the main looper until the condition holds (fetches run on other threads). */
    fun waitFor(what: String, timeoutMs: Long = 20000, explain: () -> String = { "" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what ${explain()}")
            Thread.sleep(20)
        }
    }

    /** Serves the routes on 443, waiting while another test run holds the port. */
    fun serve(routes: Map<String, MockResponse>): FakeInternet {
        val end = System.currentTimeMillis() + 120000
        while (true) {
            try {
                return FakeInternet(routes).start()
            } catch (e: BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(500)
            }
        }
    }

    /** Marks the start-up screens as seen, so the launch shows the tabs. */
    fun skipStartScreens() {
        UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, context)
        UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, context)
        UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, context)
        UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, context)
    }

    /** The recipe names saved under the author of that name. */
    fun recipesOfAuthor(name: String): List<String> =
        Realm.getDefaultInstance().where(RecipeAuthor::class.java).equalTo("authorName", name).findFirst()
            ?.recipes?.map { it.nameEnglish }.orEmpty()
}
