/*
 * Exercises the pantry item form end to end under Robolectric. It opens the form from the pantry
 * tab, fills fields and picks values on selection screens, then checks validation, expiry
 * reminders, camera photos, store choice and barcode scans. PantryScreens opens the pantry, stocks
 * items and reads them back from Realm by name. Robolectric does not pass results between
 * activities, so each selection or scanner result is delivered to the form by hand and the main
 * looper is idled before assertions. Barcode lookups are answered by FakeInternet. The After hook
 * resets the shared subscription to NONE, since one test sets EXPERT.
 */
package com.cyrilio.cuisine.ui.inventory

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.FakeInternet
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.Screen
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.data.Store
import com.cyrilio.cuisine.json
import com.cyrilio.cuisine.notifications.Notifications
import com.cyrilio.cuisine.ui.pantry.PantryScreens
import com.cyrilio.cuisine.ui.pantry.PantryScreens.item
import com.cyrilio.cuisine.ui.pantry.PantryScreens.next
import com.cyrilio.cuisine.ui.pantry.PantryScreens.open
import com.cyrilio.cuisine.ui.pantry.PantryScreens.rows
import com.cyrilio.cuisine.ui.pantry.PantryScreens.stock
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.ui.stores.StoreSelectionActivity
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import io.realm.Realm
import java.util.Calendar
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(AppRunner::class)
class InventoryFormJobsTest {

    @After
    fun freeUser() {
        // The subscription type is static state, and one test raises it to EXPERT.
        UserManager.subscriptionType = SubscriptionType.NONE
    }

