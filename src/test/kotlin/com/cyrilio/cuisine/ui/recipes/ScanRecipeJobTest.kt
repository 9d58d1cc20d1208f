/*
 * Drives a recipe scan from a photo to a saved recipe under Robolectric. The add button's dialog
 * leads to a camera intent; the test draws a recipe card and writes it to the output URI the app
 * asked for. The processing screen is then walked through four steps, each cut to one band of the
 * card or skipped, and it starts the new-recipe wizard, which is stepped through and saved to
 * Realm. The second test hands a photo file straight to the processing screen and skips every
 * step. The companion rectangles are cut to the drawing coordinates of recipeCard, and waitFor
 * polls the main looper until each background step has finished.
 */
package com.cyrilio.cuisine.ui.recipes

import android.Manifest
import android.app.Activity
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.canhub.cropper.CropImageView
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.ui.recipes.RecipesScreen.context
import com.cyrilio.cuisine.ui.recipes.recipewizard.NewRecipeActivity
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** A recipe from a photo of a printed recipe card, read by text recognition, opens the wizard filled. */
@RunWith(AppRunner::class)
@Config(qualifiers = "en-rCA")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanRecipeJobTest {

    @Test
    fun photoOfAPrintedRecipeOpensTheWizardFilledAndIsSaved() {
        // the host has no GL: the cropper's question for the GPU's largest texture is answered as a phone would
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 4096)
        // The permission is granted beforehand, so the flow does not stop on a runtime permission
        // request before the camera intent is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = RecipesScreen.open()
        // The add button opens a dialog of ways to add a recipe, and the next line taps its scan
        // entry.
        main.findViewById<View>(R.id.addButton).performClick()
        Screen.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.scanRecipeDocument).performClick()
        Screen.idle()

        // the camera writes its picture where the app asked, and answers OK
        val camera = shadowOf(main).nextStartedActivity
        // The next started activity must be the image-capture intent, and its EXTRA_OUTPUT extra
        // is where the app will look for the picture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The untyped getParcelableExtra is deprecated on newer APIs, so the suppression covers
        // only this value.
        @Suppress("DEPRECATION") val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The PNG is written to the app's URI before the result is delivered, so the file is
        // already there when the app handles RESULT_OK.
        context.contentResolver.openOutputStream(output)!!.use { ImageIO.write(recipeCard(), "png", it) }
        // The result carries no data intent, so the app can only find the picture through the
        // output URI it chose.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null)
        Screen.idle()

        // visible() attaches the window so the crop view is measured and laid out, and the cropper
        // needs that before it reports a crop rectangle.
        val scan = Robolectric.buildActivity(RecipeProcessScannedPhotoActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        val crop = scan.findViewById<CropImageView>(R.id.cropImageView)
        // cropRect stays null until the cropper has loaded the picture, and waitFor keeps polling
        // while the lambda yields false or null.
        waitFor { crop.cropRect != null }
        val step = scan.findViewById<TextView>(R.id.stepTextView)
        // The pairs follow the order in which the screen asks for the areas. A null area means
        // that step is skipped with the ignore button. Because the label is asserted at the top of
        // each pass, every assertion also checks that the previous click moved the screen on by
        // exactly one step.
        for ((expected, area) in listOf(
            R.string.recipeScanningStep1 to TITLE,
            R.string.recipeScanningStep2 to null,
            R.string.recipeScanningStep3 to INGREDIENTS,
            R.string.recipeScanningStep4 to STEPS,
        )) {
            assertEquals(scan.getString(expected), step.text.toString())
            if (area == null) {
                scan.findViewById<View>(R.id.ignoreButton).performClick()
            } else {
                // The rectangle is in the card's pixel coordinates. For example, TITLE covers y 20
                // to 140 around the title baseline at 100.
                crop.cropRect = area
                scan.findViewById<View>(R.id.nextButton).performClick()
            }
            Screen.idle()
        }
        // The wizard is started only after recognition of the chosen areas has run, so this polls
        // instead of reading the intent at once.
        val started = waitFor { shadowOf(scan).nextStartedActivity }
        // Here recognized English text yields ENGLISH. In the skip-all test the same extra stays
        // ALL_LANGUAGES.
        assertEquals(RecipeLanguage.ENGLISH.rawValue, started.getIntExtra("scannedRecipeLanguage", -1))

        val wizard = Robolectric.buildActivity(NewRecipeActivity::class.java, started).setup().visible().get()
        Screen.idle()
        // The text recognized in the TITLE band fills the recipe name field.
        assertEquals("Tomato soup", wizard.findViewById<EditText>(R.id.recipeNameEditText).text.toString())
        // Three next taps walk the wizard's pages, and the last tap saves the recipe, which the
        // isFinishing assertion below confirms.
        repeat(3) {
            wizard.findViewById<View>(R.id.nextButton).performClick()
            Screen.idle()
        }
        assertTrue(wizard.isFinishing)
        val saved = RecipesScreen.recipe("Tomato soup")
        // Quantities are split off the ingredient lines: "6 tomatoes" gives "tomatoes" and "500 ml
        // broth" gives "broth".
        assertEquals(listOf("tomatoes", "onion", "broth"), saved.ingredientGroups.flatMap { it.ingredients }.map { it.nameEnglish })
        // one step per numbered bullet, numbered from 1
        val steps = saved.stepGroups.flatMap { it.steps }
        // The "1. " style prefixes are removed from the step texts, and trim discards any
        // surrounding whitespace left by recognition.
        assertEquals(listOf("Chop the tomatoes and the onion.", "Cook them in the broth.", "Blend the soup until smooth."), steps.map { it.textEnglish.trim() })
        assertEquals(listOf(1, 2, 3), steps.map { it.stepNumber })
    }

    /** Every area skipped: nothing is recognized, the language stays undecided and the wizard opens empty. */
    @Test
    fun skippingEveryAreaOpensAnEmptyWizard() {
        // The cropper needs the same texture-size answer as in the first test before it loads the
        // picture.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 4096)
        // The card is written to a cache file and passed as a file Uri under "recipePhoto", so the
        // main screen and the camera are bypassed.
        val picture = java.io.File(context.cacheDir, "card.png").apply { ImageIO.write(recipeCard(), "png", this) }
        val intent = android.content.Intent(context, RecipeProcessScannedPhotoActivity::class.java).putExtra("recipePhoto", Uri.fromFile(picture))
        val scan = Robolectric.buildActivity(RecipeProcessScannedPhotoActivity::class.java, intent).setup().visible().get()
        // One ignore tap for each of the four steps, in the same order as the first test's table.
        repeat(4) {
            scan.findViewById<View>(R.id.ignoreButton).performClick()
            Screen.idle()
        }
        val started = waitFor { shadowOf(scan).nextStartedActivity }
        assertEquals(NewRecipeActivity::class.java.name, started.component!!.className)
        // Each text extra is an empty string rather than absent, the language is ALL_LANGUAGES,
        // and no image extra is put at all.
        assertEquals(listOf("", "", "", RecipeLanguage.ALL_LANGUAGES.rawValue, false), listOf(started.getStringExtra("scannedRecipeTitle"),
            started.getStringExtra("scannedRecipeIngredients"), started.getStringExtra("scannedRecipeSteps"),
            started.getIntExtra("scannedRecipeLanguage", -1), started.hasExtra("scannedRecipeImage")))
    }

    /**
     * Each round idles the main looper and then evaluates value. A null or false result means not
     * ready yet; any other value is returned as is, so the helper serves Boolean conditions and
     * nullable lookups alike. The 50 ms sleeps let background threads advance, and after 60
     * seconds check throws IllegalStateException with "timed out".
     */
    private fun <T> waitFor(value: () -> T?): T {
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            Screen.idle()
            value()?.takeIf { it != false }?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
        }
    }

    /** A printed card: the title, a photo, three ingredient lines and three numbered steps, dark on white. */
    private fun recipeCard(): BufferedImage {
        // The card is 900 by 1200 pixels, the space in which the companion rectangles are defined.
        val card = BufferedImage(900, 1200, BufferedImage.TYPE_INT_RGB)
        card.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
            color = Color.WHITE
            fillRect(0, 0, 900, 1200)
            color = Color.GRAY
            // The grey block from y 170 to 430 is the picture area, and it lies outside every
            // rectangle so it is never read as text.
            fillRect(200, 170, 500, 260)
            color = Color.BLACK
            font = Font("DejaVu Sans", Font.BOLD, 56)
            drawString("Tomato soup", 40, 100)
            font = Font("DejaVu Sans", Font.PLAIN, 36)
            // The ingredient baselines fall at 540, 600 and 660, all inside INGREDIENTS (y 480 to
            // 720).
            listOf("6 tomatoes", "1 onion", "500 ml broth").forEachIndexed { i, line -> drawString(line, 40, 540 + 60 * i) }
            listOf("1. Chop the tomatoes and the onion.", "2. Cook them in the broth.", "3. Blend the soup until smooth.")
                .forEachIndexed { i, line -> drawString(line, 40, 820 + 60 * i) }
            // Each step line is drawn 60 pixels apart from y 820 (820, 880, 940), all inside STEPS
            // (y 760 to 1000).
            dispose()
        }
        return card
    }

    /**
     * Each band spans the full 900-pixel width and holds exactly one block of text, so a crop
     * never mixes title, ingredients and steps.
     */
    companion object {
        val TITLE = Rect(0, 20, 900, 140)
        val INGREDIENTS = Rect(0, 480, 900, 720)
        val STEPS = Rect(0, 760, 900, 1000)
    }
}
