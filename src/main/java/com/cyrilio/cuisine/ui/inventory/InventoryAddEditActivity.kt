/*
 * Shows one form that either creates a grocery/pantry item or edits a stored one, depending on the
 * integer "mode" extra read in onCreate. onCreate fills the form from the stored GroceryItem or
 * from mode defaults, then wires the steppers, date pickers, photo capture and barcode lookup into
 * the views and into the date and photo fields. Scanner, store, storage and category screens
 * return through result launchers that are declared as properties, so they are registered when the
 * activity is constructed. Saving validates the form, then either writes the item through Realm
 * and GroceryItemDataManager or creates a new one. After saving, it schedules an expiry
 * notification when an expiry date is set, and then either finishes or offers to keep scanning.
 */
package com.cyrilio.cuisine.ui.inventory

import android.Manifest
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.ActivityInventoryAddBinding
import com.cyrilio.cuisine.notifications.Notifications
import com.cyrilio.cuisine.services.barcodes.FoodItem
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemNotesActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemNotesViewModel
import com.cyrilio.cuisine.ui.pantry.PantryViewModel
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.AllergyUtils
import com.cyrilio.cuisine.utils.FileUtils
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.LocaleUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils
import com.cyrilio.cuisine.utils.hasNotes
import com.cyrilio.cuisine.utils.unaccent
import com.squareup.picasso.Picasso
import io.realm.Realm
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import timber.log.Timber

/**
 * Form state lives in fields and views rather than in a ViewModel; onSaveInstanceState puts only
 * the two dates into the bundle, so a recreation keeps only those fields and whatever the views
 * restore themselves.
 */
class InventoryAddEditActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityInventoryAddBinding

    /**
     * Decides how onCreate fills the form, whether the barcode field and menu item are available,
     * and whether saving updates currentGroceryItem or creates or merges an item.
     */
    private var mode: InventoryAddEditMode = InventoryAddEditMode.NEW_FROM_PANTRY

    /**
     * Assigned only in EXISTING_ITEM mode, so it stays null when adding; the notes menu item and
     * the edit branch of saveInventoryItem both depend on it being non-null.
     */
    private var currentGroceryItem: GroceryItem? = null

    /**
     * Null means no date chosen; saveInventoryItem then stores 0.0 and skips the expiry
     * notification.
     */
    private var expiryDate: Calendar? = null
    private var lastPurchaseDate: Calendar? = null

    /**
     * Set only from the loaded item and written back unchanged, since nothing on this screen
     * toggles it.
     */
    private var isImportant = false

    /**
     * True from the moment the scanner is launched until a scan is cancelled or the user declines
     * to keep scanning; it makes a save ask to continue scanning instead of finishing.
     */
    private var wasScanning: Boolean = false

    /**
     * Local file target for the camera, created before TakePicture is launched; it is used on save
     * only when externalPhotoUri is null.
     */
    private var photoUri: Uri? = null
    /**
     * Remote image address taken from the stored item or from barcode data; save prefers it over
     * photoUri, and a successful camera shot clears it so the new photo wins.
     */
    private var externalPhotoUri: Uri? = null

    /**
     * Runs barcode lookups on the main thread; onDestroy cancels it so a lookup still running
     * cannot touch views after the activity is gone.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Created on first use and scoped to this activity; it supplies the item lookups by remote id,
     * barcode and name.
     */
    private val pantryViewModel: PantryViewModel by lazy {
        ViewModelProvider(this)[PantryViewModel::class.java]
    }

    private val groceryItemNotesViewModel: GroceryItemNotesViewModel by lazy {
        ViewModelProvider(this)[GroceryItemNotesViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInventoryAddBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // An unknown or missing mode value falls back to NEW_FROM_PANTRY, so an intent without
        // extras opens a blank "add to pantry" form.
        mode = InventoryAddEditMode.from(
            intent.getIntExtra("mode", InventoryAddEditMode.NEW_FROM_PANTRY.rawValue)
        ) ?: InventoryAddEditMode.NEW_FROM_PANTRY

        if (mode == InventoryAddEditMode.EXISTING_ITEM) {
            binding.toolbar.title = getString(R.string.modifyExistingItem)
        }

        // The current text is passed to the picker, so it can start from the shown category; the
        // result comes back through foodCategoryContractRegistration.
        binding.categoryEditText.setOnClickListener {
            foodCategoryContractRegistration.launch(binding.categoryEditText.text.toString())
        }
        binding.inventoryStorageEditText.setOnClickListener {
            inventoryStorageContractRegistration.launch(binding.inventoryStorageEditText.text.toString())
        }

        // load the size unit spinner
        binding.sizeUnitsSpinner.adapter = ArrayAdapter(
            this,
            R.layout.spinner_item,
            RecipeUnit.displayUnitValues().map { getString(it.localizedDisplay) }
        )

        // The store picker always starts with an empty input; a non-empty result replaces the
        // store text.
        binding.storeTextView.setOnClickListener {
            storeContractRegistration.launch("")
        }

        binding.pictureButton.setOnClickListener {
            launchPhotoProcess()
        }
        binding.pictureImageView.setOnClickListener {
            launchPhotoProcess()
        }

        if (mode == InventoryAddEditMode.EXISTING_ITEM) { // existing grocery list item
            binding.barcodeEditText.isEnabled = false // for existing item, don't allow update barcode
            // Missing extras become empty strings, and blank values are skipped in the lookup
            // order below.
            val groceryItemFirebaseId = intent.getStringExtra("groceryItem") ?: ""
            val groceryItemName = intent.getStringExtra("groceryItemName") ?: ""
            val groceryItemUpc = intent.getStringExtra("groceryItemBarcode") ?: ""
            // Lookup priority is remote id, then barcode, then name; only the first non-blank key
            // is tried, and if it finds nothing the form stays empty.
            if (groceryItemFirebaseId.isNotBlank()) {
                currentGroceryItem = pantryViewModel.getGroceryListItemByFirebaseId(groceryItemFirebaseId)
            } else if (groceryItemUpc.isNotBlank()) {
                currentGroceryItem = pantryViewModel.getGroceryListItemByBarcode(groceryItemUpc)
            } else if (groceryItemName.isNotBlank()) {
                currentGroceryItem = pantryViewModel.getGroceryListItemByName(groceryItemName)
            }
            // When no item was found, nothing below runs and the form keeps its empty layout
            // defaults.
            currentGroceryItem?.let { groceryItem ->
                binding.barcodeEditText.setText(groceryItem.upcCode)
                binding.nameEditText.setText(groceryItem.productName)
                binding.qtyStockEditText.setText(groceryItem.qtyStock.toString())
                binding.qtyPurchaseEditText.setText(groceryItem.qtyToBuy.toString())
                binding.storeTextView.setText(groceryItem.store)
                // The price is stored in hundredths, which the field reads as cents: 250.0 shows as 2.50.
                binding.lastPurchasePriceEditText.setText(Math.round(groceryItem.lastPurchasePrice).toString())

                // A quantity of zero cannot be decreased, so the minus buttons start disabled; the
                // plus buttons re-enable them.
                if (groceryItem.qtyStock < 1) {
                    binding.qtyStockMinusButton.isEnabled = false
                }
                if (groceryItem.qtyToBuy < 1) {
                    binding.qtyPurchaseMinusButton.isEnabled = false
                }

                // Custom categories show their free text; a raw value that FoodCategory.from does
                // not recognise falls back to the Pantry label.
                if (groceryItem.category == FoodCategory.CUSTOM.rawValue) {
                    binding.categoryEditText.setText(groceryItem.customFoodCategory)
                } else {
                    binding.categoryEditText.setText(
                        getString(FoodCategory.from(groceryItem.category)?.stringId ?: FoodCategory.PANTRY.stringId)
                    )
                }

                // Same rule as the category: custom storage shows its text, and an unrecognised
                // raw value shows the Pantry storage label.
                if (groceryItem.inventoryStorage == InventoryStorage.CUSTOM.rawValue) {
                    binding.inventoryStorageEditText.setText(groceryItem.inventoryCustomStorage)
                } else {
                    binding.inventoryStorageEditText.setText(
                        getString(
                            InventoryStorage.from(groceryItem.inventoryStorage)?.stringId ?: InventoryStorage.PANTRY.stringId
                        )
                    )
                }

                // A size of 0.0 means no size, so the field is left blank.
                if (groceryItem.size > 0.0) {
                    // Keeps at most two decimals and drops trailing zeros: 2.0 shows as "2", 1.5
                    // as "1.5" and 0.333 as "0.33".
                    val df = DecimalFormat("#.##")

                    binding.sizeStorageEditText.setText(df.format(groceryItem.size))
                }

                // The adapter holds localized labels, so the stored unit is matched by its
                // localized string rather than by index.
                val spinnerAdapter = binding.sizeUnitsSpinner.adapter as ArrayAdapter<String>
                val spinnerPosition = spinnerAdapter.getPosition(getString(RecipeUnit.from(groceryItem.units)?.localizedDisplay ?: RecipeUnit.UNITS.localizedDisplay))
                // getPosition returns -1 when the label is not in the list, and the first entry is
                // selected instead.
                binding.sizeUnitsSpinner.setSelection(if (spinnerPosition < 0) 0 else spinnerPosition)

                // Dates are stored as seconds since the epoch and 0.0 means unset; 1700000000.0
                // becomes 1700000000000 ms for Date, with any fraction of a second dropped by
                // toLong.
                if (groceryItem.expiryDate > 0.0) {
                    val expiryDateTime = Date(groceryItem.expiryDate.toLong() * 1000)
                    val expiryDateShortFormat = DateFormat.getDateInstance(DateFormat.MEDIUM).format(expiryDateTime) // date string in user's locale
                    val cal = Calendar.getInstance()
                    cal.time = expiryDateTime
                    this.expiryDate = cal

                    binding.expiryDateEditText.setText(expiryDateShortFormat)
                }

                // A stored photo address replaces the camera button with the image and is loaded
                // asynchronously behind a transparent placeholder.
                if (groceryItem.photoUrl.isNotBlank()) {
                    Picasso.get().load(groceryItem.photoUrl)
                        .placeholder(R.drawable.cuisine_transparent)
                        .into(binding.pictureImageView)

                    binding.pictureImageView.visibility = View.VISIBLE
                    binding.pictureButton.visibility = View.GONE

                    // Remembered so that saving without taking a new photo keeps the same image
                    // address.
                    externalPhotoUri = groceryItem.photoUrl.toUri()
                }

                binding.autoAddToGrocerySwitch.isChecked = groceryItem.autoAddToGrocery

                // Same seconds-to-Calendar conversion as the expiry date, with 0.0 leaving the
                // field blank.
                if (groceryItem.lastPurchaseDate > 0.0) {
                    val lastPurchaseDateTime = Date(groceryItem.lastPurchaseDate.toLong() * 1000)
                    val lastPurchaseDateShortFormat = DateFormat.getDateInstance(DateFormat.MEDIUM).format(lastPurchaseDateTime) // date string in user's locale
                    val cal = Calendar.getInstance()
                    cal.time = lastPurchaseDateTime
                    this.lastPurchaseDate = cal

                    binding.lastPurchaseDateEditText.setText(lastPurchaseDateShortFormat)
                }

                isImportant = groceryItem.isImportant
            }
        } else { // new product from pantry or grocery
            // Adding from the pantry starts with one in stock, adding from grocery starts with one
            // to buy, and any other mode starts both at zero; each zero field has its minus button
            // disabled.
            when (mode) {
                InventoryAddEditMode.NEW_FROM_PANTRY -> {
                    binding.qtyStockEditText.setText("1")
                    binding.qtyPurchaseEditText.setText("0")
                    binding.qtyPurchaseMinusButton.isEnabled = false
                }
                InventoryAddEditMode.NEW_FROM_GROCERY -> {
                    binding.qtyStockEditText.setText("0")
                    binding.qtyPurchaseEditText.setText("1")
                    binding.qtyStockMinusButton.isEnabled = false
                }
                else -> {
                    binding.qtyStockEditText.setText("0")
                    binding.qtyPurchaseEditText.setText("0")
                    binding.qtyStockMinusButton.isEnabled = false
                    binding.qtyPurchaseMinusButton.isEnabled = false
                }
            }

            // New items show the Pantry category and the "not specified" storage label;
            // saveInventoryItem maps these labels back to enum values.
            binding.categoryEditText.setText(getString(FoodCategory.PANTRY.stringId))
            binding.inventoryStorageEditText.setText(getString(InventoryStorage.NOT_SPECIFIED.stringId))
        }

        // Restored after the stored item is loaded, so dates picked before a recreation win.
        if (savedInstanceState?.containsKey("expiryDate") == true) {
            // The bundle holds epoch milliseconds, written in onSaveInstanceState.
            expiryDate = Calendar.getInstance().apply { timeInMillis = savedInstanceState.getLong("expiryDate") }
        }
        if (savedInstanceState?.containsKey("lastPurchaseDate") == true) {
            lastPurchaseDate = Calendar.getInstance().apply { timeInMillis = savedInstanceState.getLong("lastPurchaseDate") }
        }

        // Any increase makes a decrease possible again, and a blank field counts as 0, so the
        // first tap gives 1.
        binding.qtyStockPlusButton.setOnClickListener {
            binding.qtyStockMinusButton.isEnabled = true
            if (binding.qtyStockEditText.text.isNullOrBlank()) {
                binding.qtyStockEditText.setText("0")
            }
            val currentQty = binding.qtyStockEditText.text.toString().toInt()
            binding.qtyStockEditText.setText("${currentQty + 1}")
        }
        // From 2 a tap gives 1 and the button stays enabled; from 1, 0 or blank it sets "0" and
        // disables itself, so the field never goes negative through this button.
        binding.qtyStockMinusButton.setOnClickListener {
            val currentQty = if (binding.qtyStockEditText.text.isNullOrBlank()) 0
                else binding.qtyStockEditText.text.toString().toInt()
            if (currentQty > 1) {
                binding.qtyStockEditText.setText("${binding.qtyStockEditText.text.toString().toInt() - 1}")
            } else {
                binding.qtyStockEditText.setText("0")
                binding.qtyStockMinusButton.isEnabled = false
            }
        }

        binding.qtyPurchasePlusButton.setOnClickListener {
            binding.qtyPurchaseMinusButton.isEnabled = true
            if (binding.qtyPurchaseEditText.text.isNullOrBlank()) {
                binding.qtyPurchaseEditText.setText("0")
            }
            val currentQty = binding.qtyPurchaseEditText.text.toString().toInt()
            binding.qtyPurchaseEditText.setText("${currentQty + 1}")
        }
        binding.qtyPurchaseMinusButton.setOnClickListener {
            val currentQty = if (binding.qtyPurchaseEditText.text.isNullOrBlank()) 0
                else binding.qtyPurchaseEditText.text.toString().toInt()
            if (currentQty > 1) {
                binding.qtyPurchaseEditText.setText("${binding.qtyPurchaseEditText.text.toString().toInt() - 1}")
            } else {
                binding.qtyPurchaseEditText.setText("0")
                binding.qtyPurchaseMinusButton.isEnabled = false
            }
        }

        binding.expiryDateEditText.setOnClickListener {
            showExpiryDatePicker()
        }

        binding.lastPurchaseDateEditText.setOnClickListener {
            showLastPurchaseDatePicker()
        }

        // Set a touch listener on the barcode edittext that's used to lookup the barcode
        binding.barcodeEditText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // compoundDrawables[2] is the right-hand drawable; a touch that is released within
                // that drawable's width of the field's right edge is treated as a tap on the
                // lookup icon.
                if (event.rawX >= binding.barcodeEditText.right - binding.barcodeEditText.compoundDrawables[2].bounds
                        .width()
                ) { // was the query icon (to query barcode) clicked?
                    if (mode != InventoryAddEditMode.EXISTING_ITEM) { // if editing item then don't allow looking up barcode
                        val currentBarcode = binding.barcodeEditText.text.toString()
                        if (currentBarcode.isNotBlank()) { // make sure there is text in the barcode field
                            val progressDialog = createProgressDialog()
                            progressDialog.show()
                            getProductForBarcode(currentBarcode, progressDialog)
                        }
                    }

                    // The icon tap is consumed even when no lookup runs, so it never moves the
                    // cursor; other touches return false and reach the field.
                    return@setOnTouchListener true
                }
            }

            false
        }

        // The store row is shown only when LocaleUtils reports Canada or the USA.
        if (!LocaleUtils.isCanadaOrUsa()) {
            binding.storeLayout.visibility = View.GONE
        }

        // Lets a caller open the scanner immediately on entry; the form is then filled by the scan
        // result.
        if (intent.getStringExtra("launchBarcode") == "launchBarcode") {
            launchBarcodeIntent()
        }

        // The runtime notification permission exists only from API 33, which the expiry reminders
        // need.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            verifyPostNotificationsPermissions()
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebuilds the menu on every resume, so the notes icon reflects notes added in
        // GroceryItemNotesActivity after returning from it.
        invalidateOptionsMenu()

        setupShowcases()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only set dates are written, and onCreate restores only keys that are present, so a null
        // date stays null after recreation.
        expiryDate?.let { outState.putLong("expiryDate", it.timeInMillis) }
        lastPurchaseDate?.let { outState.putLong("lastPurchaseDate", it.timeInMillis) }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy, so pending lookup coroutines stop while the views
        // still exist.
        uiScope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.new_inventory_menu, menu)
        // Existing items cannot be rescanned, matching the disabled barcode field.
        if (mode == InventoryAddEditMode.EXISTING_ITEM) {
            menu.removeItem(R.id.nav_barcode)
        }

        // The notes item is visible only for a loaded item; its icon and title switch between
        // "notes" and "add note" depending on whether notes exist, tinted white.
        if (currentGroceryItem != null) {
            val item = menu.findItem(R.id.menu_grocery_item_note)
            item?.let { notesMenuItem ->
                notesMenuItem.isVisible = true

                // Change the icon based on if there's any notes for the grocery item
                currentGroceryItem?.let { groceryItem ->
                    if (groceryItem.hasNotes(groceryItemNotesViewModel)) {
                        val notesIcon = ContextCompat.getDrawable(this, R.drawable.ic_notes)
                        if (notesIcon != null) {
                            DrawableCompat.setTint(notesIcon, ContextCompat.getColor(this, android.R.color.white))
                            notesMenuItem.icon = notesIcon
                            notesMenuItem.title = getString(R.string.notes)
                        }
                    } else {
                        val addNoteIcon = ContextCompat.getDrawable(this, R.drawable.ic_add_note)
                        if (addNoteIcon != null) {
                            DrawableCompat.setTint(addNoteIcon, ContextCompat.getColor(this, android.R.color.white))
                            notesMenuItem.icon = addNoteIcon
                            notesMenuItem.title = getString(R.string.add_note)
                        }
                    }
                }
            }
        } else {
            // hide the note option because no grocery item found
            val item = menu.findItem(R.id.menu_grocery_item_note)
            item?.let { notesMenuItem ->
                notesMenuItem.isVisible = false
            }
        }

        return true
    }

    /**
     * Every item returns true, including ids not listed, so no selection is passed on to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_barcode -> {
                launchBarcodeIntent()
            }
            R.id.nav_save -> {
                saveInventoryItem()
            }
            R.id.menu_grocery_item_note -> {
                processNotes()
            }
        }

        return true
    }

    /**
     * Opens the notes list when the item has notes, or the add-note flow when it has none; with no
     * loaded item it does nothing.
     */
    private fun processNotes() {
        currentGroceryItem?.let { groceryItem ->
            if (groceryItem.hasNotes(groceryItemNotesViewModel)) {
                showNotes()
            } else {
                addGroceryItemNote()
            }
        }
    }

    private fun showNotes() {
        // The name is always sent, while the remote id is added only when present, so the notes
        // screen can fall back to matching by name.
        val groceryItemNotesIntent = Intent(this, GroceryItemNotesActivity::class.java)
        groceryItemNotesIntent.putExtra("currentGroceryItemName", currentGroceryItem?.productName)
        if (!currentGroceryItem?.firebaseId.isNullOrEmpty())
            groceryItemNotesIntent.putExtra("currentGroceryItemFirebaseId", currentGroceryItem?.firebaseId)

        startActivity(groceryItemNotesIntent)
    }

    private fun addGroceryItemNote() {
        val groceryItemNotesIntent = Intent(this, GroceryItemNotesActivity::class.java)
        // The flag asks the notes screen to start straight in the add-note workflow; the name and
        // remote id are passed as in showNotes.
        groceryItemNotesIntent.putExtra("addNoteWorkflow", true)
        groceryItemNotesIntent.putExtra("currentGroceryItemName", currentGroceryItem?.productName)
        currentGroceryItem?.let { currentGroceryItem ->
            if (!currentGroceryItem.firebaseId.isNullOrEmpty()) {
                groceryItemNotesIntent.putExtra("currentGroceryItemFirebaseId", currentGroceryItem.firebaseId)
            }
        }

        startActivity(groceryItemNotesIntent)
    }

    private fun launchBarcodeIntent() {
        // Scanning is allowed while fewer than 25 scans have been counted; at 25 or more this
        // opens the subscription screen instead, and processScannedBarcode raises the count on
        // each scan result it receives.
        if (UserManager.numberOfBarcodeScans < 25) {
            CuisineAnalytics.pushEvent(
                "BarcodeScanner",
                "AddEditInventory",
                "Invoked Barcode Scanner",
                ""
            )

            // Set before launching, so a later save or lookup knows to offer another scan.
            wasScanning = true
            barcodeContractRegistration.launch("")
        } else {
            startActivity(Intent(this@InventoryAddEditActivity, PurchaseSubscriptionActivity::class.java))
        }
    }

    private fun setupShowcases() {
        if (Utils.isScreenshotsMode)
            return // don't show showcases in screenshots mode

        // The flag is written before the guide is shown, so the barcode guide appears at most once
        // even if the screen closes before it is dismissed.
        if (!UserPreferencesManager.Showcases.getPantryAddEditShowcasesDisplayed(this)) {
            UserPreferencesManager.Showcases.setPantryAddEditShowcasesDisplayed(true, this)

            val typeFace: Typeface? = ResourcesCompat.getFont(this, R.font.fira_sans_regular)

            val showcaseBuilder = GuideView.Builder(this)
                .setTitle(getString(R.string.codeBarres))
                .setContentText(getString(R.string.barcodeButtonSpotlightText))
            showcaseBuilder
                .setTargetView(binding.barcodeEditText)
                .setTitleTypeFace(typeFace)
                .setContentTypeFace(typeFace)
                .setDismissType(DismissType.anywhere)
                .build()
                .show()
        }
    }

    /**
     * Runs only when validateData passes; it reads every field, converts labels back to stored
     * values, writes or creates the item, then schedules reminders and closes or continues
     * scanning.
     */
    private fun saveInventoryItem() {
        if (validateData()) {
            val category = binding.categoryEditText.text.toString()
            val unit = binding.sizeUnitsSpinner.selectedItem as String
            val storage = binding.inventoryStorageEditText.text.toString()
            val upc = binding.barcodeEditText.text?.toString() ?: ""
            // validateData has already parsed both quantity fields as integers, so these
            // conversions succeed here.
            val qtyStock = binding.qtyStockEditText.text?.toString()?.toInt() ?: 0
            val qtyPurchase = binding.qtyPurchaseEditText.text?.toString()?.toInt() ?: 0
            // An unparsable or blank size becomes 0.0, which is stored as "no size".
            val size = try { binding.sizeStorageEditText.text?.toString()?.toDouble() ?: 0.0 }
                catch (nfe: NumberFormatException) { 0.0 }
            // Converts epoch milliseconds to the seconds stored on the item; an unset date gives
            // 0.0, for example 1700000000000 ms becomes 1700000000.0.
            val expiryDateDouble = (expiryDate?.time?.time?.toDouble() ?: 0.0) / 1000
            val lastPurchaseDateDouble = (lastPurchaseDate?.time?.time?.toDouble() ?: 0.0) / 1000

            var customFoodCategory = ""

            // Text that maps back to a known storage label is stored as that enum; any other text,
            // such as a name typed in the storage picker, becomes CUSTOM with the text kept in
            // customStorage.
            var storageValue = InventoryStorage.from(this, storage) ?: InventoryStorage.NOT_SPECIFIED
            var customStorage = ""
            if (InventoryStorage.from(this, binding.inventoryStorageEditText.text.toString()) == null) {
                storageValue = InventoryStorage.CUSTOM
                customStorage = binding.inventoryStorageEditText.text.toString()
            }

            // Same mapping for categories: a known label gives its enum, and anything else is
            // stored as CUSTOM with the text in customFoodCategory.
            var categoryValue = FoodCategory.from(this, category) ?: FoodCategory.PANTRY
            if (FoodCategory.from(this, binding.categoryEditText.text.toString()) == null) {
                categoryValue = FoodCategory.CUSTOM
                customFoodCategory = binding.categoryEditText.text.toString()
            }

            // A remote image address wins over a camera file; with neither, an empty string is
            // stored.
            val photoUrl = externalPhotoUri?.toString() ?: (photoUri?.toString() ?: "")

            // The inverse of the scaling on load: the field's numeric value is multiplied by 100
            // before it is stored.
            val lastPurchasePrice = binding.lastPurchasePriceEditText.getNumericValue() * 100.0

            // Editing overwrites every form-backed field of the loaded item, but leaves its
            // barcode untouched because that field is disabled; with no loaded item nothing is
            // written.
            if (mode == InventoryAddEditMode.EXISTING_ITEM) {
                currentGroceryItem?.let { groceryItem ->
                    val realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    groceryItem.productName = binding.nameEditText.text?.toString() ?: ""
                    groceryItem.productNameNormalized = groceryItem.productName.unaccent()
                    groceryItem.category = categoryValue.rawValue
                    groceryItem.size = size
                    groceryItem.units = (RecipeUnit.from(this, unit) ?: RecipeUnit.UNITS).rawValue
                    groceryItem.qtyStock = qtyStock
                    groceryItem.qtyToBuy = qtyPurchase
                    groceryItem.inventoryStorage = storageValue.rawValue
                    groceryItem.store = binding.storeTextView.text?.toString() ?: ""
                    groceryItem.expiryDate = expiryDateDouble
                    groceryItem.inventoryCustomStorage = customStorage
                    groceryItem.customFoodCategory = customFoodCategory
                    groceryItem.photoUrl = photoUrl
                    groceryItem.autoAddToGrocery = binding.autoAddToGrocerySwitch.isChecked
                    groceryItem.lastPurchaseDate = lastPurchaseDateDouble
                    groceryItem.lastPurchasePrice = lastPurchasePrice
                    groceryItem.isImportant = isImportant

                    realm.insertOrUpdate(groceryItem)
                    realm.commitTransaction()
                    realm.close()

                    // Pushes the edited item to the remote copy after the local commit.
                    GroceryItemDataManager.updateFirebaseGroceryItem(this@InventoryAddEditActivity, groceryItem)

                    val params = Bundle()
                    params.putString("productName", groceryItem.productName)
                    params.putString("upcCode", groceryItem.upcCode)
                    CuisineAnalytics.pushEvent(
                        "Pantry",
                        "AddEditInventory",
                        "Modify Pantry Item",
                        "",
                        0,
                        params
                    )
                }
            } else {
                // When adding with a barcode that already belongs to a stored item, the form's
                // quantities are added to that item and all other form fields are ignored.
                val upcGroceryItem = pantryViewModel.getGroceryListItemByBarcode(upc)
                if (upcGroceryItem != null && upc.isNotEmpty()) { // if barcode specified, update qty
                    val realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    // For example, stored stock 2 plus form stock 1 saves 3, and stored to-buy 0
                    // plus form to-buy 1 saves 1.
                    upcGroceryItem.qtyStock += qtyStock
                    upcGroceryItem.qtyToBuy += qtyPurchase

                    realm.insertOrUpdate(upcGroceryItem)
                    realm.commitTransaction()
                    realm.close()

                    GroceryItemDataManager.updateFirebaseGroceryItem(this@InventoryAddEditActivity, upcGroceryItem)

                    val params = Bundle()
                    params.putString("productName", upcGroceryItem.productName)
                    params.putString("upcCode", upcGroceryItem.upcCode)
                    CuisineAnalytics.pushEvent(
                        "Pantry",
                        "AddEditInventory",
                        "Modify Pantry Item",
                        "",
                        0,
                        params
                    )
                } else {
                    val groceryItemUpc = binding.barcodeEditText.text?.toString() ?: ""
                    val productName = binding.nameEditText.text?.toString() ?: ""

                    // With no barcode match, a new item is built from every form value through
                    // GroceryItemDataManager.
                    GroceryItemDataManager.createGroceryItem(
                        this@InventoryAddEditActivity,
                        groceryItemUpc,
                        productName,
                        categoryValue,
                        size,
                        RecipeUnit.from(this, unit) ?: RecipeUnit.UNITS,
                        qtyStock,
                        0,
                        qtyPurchase,
                        storageValue,
                        binding.storeTextView.text?.toString() ?: "",
                        expiryDateDouble,
                        customStorage,
                        customFoodCategory,
                        photoUrl,
                        binding.autoAddToGrocerySwitch.isChecked,
                        lastPurchaseDateDouble,
                        lastPurchasePrice,
                        isImportant,
                        "",
                        0
                    )

                    val params = Bundle()
                    params.putString("productName", binding.nameEditText.text?.toString() ?: "")
                    params.putString("upcCode", binding.barcodeEditText.text?.toString() ?: "")
                    CuisineAnalytics.pushEvent(
                        "Pantry",
                        "AddEditInventory",
                        "Add Pantry Item",
                        "",
                        0,
                        params
                    )
                }
            }

            // A reminder is scheduled only when an expiry date is set, using the name currently in
            // the form.
            if (expiryDateDouble > 0.0) {
                this@InventoryAddEditActivity.scheduleLocalExpiryDateNotification(binding.nameEditText.text?.toString() ?: "")
            }

            // After a scan-driven save the user chooses between scanning again and closing;
            // otherwise the screen just closes.
            if (wasScanning) {
                verifyContinueScanningOrClose()
            } else {
                finish()
            }
        }
    }

    /**
     * Collects every problem instead of stopping at the first, shows them together in one error
     * dialog, and returns true only when none were found.
     */
    private fun validateData(): Boolean {
        val errors = ArrayList<String>()

        // Only an empty name is rejected; a name made only of spaces passes.
        if (binding.nameEditText.text != null && binding.nameEditText.text?.isEmpty() == true)
            errors.add(getString(R.string.ErrorName))

        val qty = try {
            binding.sizeStorageEditText.text?.toString()?.toDouble() ?: 0.0
        } catch (nfe: NumberFormatException) {
            0.0
        }
        val selectedUnit = binding.sizeUnitsSpinner.selectedItem
        val unitSelected = selectedUnit is String && (selectedUnit != getString(R.string.none))
        // Size and unit must be given together: size 500 with unit "none" fails, a blank size with
        // unit "g" fails, and a blank size with "none" passes.
        if (qty > 0.0 && !unitSelected || unitSelected && qty <= 0.0) {
            errors.add(getString(R.string.ErrorQuantity))
        }

        // Each quantity must be present and a whole number; "1.5" or an empty field adds the
        // matching error.
        if (binding.qtyStockEditText.text != null) {
            if (binding.qtyStockEditText.text?.isEmpty() == true) {
                errors.add(getString(R.string.ErrorQuantityStock))
            } else {
                try {
                    binding.qtyStockEditText.text?.toString()?.toInt() ?: 0
                } catch (nfe: NumberFormatException) {
                    errors.add(getString(R.string.ErrorQuantityStock))
                }
            }
        }

        if (binding.qtyPurchaseEditText.text != null) {
            if (binding.qtyPurchaseEditText.text?.isEmpty() == true) {
                errors.add(getString(R.string.ErrorQuantityBuy))
            } else {
                try {
                    binding.qtyPurchaseEditText.text?.toString()?.toInt() ?: 0
                } catch (nfe: NumberFormatException) {
                    errors.add(getString(R.string.ErrorQuantityBuy))
                }
            }
        }

        // Messages are joined with a blank line between them, so two errors appear as two
        // paragraphs.
        if (errors.size > 0) {
            var errorString = ""
            for (error in errors) {
                errorString += error
                if (error != errors.last()) {
                    errorString += "\n\n"
                }
            }
            showError(getString(R.string.error), errorString)
        }

        return errors.isEmpty()
    }

    /**
     * Does nothing when no expiry date is set; otherwise it hands the name and the Calendar to
     * Notifications.
     */
    private fun scheduleLocalExpiryDateNotification(productName: String) {
        expiryDate?.let {
            Notifications.scheduleExpiryDateNotification(this, productName, it)
        }
    }

    /**
     * Looks up the product info for the specified barcode in order to store it in the grocery list item
     */
    private fun getProductForBarcode(barcode: String, progressDialog: AlertDialog? = null) {
        // A barcode already stored is not loaded into the form: its stock or to-buy count is
        // raised by one according to the mode, and the user is offered another scan.
        val upcGroceryItem = pantryViewModel.getGroceryListItemByBarcode(barcode)
        if (upcGroceryItem != null) { // barcode is valid and has already been scanned before and added to inventory
            // If currently adding new item from pantry then increase qty stock
            if (mode == InventoryAddEditMode.NEW_FROM_PANTRY) {
                GroceryItemDataManager.increaseQtyStock(this, upcGroceryItem)
                showSuccessSnackbar(binding.root, getString(R.string.scanIncreasedQty1, upcGroceryItem.productName))
            } else if (mode == InventoryAddEditMode.NEW_FROM_GROCERY) { // If currently adding new item from grocery then increase qty to purchase
                GroceryItemDataManager.increaseQtyToPurchase(this, upcGroceryItem)
                showSuccessSnackbar(binding.root, getString(R.string.scanIncreasedQtyBuy1, upcGroceryItem.productName))
            }

            val params = Bundle()
            params.putString("productName", upcGroceryItem.productName)
            params.putString("upcCode", barcode)
            CuisineAnalytics.pushEvent(
                "BarcodeScanner",
                "AddEditInventory",
                "Barcode Increase Qty Stock",
                "",
                0,
                params
            )

            // The dialog is dismissed before the continue question appears; it is null when the
            // lookup came from the scanner result.
            progressDialog?.dismiss()

            verifyContinueScanningOrClose()
        } else {
            // An unknown barcode is looked up in a coroutine on uiScope, so onDestroy cancels it
            // together with the scope.
            uiScope.launch {
                withContext(Dispatchers.Main) {
                    getProductForBarcodeCoroutine(barcode, progressDialog)
                }
            }
        }
    }

    /**
     * Fills the form from a barcode lookup result: status 1 means found and status 0 means not
     * found; a null result or any other status leaves the form unchanged.
     */
    internal fun processScannedBarcode(barcode: String, foodItem: FoodItem?) {
        if (foodItem != null) { // Barcode scan successful
            // Counted for every non-null result, found or not; launchBarcodeIntent compares this
            // count against its scan limit.
            UserManager.numberOfBarcodeScans += 1

            if (foodItem.status == 1) { // product was found
                val productNameString = determineProductNameFrom(foodItem)
                // Extracts the unit part of the quantity text, such as "g" from "500 g"; a null
                // result leaves the unit spinner alone.
                val productUnits = RecipeUnit.getUnitsOfMeasureShortString(foodItem.product?.quantity ?: "") // can be mL, g, oz, etc.
                val categoriesEntries = foodItem.product?.categories_tags ?: listOf()
                val mainCategory = getMainProductCategory(categoriesEntries)
                var productQuantity = 0.0
                // Only a bare number parses, so "500" gives 500.0, while "500 g" throws and leaves
                // 0.0, which blanks the size field.
                try {
                    productQuantity = (foodItem.product?.quantity ?: "").toDouble()
                } catch (nfe: NumberFormatException) {
                    // do nothing
                }
                var allergiesInfo = ""
                // Allergies are matched only when the barcode-allergies preference is on and a
                // product name was found.
                if (UserPreferencesManager.Allergies.getBarcodesAllergiesDisplayed(this)) {
                    productNameString?.let {
                        allergiesInfo = getAllergiesInfo(
                            productNameString,
                            foodItem.product?.allergens_tags ?: listOf()
                        )
                    }
                }

                val params = Bundle()
                params.putString("productName", productNameString ?: "")
                params.putString("upcCode", barcode)
                CuisineAnalytics.pushEvent(
                    "BarcodeScanner",
                    "AddEditInventory",
                    "Barcode Add Item",
                    "",
                    0,
                    params
                )

                binding.barcodeEditText.setText(barcode)
                binding.nameEditText.setText(productNameString)
                if (mainCategory != null) {
                    binding.categoryEditText.setText(getString(mainCategory.stringId))
                } else {
                    binding.categoryEditText.setText(getString(FoodCategory.PANTRY.stringId))
                }
                // A parsed size is shown in Double form, so 500.0 appears as "500.0".
                binding.sizeStorageEditText.setText(if (productQuantity > 0.0) productQuantity.toString() else "")
                productUnits?.let {
                    val productUnit = RecipeUnit.fromEnglishShortString(productUnits)
                    productUnit?.let { unit ->
                        val spinnerAdapter = binding.sizeUnitsSpinner.adapter as ArrayAdapter<String>
                        // The unit is matched by its localized label in the adapter, as on load.
                        binding.sizeUnitsSpinner.setSelection(spinnerAdapter.getPosition(getString(unit.localizedDisplay)))
                    }
                }

                // Quantities are reset to the mode defaults each time a scan fills the form; other
                // modes keep what was typed.
                if (mode == InventoryAddEditMode.NEW_FROM_PANTRY) {
                    binding.qtyStockEditText.setText("1")
                    binding.qtyPurchaseEditText.setText("0")
                } else if (mode == InventoryAddEditMode.NEW_FROM_GROCERY) {
                    binding.qtyStockEditText.setText("0")
                    binding.qtyPurchaseEditText.setText("1")
                }

                binding.storeTextView.setText("")

                // A product image replaces any earlier image address and hides the camera button.
                foodItem.product?.image_url?.let { imageUrl ->
                    externalPhotoUri = imageUrl.toUri()
                    Picasso.get().load(imageUrl)
                        .placeholder(R.drawable.cuisine_transparent)
                        .into(binding.pictureImageView)

                    binding.pictureImageView.visibility = View.VISIBLE
                    binding.pictureButton.visibility = View.GONE
                }

                // The warning needs both access to allergy info and at least one matching allergy
                // name.
                if (UserManager.hasAccessToAllergiesInfo && allergiesInfo.isNotBlank()) {
                    val title = getString(R.string.allergiesOrIntolerances)
                    val message = getString(R.string.warningAllergyText).format(allergiesInfo)
                    showAllergyWarning(title, message)
                }
            } else if (foodItem.status == 0) { // product was not found
                Timber.d("Item not found - barcode:$barcode")
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("Barcode not found - barcode:$barcode"))

                val title = getString(R.string.productNotFoundTitle)
                val productNotFound = getString(R.string.productNotFoundMessage)
                showYesNoQuestion(title, productNotFound) { answer ->
                    if (answer) {
                        binding.barcodeEditText.setText(barcode) // set the barcode edittext and allow the user to add the rest
                    } else {
                        verifyContinueScanningOrClose()
                    }
                }
            }
        }
    }

    /**
     * Yes relaunches the scanner, which may open the subscription screen instead once the scan
     * limit is reached; no ends scanning and closes the screen.
     */
    private fun verifyContinueScanningOrClose() {
        val title = getString(R.string.continueScanning)
        val message = getString(R.string.continueScanningText)
        showYesNoQuestion(title, message) { result ->
            if (result) {
                launchBarcodeIntent()
            } else {
                wasScanning = false
                finish()
            }
        }
    }

    /**
     * Builds a comma-separated list of the user's allergies that match the product's allergen tags
     * or its name, sorted alphabetically by localized label.
     */
    private fun getAllergiesInfo(productName: String, allergenTags: List<String>): String {
        var allergiesInfo = ""
        val allergies = LinkedHashSet<RecipeAllergy>()
        val myAllergies = AllergyUtils.getMyAllergies(this)

        for (allergen in allergenTags) {
            val splitAllergen = allergen.split(":")
            // Tag parts are tried from last to first, so "en:milk" tries "milk" before "en"; it
            // stops at the first part that adds a new allergy, and a part matching only allergies
            // already collected lets the loop try the earlier parts.
            for (j in splitAllergen.indices.reversed()) {
                val allergenPart = splitAllergen[j]
                if (allergies.addAll(AllergyUtils.getAllergiesForTag(allergenPart, myAllergies)))
                    break
            }
        }

        // also match allergies from the product name
        allergies.addAll(AllergyUtils.getAllergiesForTag(productName, myAllergies))

        // Sorting ignores case and uses the localized labels, so the order follows the display
        // language.
        val allergiesList = allergies.sortedWith { allergy1, allergy2 ->
            getString(allergy1.stringId).compareTo(getString(allergy2.stringId), ignoreCase = true)
        }
        for (allergy in allergiesList) {
            allergiesInfo += getString(allergy.stringId)
            if (allergy != allergiesList.last()) {
                allergiesInfo += ", "
            }
        }

        return allergiesInfo
    }

    /**
     * Prefers the non-empty name in the app language (French when the app is French, English
     * otherwise), then falls back to the generic name, then French, then English.
     */
    private fun determineProductNameFrom(foodItem: FoodItem): String? {
        var productNameString: String? = null
        if (LanguageUtils.isAppFrench()) {
            foodItem.product?.product_name_fr?.let {
                if (it.isNotEmpty()) {
                    productNameString = it
                }
            }
        }
        if (!LanguageUtils.isAppFrench()) {
            foodItem.product?.product_name_en?.let {
                if (it.isNotEmpty()) {
                    productNameString = it
                }
            }
        }
        // The fallback chain checks only for null, so an empty generic name is returned as it is.
        if (productNameString == null) {
            productNameString = foodItem.product?.product_name
            if (productNameString == null) {
                productNameString = foodItem.product?.product_name_fr
            }
            if (productNameString == null) {
                productNameString = foodItem.product?.product_name_en
            }
        }

        return productNameString
    }

    /**
     * Returns the first category, in matchingCategoryOrder, whose comma-separated match strings
     * contain the middle part of any tag; with no match it returns null and the caller shows
     * Pantry.
     */
    private fun getMainProductCategory(categories: List<String>): FoodCategory? {
        val matchingCategoryOrder = FoodCategory.matchingCategoryOrder()
        for (category in matchingCategoryOrder) {
            val matchingSubcategories = category.apiMatchString.split(",")
            matchingSubcategories.forEach { matchingSubcategory ->
                for (categoryFullString in categories) {
                    // For "en:dairies" the part compared is "dairies"; tags without a colon are
                    // skipped, and only the second part of longer tags is compared.
                    val categorySubstrings = categoryFullString.split(":")
                    if (categorySubstrings.size > 1) {
                        val currentCategory = categorySubstrings[1]
                        if (currentCategory == matchingSubcategory) {
                            return category
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * The dialog opens on the current expiry date, or on today when none is set.
     */
    private fun showExpiryDatePicker() {
        val cal = expiryDate ?: Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            expiryDate = Calendar.getInstance()
            expiryDate?.set(Calendar.YEAR, year)
            expiryDate?.set(Calendar.MONTH, monthOfYear)
            expiryDate?.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val expiryDateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(expiryDate?.time ?: Calendar.getInstance().time) // date string in user's locale

            binding.expiryDateEditText.setText(expiryDateString)

            CuisineAnalytics.pushEvent(
                "Pantry",
                "AddEditInventory",
                "Expiry Date Set",
                ""
            )
        }

        DatePickerDialog(this, dateSetListener,
            // set DatePickerDialog to point to the current expiry date, or today's date if none
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Works like showExpiryDatePicker but for lastPurchaseDate and its field.
     */
    private fun showLastPurchaseDatePicker() {
        val cal = lastPurchaseDate ?: Calendar.getInstance()
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            lastPurchaseDate = Calendar.getInstance()
            lastPurchaseDate?.set(Calendar.YEAR, year)
            lastPurchaseDate?.set(Calendar.MONTH, monthOfYear)
            lastPurchaseDate?.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val lastPurchaseDateString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(lastPurchaseDate?.time ?: Calendar.getInstance().time) // date string in user's locale

            binding.lastPurchaseDateEditText.setText(lastPurchaseDateString)

            CuisineAnalytics.pushEvent(
                "Pantry",
                "AddEditInventory",
                "Last Purchase Date Set",
                ""
            )
        }

        DatePickerDialog(this, dateSetListener,
            // set DatePickerDialog to point to the current last purchase date, or today's date if none
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Registered as a property so the launcher exists before the activity starts, which the
     * Activity Result API requires; an empty result means the scan was cancelled and ends scanning
     * mode.
     */
    private val barcodeContractRegistration = registerForActivityResult(BarcodeContract()) {
        if (it.isNotEmpty()) {
            getProductForBarcode(it)
        } else { // user didn't scan a barcode
            wasScanning = false
        }
    }

    /**
     * An empty result leaves the current store unchanged.
     */
    private val storeContractRegistration = registerForActivityResult(StoreContract()) {
        if (it.isNotEmpty()) {
            CuisineAnalytics.pushEvent(
                "Grocery",
                "",
                "SelectStore",
                it
            )

            binding.storeTextView.setText(it)
        }
    }

    /**
     * The chosen text is stored as the storage label; saveInventoryItem later decides whether it
     * is a known storage or a custom one.
     */
    private val inventoryStorageContractRegistration = registerForActivityResult(InventoryStorageContract()) {
        if (it.isNotEmpty()) {
            binding.inventoryStorageEditText.setText(it)

            CuisineAnalytics.pushEvent(
                "Pantry",
                "",
                "SelectStorage",
                it
            )
        }
    }

    /**
     * As with storage, any returned text becomes the category label, and save turns unknown text
     * into a custom category.
     */
    private val foodCategoryContractRegistration = registerForActivityResult(FoodCategoryContract()) {
        if (it.isNotEmpty()) {
            binding.categoryEditText.setText(it)

            CuisineAnalytics.pushEvent(
                "Pantry",
                "",
                "SelectCategory",
                it
            )
        }
    }

    /**
     * Each photo request starts with the camera permission; the capture itself runs only from the
     * granted callback.
     */
    private fun launchPhotoProcess() {
        newInventoryImagePermissionsContract.launch(Manifest.permission.CAMERA)
    }

    private fun launchNewInventoryPhotoIntent() {
        // When no file URI can be created, nothing is launched and photoUri keeps its previous
        // value.
        FileUtils.createPhotoTakenUri(this)?.let {
            photoUri = it
            newInventoryImageContract.launch(it)
        }
    }

    /**
     * Denial shows a rationale; answering yes asks for the permission again through
     * launchPhotoProcess, and no drops the request.
     */
    private val newInventoryImagePermissionsContract =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                launchNewInventoryPhotoIntent()
            } else {
                showYesNoQuestion(
                    getString(R.string.warning),
                    getString(R.string.provideCameraRationale)
                ) { answer ->
                    if (answer) {
                        launchPhotoProcess()
                    }
                }
            }
        }

    /**
     * Only a successful capture shows the photo; a cancelled one leaves the previous image and
     * both URIs as they were.
     */
    private val newInventoryImageContract = registerForActivityResult(
        ActivityResultContracts.TakePicture()) { success ->
        if(success) {
            photoUri?.let {
                binding.pictureImageView.setImageURI(photoUri)
                binding.pictureImageView.visibility = View.VISIBLE
                binding.pictureButton.visibility = View.GONE
                // Clearing the remote address makes save store the new camera file instead of the
                // old image.
                externalPhotoUri = null
            }
        }
    }

    /**
     * Verifies that the app has permissions to post notifications. Requests the permissions if
     * necessary.
     */
    fun verifyPostNotificationsPermissions() {
        // Already granted does nothing; when the system advises a rationale, the request follows
        // only if the user agrees; otherwise the request goes out directly.
        when {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED -> {
                // permission already granted
            }
            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                showYesNoQuestion(getString(R.string.warning), getString(R.string.provideNotificationsRationale)) { answer ->
                    if (answer) {
                        ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                            REQUEST_POST_NOTIFICATIONS
                        )
                    }
                }
            }
            else -> {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    REQUEST_POST_NOTIFICATIONS)
            }
        }
    }

    /**
     * REQUEST_POST_NOTIFICATIONS is the request code passed with the notification permission
     * request.
     */
    companion object {
        const val REQUEST_CAMERA_PERMISSION = 201
        const val REQUEST_POST_NOTIFICATIONS = 202
    }
}