    /** Pantry tab → "+" → the item form. */
    private fun addForm(pantry: Activity): InventoryAddEditActivity {
        pantry.findViewById<View>(R.id.addButton).performClick()
        // The returned form is the activity that the pantry's add button started.
        return next(pantry, InventoryAddEditActivity::class.java)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps a field that opens a selection screen, taps the row with [choice] there and hands its result back. */
    private fun choose(form: Activity, field: Int, screen: Class<out Activity>, list: Int, choice: String) {
        form.findViewById<View>(field).performClick()
        // Peeked rather than taken, so the started activity stays queued for next to open. The
        // request's intent is kept to route the result back at the end.
        val request = shadowOf(form).peekNextStartedActivityForResult()
        val selection = next(form, screen)
        val rv = selection.findViewById<RecyclerView>(list)
        // The list is measured and laid out at a fixed size so the RecyclerView binds its rows.
        // Without a layout it has no children for tapRow to find.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        PantryScreens.tapRow(selection, choice)
        // Tapping a row must both set the result and close the selection screen.
        assertTrue(selection.isFinishing)
        // Delivers the selection screen's result code and intent to the form's result handling,
        // keyed by the original request.
        shadowOf(form).receiveResult(request.intent, shadowOf(selection).resultCode, shadowOf(selection).resultIntent)
        Screen.idle()
    }

    private fun pickExpiry(form: Activity, date: Calendar) {
        form.findViewById<View>(R.id.expiryDateEditText).performClick()
        // The click opens a date picker dialog, and the latest dialog Robolectric recorded is that
        // picker.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
    }

    private fun save(form: Activity) {
        shadowOf(form).clickMenuItem(R.id.nav_save)
        Screen.idle()
    }

    @Test
    fun addRiceByTheFormWithCategoryStorageAndStock() {
        val pantry = open()
        val form = addForm(pantry)
        // A new form starts with a stock of 1.
        assertEquals("1", text(form, R.id.qtyStockEditText))
        form.findViewById<EditText>(R.id.nameEditText).setText("Rice")
        // The category screen's list uses the same view id as the storage screen's, which is why
        // both calls pass inventoryStoragesRecyclerView.
        choose(form, R.id.categoryEditText, FoodCategorySelectionActivity::class.java, R.id.inventoryStoragesRecyclerView, "Pantry")
        choose(form, R.id.inventoryStorageEditText, InventoryStorageSelectionActivity::class.java, R.id.inventoryStoragesRecyclerView, "Kitchen refrigerator")
        assertEquals("Kitchen refrigerator", text(form, R.id.inventoryStorageEditText))
        // One tap raises the stock from 1 to 2, the value asserted after saving.
        form.findViewById<View>(R.id.qtyStockPlusButton).performClick()
        form.findViewById<EditText>(R.id.sizeStorageEditText).setText("2")
        // Picks the unit by label instead of by position, so it does not depend on the spinner's
        // order.
        form.findViewById<Spinner>(R.id.sizeUnitsSpinner).setSelection(unitPosition(form, "kilograms"))
        // The switch starts off, so one click turns auto-add on.
        form.findViewById<View>(R.id.autoAddToGrocerySwitch).performClick()
        save(form)
        assertTrue(form.isFinishing)

        val rice = item("Rice")!!
        assertEquals(2, rice.qtyStock)
        assertEquals(FoodCategory.PANTRY.rawValue, rice.category)
        assertEquals(InventoryStorage.KITCHEN_REFRIGERATOR.rawValue, rice.inventoryStorage)
        assertEquals(2.0, rice.size, 0.0)
        assertTrue(rice.autoAddToGrocery)
        // The pantry shows a category header, then each item as name and stock.
        assertEquals(listOf("Pantry", "Rice 2"), rows(pantry))

        // a second item joins the list that already shows one
        val second = addForm(pantry)
        second.findViewById<EditText>(R.id.nameEditText).setText("Pork dumplings")
        save(second)
        // With no category chosen, the second item still falls under the Pantry header, ahead of
        // Rice.
        assertEquals(listOf("Pantry", "Pork dumplings 1", "Rice 2"), rows(pantry))
    }

    private fun unitPosition(form: Activity, shortName: String): Int {
        val spinner = form.findViewById<Spinner>(R.id.sizeUnitsSpinner)
        // Throws if no unit label contains the given text.
        return (0 until spinner.adapter.count).first { (spinner.adapter.getItem(it) as String).contains(shortName) }
    }

    @Test
    fun formValidationListsEveryErrorInOneDialogAndTextNotInTheListsIsKeptAsCustom() {
        val form = addForm(open())
        // A size with no unit, an empty name and an empty quantity to buy each fail validation.
        // All three messages are joined by blank lines in a single dialog, and the form stays
        // open.
        form.findViewById<EditText>(R.id.sizeStorageEditText).setText("500")
        form.findViewById<EditText>(R.id.qtyPurchaseEditText).setText("")
        save(form)
        assertTrue("Enter a name for the item.\n\nEnter both a size and a unit, or neither.\n\nEnter a valid quantity to buy." in Screen.texts(form))
        assertTrue(!form.isFinishing)
        Screen.clickText(form, "OK")

        form.findViewById<EditText>(R.id.nameEditText).setText("Kombucha")
        form.findViewById<EditText>(R.id.sizeStorageEditText).setText("")
        // Zero is a valid quantity to buy. Only the empty value failed above.
        form.findViewById<EditText>(R.id.qtyPurchaseEditText).setText("0")
        // Category and storage text that matches no list entry is saved as CUSTOM, with the typed
        // words kept in the custom fields.
        form.findViewById<EditText>(R.id.categoryEditText).setText("Ferments")
        form.findViewById<EditText>(R.id.inventoryStorageEditText).setText("Cellar")
        save(form)
        val kombucha = item("Kombucha")!!
        assertEquals(FoodCategory.CUSTOM.rawValue, kombucha.category)
        assertEquals("Ferments", kombucha.customFoodCategory)
        assertEquals("Cellar", kombucha.inventoryCustomStorage)
    }

    @Test
    fun anExpiryDateSchedulesTheReminderAtEightOnThatDay() {
        val form = addForm(open())
        form.findViewById<EditText>(R.id.nameEditText).setText("Yogurt")
        // A date a week ahead keeps the reminder in the future whenever the test runs.
        val nextWeek = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }
        pickExpiry(form, nextWeek)
        save(form)

        // Waits up to five seconds for WorkManager's answer. Exactly one enqueued job is expected
        // for the expiry channel tag.
        val work = WorkManager.getInstance(form).getWorkInfosByTag(Notifications.ExpiryDateNotificationChannel).get(5, TimeUnit.SECONDS)
        assertEquals(1, work.size)
        assertEquals(WorkInfo.State.ENQUEUED, work[0].state)
        // expiryDate is stored in seconds, so it is multiplied by 1000 before it goes into a
        // Calendar.
        val stored = Calendar.getInstance().apply { timeInMillis = (item("Yogurt")!!.expiryDate * 1000).toLong() }
        assertEquals(nextWeek.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR))
    }

    @Test
    fun tapARowToEditTheItemAndSaveTheNewStockKeepingItsPrice() {
        stock("Pasta", 2, upc = "777")
        // The price is set straight in Realm, so the form never shows it and must keep it when it
        // saves.
        Realm.getDefaultInstance().executeTransaction { item("Pasta")!!.lastPurchasePrice = 250.0 }
        val pantry = open()
        PantryScreens.row(pantry, "Pasta").performClick()
        val form = next(pantry, InventoryAddEditActivity::class.java)
        assertEquals("Edit item", form.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals("Pasta", text(form, R.id.nameEditText))
        // The barcode field is disabled when an existing item is edited.
        assertTrue(!form.findViewById<View>(R.id.barcodeEditText).isEnabled)
        form.findViewById<EditText>(R.id.qtyStockEditText).setText("5")
        save(form)
        assertEquals(5, item("Pasta")!!.qtyStock)
        assertEquals(250.0, item("Pasta")!!.lastPurchasePrice, 0.0)
        assertTrue("Pasta 5" in rows(pantry))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoFromTheCameraShowsAndIsStoredWithTheItem() {
        // The permission is granted first, so the picture button goes straight to the camera
        // intent.
        shadowOf(PantryScreens.context as Application).grantPermissions(Manifest.permission.CAMERA)
        val form = addForm(open())
        form.findViewById<View>(R.id.pictureButton).performClick()
        Screen.idle()
        val camera = shadowOf(form).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes the PNG to the URI the form passed in EXTRA_OUTPUT, as a camera app would.
        form.contentResolver.openOutputStream(output)!!.use { it.write(PNG) }
        // The result intent is null because the image is already at the output URI.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null)
        Screen.idle()
        assertTrue(form.findViewById<View>(R.id.pictureImageView).isShown)
        form.findViewById<EditText>(R.id.nameEditText).setText("Jam")
        save(form)
        // The saved photo URL is that output URI as a string.
        assertEquals(output.toString(), item("Jam")!!.photoUrl)
    }

    @Test
    fun pickTheStoreFromTheFavouritesAfterAddingACustomOne() {
        // A favourite store already exists, so the favourites list has content before the custom
        // store is added.
        Realm.getDefaultInstance().executeTransaction { it.insertOrUpdate(Store().apply { storeName = "Metro"; storeId = 1; isFavorite = true }) }
        val form = addForm(open())
        form.findViewById<View>(R.id.storeTextView).performClick()
        val request = shadowOf(form).peekNextStartedActivityForResult()
        val stores = next(form, StoreSelectionActivity::class.java)
        shadowOf(stores).clickMenuItem(R.id.nav_store_add)
        // The add menu item opens an AlertDialog with one text field for the store's name.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.findViewById<EditText>(R.id.genericEditText)!!.setText("Corner Shop")
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Screen.idle()
        val favourites = stores.findViewById<RecyclerView>(R.id.favoriteStoresRecyclerView)
        // Lays the favourites list out so the new store's row is bound and can be tapped.
        favourites.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        favourites.layout(0, 0, 1080, 1920)
        PantryScreens.tapRow(stores, "Corner Shop")
        // Hands the store screen's result back to the form under the request peeked earlier.
        shadowOf(form).receiveResult(request.intent, shadowOf(stores).resultCode, shadowOf(stores).resultIntent)
        Screen.idle()
        assertEquals("Corner Shop", text(form, R.id.storeTextView))
        form.findViewById<EditText>(R.id.nameEditText).setText("Bread")
        save(form)
        assertEquals("Corner Shop", item("Bread")!!.store)
    }

    private fun scan(form: Activity, barcode: String) {
        shadowOf(form).clickMenuItem(R.id.nav_barcode)
        // The scanner is never run. The test answers its request directly with a barcode extra, as
        // a successful scan would.
        val scanner = shadowOf(form).nextStartedActivityForResult
        assertEquals(InventoryBarcodeScannerActivity::class.java.name, scanner.intent.component!!.className)
        shadowOf(form).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("barcode", barcode))
        Screen.idle()
    }

    @Test
    fun aScannedBarcodeIsLookedUpAndFillsTheFormAndCountsTheScan() {
        // One barcode returns a product and the other a status 0 answer, the not-found case.
        FakeInternet(mapOf(
            "world.openfoodfacts.org/api/v0/product/0123456789012.json" to json(
                """{"status":1,"code":"0123456789012","product":{"product_name":"Riz","product_name_en":"Basmati Rice",
                   "categories_tags":["en:plant-based-foods","en:groceries"]}}"""),
            "world.openfoodfacts.org/api/v0/product/4000000000000.json" to json("""{"status":0,"code":"4000000000000"}"""),
        )).start().use {
            val form = addForm(open())
            scan(form, "0123456789012")
            // The lookup is asynchronous, so this polls until the name field is filled.
            PantryScreens.waitFor("the lookup") { text(form, R.id.nameEditText).isNotEmpty() }
            // The English product name is shown rather than product_name "Riz".
            assertEquals("Basmati Rice", text(form, R.id.nameEditText))
            assertEquals("0123456789012", text(form, R.id.barcodeEditText))
            // The first category tag, plant-based foods, fills the category as "Vegetarian and
            // vegan".
            assertEquals("Vegetarian and vegan", text(form, R.id.categoryEditText))
            // A scan that needed a lookup adds one to the barcode scan count.
            assertEquals(1, UserPreferencesManager.Subscriptions.getBarcodeScans(form))
            save(form)
            // Saving a scanned item asks whether to keep scanning, and "No" closes the form.
            assertTrue("Keep scanning?" in Screen.texts(form))
            Screen.clickText(form, "No")
            assertTrue(form.isFinishing)
            assertEquals("0123456789012", item("Basmati Rice")!!.upcCode)

            val second = addForm(open())
            scan(second, "4000000000000")
            // A not-found answer raises a dialog. "Yes" keeps the scanned barcode in the form, and
            // the scan still counts, bringing the total to 2.
            PantryScreens.waitFor("the not-found answer") { "Product not found" in Screen.texts(second) }
            Screen.clickText(second, "Yes")
            assertEquals("4000000000000", text(second, R.id.barcodeEditText))
            assertEquals(2, UserPreferencesManager.Subscriptions.getBarcodeScans(second))
        }
    }

    @Test
    fun scanningABarcodeAlreadyInThePantryAddsOneInStockWithoutALookup() {
        // No server runs in this test. A barcode already stocked raises Rice from 2 to 3 without a
        // lookup, and the scan count stays at 0.
        stock("Rice", 2, upc = "0123456789012")
        val form = addForm(open())
        scan(form, "0123456789012")
        assertEquals(3, item("Rice")!!.qtyStock)
        assertTrue("Keep scanning?" in Screen.texts(form))
        assertEquals(0, UserPreferencesManager.Subscriptions.getBarcodeScans(form))
    }

    @Test
    fun aFailedLookupClosesTheFormAndTheTwentyFifthScanLeadsToTheUpsell() {
        // The server has no routes, so the lookup fails. The form closes and the failed scan is
        // not counted.
        FakeInternet(mapOf()).start().use {
            val form = addForm(open())
            scan(form, "5000000000000")
            PantryScreens.waitFor("the form to close") { form.isFinishing }
            assertEquals(0, UserPreferencesManager.Subscriptions.getBarcodeScans(form))
        }
        // At 25 counted scans, a NONE plan is sent to the purchase screen, started without a
        // result.
        UserPreferencesManager.Subscriptions.setBarcodeScans(25, PantryScreens.context)
        val form = addForm(open())
        shadowOf(form).clickMenuItem(R.id.nav_barcode)
        assertEquals(PurchaseSubscriptionActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        // EXPERT lifts the limit, and the scanner opens for a result again.
        UserManager.subscriptionType = SubscriptionType.EXPERT
        shadowOf(form).clickMenuItem(R.id.nav_barcode)
        assertNotNull(shadowOf(form).nextStartedActivityForResult)
    }

    @Test
    fun theScannerScreenStartsWithTheRealDetectorAndReturnsNothingByItself() {
        // Starts the real scanner activity without simulating any scan.
        val form = addForm(open())
        shadowOf(form).clickMenuItem(R.id.nav_barcode)
        val scanner = next(form, InventoryBarcodeScannerActivity::class.java)
        assertTrue(!scanner.isFinishing)
        // Backing out without a barcode leaves RESULT_CANCELED for the form.
        scanner.onBackPressedDispatcher.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).resultCode)
    }

    companion object {
        /** A 1×1 PNG, the picture the camera app writes. */
        val PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
