/*
 * Hosts the app's main screen, with bottom navigation, toolbar, side drawer and the shared add
 * button. When it is created it clears and refetches the local Realm data, wires every navigation
 * widget to one NavController, loads Remote Config, refreshes the subscription state through
 * Purchases and shows at most one first-run screen. It also offers a recipe import when the
 * clipboard or a share intent holds a recipe URL. Drawer taps go through onNavigationItemSelected
 * to small navigate helpers. Recipe scanning asks for camera permission, stores a photo Uri in
 * scannedRecipeImageUri, and reads that field back when the camera returns.
 */
package com.cyrilio.cuisine.ui

import android.Manifest
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.NavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.FreeRecipesDataManager
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.GroceryItemNote
import com.cyrilio.cuisine.data.GroceryItemNoteDataManager
import com.cyrilio.cuisine.data.MenuItemDataManager
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAuthor
import com.cyrilio.cuisine.data.RecipeAuthorDataManager
import com.cyrilio.cuisine.data.RecipeNote
import com.cyrilio.cuisine.data.RecipeNoteDataManager
import com.cyrilio.cuisine.data.RecipeVoteDataManager
import com.cyrilio.cuisine.databinding.ActivityMainBinding
import com.cyrilio.cuisine.ui.inventory.InventoryAddEditActivity
import com.cyrilio.cuisine.ui.inventory.InventoryAddEditMode
import com.cyrilio.cuisine.ui.recipes.RecipeImportActivity
import com.cyrilio.cuisine.ui.recipes.RecipeProcessScannedPhotoActivity
import com.cyrilio.cuisine.ui.recipes.recipewizard.NewRecipeActivity
import com.cyrilio.cuisine.ui.searches.SearchResultImportActivity
import com.cyrilio.cuisine.ui.settings.CookiesConsentActivity
import com.cyrilio.cuisine.ui.settings.FaqActivity
import com.cyrilio.cuisine.ui.settings.LanguagesActivity
import com.cyrilio.cuisine.ui.settings.MeasurementUnitsActivity
import com.cyrilio.cuisine.ui.settings.MyAllergiesActivity
import com.cyrilio.cuisine.ui.settings.MyInformationActivity
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.ui.shared.WelcomeActivity
import com.cyrilio.cuisine.ui.shared.WhatsNewActivity
import com.cyrilio.cuisine.ui.stores.StoresActivity
import com.cyrilio.cuisine.utils.CuisineAppState
import com.cyrilio.cuisine.utils.FileUtils
import com.cyrilio.cuisine.utils.LocaleUtils
import com.cyrilio.cuisine.utils.RecipeImportUtils
import com.cyrilio.cuisine.utils.SubscriptionDuration
import com.cyrilio.cuisine.utils.SubscriptionType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.logInWith
import com.revenuecat.purchases.getCustomerInfoWith

import io.realm.Realm

import java.io.File

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

import timber.log.Timber

/**
 * Implements the drawer listener interface so that NavigationView delivers every drawer tap to
 * onNavigationItemSelected.
 */
class MainActivity : CuisineAppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    //region Properties
    private var primaryBaseActivity: Context? = null

    /**
     * Assigned in onCreate. Every method that touches the views, including hideFab and showFab,
     * needs onCreate to have run first, or this property throws when read.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Nullable public copy of binding.addButton. It stays null until onCreate assigns it.
     */
    var addButton: ImageButton? = null

    /**
     * Bound to the nav_host_fragment container in onCreate. The add button reads its current
     * destination to decide which add flow to open.
     */
    private lateinit var navController: NavController
    /**
     * Created in onCreate. It is then used by onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected, which Android calls only after onCreate.
     */
    private lateinit var toggle: ActionBarDrawerToggle

    /**
     * Holds the file Uri passed to the camera. The TakePicture result only reports success, so
     * this field is the only link to the photo. It is saved in onSaveInstanceState because the
     * activity can be recreated while the camera app is in front.
     */
    private var scannedRecipeImageUri: Uri? = null
    /**
     * Keeps a strong reference to the offscreen WebView while its HTML loads. It is cleared again
     * in onPageFinished once the print job exists.
     */
    private var printWebView: WebView? = null
    /**
     * Assigned in onCreate from Firebase.remoteConfig before its settings and defaults are
     * applied.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig

    companion object {
        /**
         * Request code for the second camera permission request made through ActivityCompat.
         * onRequestPermissionsResult matches on it to resume the scan.
         */
        const val REQUEST_CAMERA_PERMISSION = 201
    }

    //endregion

    //region ActivityResultLauncher Contracts
    private val newRecipeImageContract = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // Permission has already been granted
            launchScanRecipePhotoIntent()
        } else {
            // Permission refused: asks the user whether to retry. A yes sends a new request
            // through ActivityCompat, and its answer arrives in onRequestPermissionsResult rather
            // than in this launcher.
            showYesNoQuestion(
                getString(R.string.warning),
                getString(R.string.provideCameraRationale)
            ) { isValidated ->
                if (isValidated) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        REQUEST_CAMERA_PERMISSION
                    )
                }
            }
        }
    }

    /**
     * The launcher is registered in a property initializer, so registration happens during
     * construction, before the activity starts, as registerForActivityResult requires. The camera
     * writes its image to the Uri given at launch, and the Boolean only says whether it succeeded.
     */
    private val newRecipeScanImageContract =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { result: Boolean ->
            if (result) {
                // When the Uri field is null, for example after an unrestored recreation, a
                // successful capture is ignored.
                scannedRecipeImageUri?.let { capturedPhotoUri ->
                    CuisineAnalytics.pushEvent(
                        "Recipes", "Recipes", "Process Scanned Image", ""
                    )

                    // Launch Process photo activity
                    val processPhotoActivityIntent =
                        Intent(this, RecipeProcessScannedPhotoActivity::class.java)
                    // Passes the captured photo's Uri under the "recipePhoto" key for the
                    // processing screen to read.
                    processPhotoActivityIntent.putExtra("recipePhoto", capturedPhotoUri)
                    // NO_HISTORY keeps the processing screen off the back stack once the user
                    // leaves it.
                    processPhotoActivityIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    startActivity(processPhotoActivityIntent)
                }
            }
        }
    //endregion

    //region Activity Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs the base class setup first. The Realm resets below only schedule asynchronous work,
        // so they return before any view is inflated.
        super.onCreate(savedInstanceState)

        // Reset Grocery and Menu databases for a logged in user
        if (UserManager.userIsLoggedIn) {
            // Both purge flags are set only for logged-in users, before the asynchronous grocery
            // and menu resets are scheduled.
            CuisineAppState.foodItemsDatabasePurgedAtLaunch = true
            CuisineAppState.recipesDatabasePurgedAtLaunch = true

            // Each reset opens Realm asynchronously. Deletion and refetch happen later in its
            // callback, after onCreate has finished.
            resetGroceryItemDatabase()
            resetMenuItemDatabase()
        }

        // Reset Recipes database at App launch (free recipes and user recipes (when logged in))
        resetRecipeDatabase()

        // The layout must be set before findNavController and findViewById below, or those lookups
        // find nothing.
        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        addButton = binding.addButton

        // Looks up the controller from the nav_host_fragment container in the inflated layout.
        navController = findNavController(R.id.nav_host_fragment)
        // Removes the navigation view's own background so the rounded BottomAppBar shape set below
        // shows behind it.
        binding.bottomNavigationView.background = null

        // On these five destinations the toolbar shows the drawer icon instead of an Up arrow.
        val topLevelDestinationIds = setOf(
            R.id.navigation_pantry,
            R.id.navigation_grocery,
            R.id.navigation_menu,
            R.id.navigation_recipes,
            R.id.navigation_searches
        )

        // setOpenableLayout ties the drawer to the Up button on top-level screens. The fallback
        // returns false, so navigateUp reports "not handled" when there is no back stack.
        val appBarConfiguration =
            AppBarConfiguration.Builder(topLevelDestinationIds)
                .setOpenableLayout(binding.drawerLayout)
                .setFallbackOnNavigateUpListener { false }
                .build()

        // Bottom navigation taps switch NavController destinations and follow the current
        // destination.
        binding.bottomNavigationView.setupWithNavController(navController)

        // Add rounded corners to BottomAppBar
        val bottomAppBar: BottomAppBar = findViewById(R.id.bottomAppBar)
        // The cast requires the BottomAppBar background to be a MaterialShapeDrawable. Any other
        // drawable throws ClassCastException here.
        val bottomAppBarBackground = bottomAppBar.background as MaterialShapeDrawable
        // Rebuilds the existing shape model with only the two top corners rounded. The 32 value is
        // a size in pixels, not dp.
        bottomAppBarBackground.shapeAppearanceModel = bottomAppBarBackground.shapeAppearanceModel
            .toBuilder()
            .setTopRightCorner(CornerFamily.ROUNDED, 32.0f)
            .setTopLeftCorner(CornerFamily.ROUNDED, 32.0f)
            .build()

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // Binds the toolbar title and navigation icon to the controller, then makes it the support
        // action bar so options items reach onOptionsItemSelected.
        toolbar.setupWithNavController(navController, appBarConfiguration)
        setSupportActionBar(toolbar)

        // The toggle animates the hamburger icon and opens the drawer. It only reacts to drawer
        // events after being added as a listener below.
        toggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        // The toggle receives slide and open/close events so the icon stays in step with the
        // drawer.
        binding.drawerLayout.addDrawerListener(toggle)

        // Display the hamburger icon to launch the drawer
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Together with the previous line, makes the home button respond so the toggle can open
        // the drawer from it.
        supportActionBar?.setHomeButtonEnabled(true)

        val navigationView = findViewById<NavigationView>(R.id.drawer_navigation_view)
        // setupWithNavController installs its own item listener. The following call replaces it,
        // so every drawer tap goes only to onNavigationItemSelected.
        navigationView.setupWithNavController(navController)
        navigationView.setNavigationItemSelectedListener(this)

        // Hide 'My Stores' option on countries other than Canada and USA
        if (!LocaleUtils.isCanadaOrUsa()) {
            // The stores entry is removed from the inflated menu, so nav_my_stores can never be
            // selected outside those two countries.
            navigationView.menu.removeItem(R.id.nav_my_stores)
        }

        // Set the drawer sign out button visibility based on logged user status
        val headerView = navigationView.getHeaderView(0)
        // The sign-out button lives in the drawer header at index 0, not in the menu.
        val signOutButton = headerView.findViewById<ImageButton>(R.id.signOutButton)
        // Visibility is decided once per onCreate. A login or logout while this activity is alive
        // does not update it here.
        signOutButton.visibility = if (UserManager.userIsLoggedIn) {
            View.VISIBLE
        } else {
            View.GONE
        }

        signOutButton.setOnClickListener {
            CuisineAnalytics.pushEvent(
                "Authentification", "Settings", "Settings Logout", ""
            )
            // Logs out through UserManager after the analytics event is sent.
            UserManager.logout()
        }

        // The null-safe calls leave the title untouched if the menu has no version item.
        val versionMenuItem = navigationView.menu.findItem(R.id.nav_version)
        val initialTitle = versionMenuItem?.title
        // The suffix is appended to the freshly inflated menu title on each onCreate, so it does
        // not stack up across recreations.
        versionMenuItem?.title = "$initialTitle 3.4.0 (2023110402)"

        // Remote Config
        remoteConfig = Firebase.remoteConfig

        // With a 3600-second interval, a fetch within an hour of the last successful one reuses
        // the cached values.
        val configSettings = remoteConfigSettings {
            // 60 minutes in seconds (3600)
            minimumFetchIntervalInSeconds = 3600
        }

        // Settings and XML defaults are applied asynchronously. Until fetchAndActivate completes,
        // reads return the defaults.
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // Passing the activity ties the listener to its lifecycle, so it is dropped if the
        // activity stops before the fetch finishes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                // The Boolean result is true when newly fetched values were activated and false
                // when the active ones were already current.
                val updated = task.result
                Timber.d("Config params updated: $updated")
            }
        }

        // Add button action for each navigation destination
        binding.addButton.setOnClickListener {
            // Only pantry, grocery and recipes have an add flow. On the menu and searches
            // destinations, or with no destination, a tap does nothing.
            when (navController.currentDestination?.id) {
                R.id.navigation_pantry -> navigateToPantryAdd()
                R.id.navigation_grocery -> navigateToGroceryAdd()
                R.id.navigation_recipes -> navigateToRecipeAdd()
            }
        }
        // Runs the subscription check before the upsell test below. The check is asynchronous, so
        // that test reads whatever subscription state UserManager already holds.
        verifyCurrentSubscriptionStatus()

        // At most one first-run screen per launch, in this order. For example, a fresh install
        // shows only the cookies sheet; the welcome screen waits for the next launch.
        if (!UserPreferencesManager.CookiesConsent.getCookiesConsentDisplayed(this)) {
            showCookiesConsentDialog()
        } else if (!UserPreferencesManager.Welcome.getWelcomeScreenDisplayed(this)) {
            // Each flag is stored before its screen starts, so the screen never shows twice, even
            // if the user leaves it immediately.
            UserPreferencesManager.Welcome.setWelcomeScreenDisplayed(true, this)
            startActivity(Intent(this, WelcomeActivity::class.java))
        } else if (!UserPreferencesManager.WhatsNew.getWhatsNewScreenDisplayed(this)) {
            UserPreferencesManager.WhatsNew.setWhatsNewScreenDisplayed(true, this)
            startActivity(Intent(this, WhatsNewActivity::class.java))
        } else if (!UserManager.isProUser() &&
            !UserManager.isExpertUser() &&
            !UserPreferencesManager.Upsell.getUpsellAtStartupScreenDisplayed(this)) {
            // The upsell is shown once, and only to users who are neither pro nor expert.
            UserPreferencesManager.Upsell.setUpsellAtStartupScreenDisplayed(true, this)
            startActivity(Intent(this, PurchaseSubscriptionActivity::class.java))
        }

        savedInstanceState?.let {
            // From Android 13 the typed getParcelable overload is used; older versions fall back
            // to the untyped call.
            scannedRecipeImageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(
                    "scannedRecipeImageUri",
                    Uri::class.java
                )
            } else {
                it.getParcelable(
                    "scannedRecipeImageUri"
                )
            }
        }

        val launchScanRecipe = intent.getStringExtra("launchScanRecipe")
        // Only the exact value "launchScanRecipe" starts the camera flow. A missing or different
        // extra skips it.
        if (launchScanRecipe == "launchScanRecipe") {
            launchScanRecipePhotoProcess()
        }

        // Remove notification badge when MainActivity is launched from the badge icon
        resetNotificationBadgeCount()

        // A null owner means the callback is not lifecycle-bound. It starts disabled, and the
        // drawer listener below enables it only while the drawer is open, so back closes the
        // drawer instead of leaving the screen.
        val backPressedCallback = this.onBackPressedDispatcher.addCallback(null, false) {
            // Handle the back press
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }

        // Handle the back press only if drawer is opened
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {
                // Set the backPressedCallback to true (OnBackPressedCallback enabled) only
                // if the drawer is currently opened
                backPressedCallback.isEnabled = true
            }

            override fun onDrawerClosed(drawerView: View) {
                // Set the backPressedCallback to false (OnBackPressedCallback disabled) only
                // if it needs to be when the drawer is currently closed
                backPressedCallback.isEnabled = false
            }

            override fun onDrawerStateChanged(newState: Int) {}

        })

        // Detect URL from clipboard
        view.post {
            // Posting the read defers it until after the view hierarchy is attached. On Android 10
            // and later, only the focused app gets clipboard contents.
            val clipboard: ClipboardManager =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

            // Only the first clip item is checked. An empty clipboard or an item with no text
            // triggers no detection.
            val item: ClipData.Item? = clipboard.primaryClip?.getItemAt(0)
            // Gets the clipboard as text.
            item?.text?.let { pasteData ->
                detectRecipeImportUrl(pasteData.toString())
            }
        }

        // Detect URL from shared content to the app
        if (ShareCompat.IntentReader(this, intent).isShareIntent) {
            // verifyQueried is false here, so a shared URL always offers an import, even if it was
            // offered before.
            detectRecipeImportUrl("${ShareCompat.IntentReader(this, intent).text}", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but setupShowcases shows the guide only once thanks to its stored
        // flag.
        setupShowcases()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the permission dialog was dismissed, so its size is
        // checked before index 0 is read.
        if (requestCode == REQUEST_CAMERA_PERMISSION &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            launchScanRecipePhotoIntent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null Uri is stored too, and the restore in onCreate then yields null.
        outState.putParcelable("scannedRecipeImageUri", scannedRecipeImageUri)
    }

    override fun attachBaseContext(newBase: Context) {
        // Keeps the exact context the system attached. createWebPrintJob gets the print service
        // from it.
        primaryBaseActivity = newBase
        super.attachBaseContext(newBase)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncing after onPostCreate makes the toggle icon match a drawer state restored from
        // savedInstanceState.
        toggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The toggle recomputes its icon after rotation or other configuration changes.
        toggle.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home button tap to open or close the drawer. Any other item
        // falls through to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Routes each drawer entry to its helper, then always closes the drawer and returns true so
     * the item counts as handled. The version entry and unknown ids only close the drawer.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.nav_my_information -> {
                navigateToMyInformation()
            }

            R.id.nav_my_stores -> {
                navigateToMyStores()
            }

            R.id.nav_my_allergies -> {
                navigateToMyAllergies()
            }

            R.id.nav_faq -> {
                navigateToFaq()
            }

            R.id.nav_facebook -> {
                navigateToFacebook()
            }

            R.id.nav_twitter_x -> {
                navigateToX()
            }

            R.id.nav_instagram -> {
                navigateToInstagram()
            }

            R.id.nav_rate_us -> {
                navigateToRateUs()
            }

            R.id.nav_recommend_us -> {
                recommendByEmail()
            }

            R.id.nav_recommend_us_social -> {
                recommendBySocialMedia()
            }

            R.id.nav_technical_support -> {
                sendCustomerSupportEmail(false)
            }

            R.id.nav_send_log_files -> {
                sendCustomerSupportEmail(true)
            }

            R.id.nav_about -> {
                navigateToAbout()
            }

            R.id.nav_cookies_consent -> {
                navigateToCookiesConsent()
            }

            R.id.nav_confidentiality -> {
                navigateToConfidentiality()
            }

            R.id.nav_usage -> {
                navigateToUsageTerms()
            }

            R.id.nav_unites -> {
                navigateToMeasurementUnits()
            }

            R.id.nav_language -> {
                navigateToLanguages()
            }

            R.id.nav_version -> {
                // Do nothing
            }
        }

        binding.drawerLayout.closeDrawer(GravityCompat.START)

        return true
    }
    //endregion

    //region Custom Methods
    /**
     * This method detects recipe import URLs from a source text
     *
     *  @param sourceText a text containing the source we want to import from
     *  @param verifyQueried whether we need to verify a source was already queried - defaults to true.
     */
    private fun detectRecipeImportUrl(sourceText: String, verifyQueried: Boolean = true) {
        // The utility calls the lambda with a URL and display label for what it detects in the
        // text. A text with nothing detected shows no sheet.
        RecipeImportUtils.detectRecipeImportUrls(sourceText) { importUrl, importLabel ->
            var alreadyInList = false

            if(verifyQueried){
                // Clipboard text tends to stay the same across launches. Checking stored URLs
                // stops the same link from prompting every time.
                alreadyInList = UserPreferencesManager.RecipeImports.containsQueriedUrl(importUrl, this)
            }

            if(!alreadyInList) {

                // Save the URL for reference
                UserPreferencesManager.RecipeImports.saveQueriedUrl(importUrl, this)

                // Each detected, not yet queried URL gets its own expanded bottom sheet.
                val bottomSheetDialog = BottomSheetDialog(this)
                val view = layoutInflater.inflate(R.layout.bottom_sheet_recipe_import, null)
                bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

                val titleTextView: TextView? = view.findViewById(R.id.titleTextView)
                val importButton: Button? = view.findViewById(R.id.importButton)

                // The label fills the placeholder in the localized title, giving the user the
                // detected source.
                titleTextView?.text = String.format(
                    getString(R.string.recipeUrlDetectedTitle),
                    importLabel
                )

                // Import closes the sheet and opens the import screen with the URL under the
                // "recipeUrl" key. NO_HISTORY keeps that screen off the back stack.
                importButton?.setOnClickListener {
                    bottomSheetDialog.dismiss()
                    val intentUrl =
                        Intent(
                            this,
                            SearchResultImportActivity::class.java
                        )
                    intentUrl.putExtra("recipeUrl", importUrl)
                    intentUrl.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                    startActivity(intentUrl)
                }

                bottomSheetDialog.setContentView(view)
                bottomSheetDialog.show()
            }
        }
    }

    /**
     * The sheet cannot be cancelled, so the user must pick accept or reject. Both choices store
     * "displayed", so the onCreate chain moves on to the next first-run screen at the next launch.
     */
    private fun showCookiesConsentDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_cookies_consent, null)
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog.setCancelable(false)

        val acceptAllButton: Button? = view.findViewById(R.id.acceptAllButton)
        val rejectAllButton: Button? = view.findViewById(R.id.rejectAllButton)

        acceptAllButton?.setOnClickListener {
            bottomSheetDialog.dismiss()

            // Stores the user's choice, marks the sheet as shown, then turns Crashlytics and
            // Analytics collection on.
            UserPreferencesManager.CookiesConsent.setCookiesConsentAccepted(true, this)
            UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, this)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        }

        rejectAllButton?.setOnClickListener {
            bottomSheetDialog.dismiss()

            // Same order as accept, but with both collection switches turned off.
            UserPreferencesManager.CookiesConsent.setCookiesConsentAccepted(false, this)
            UserPreferencesManager.CookiesConsent.setCookiesConsentDisplayed(true, this)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)
        }

        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    private fun setupShowcases() {
        // Screenshot mode skips the guide so it never covers captured screens.
        if (Utils.isScreenshotsMode) return

        if (!UserPreferencesManager.Showcases.getMenuButtonShowcaseDisplayed(this)) {
            // The flag is set before the guide is built, so the guide appears at most once, even
            // if the app closes while it is on screen.
            UserPreferencesManager.Showcases.setMenuButtonShowcaseDisplayed(true, this)

            val font = ResourcesCompat.getFont(this, R.font.fira_sans_regular)

            val guide = GuideView.Builder(this)
                .setTitle(getString(R.string.menuShowcaseTitle))
                .setContentText(getString(R.string.menuShowcaseText))
            // Points the guide at the bottom app bar, uses the regular font for title and text,
            // and lets a tap anywhere dismiss it.
            guide.setTargetView(binding.bottomAppBar)
                .setTitleTypeFace(font)
                .setContentTypeFace(font)
                .setDismissType(DismissType.anywhere)
                .build()
                .show()
        }
    }

    private fun resetNotificationBadgeCount() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has posted. Launcher badges counted from
        // those notifications clear with them.
        notificationManager.cancelAll()
    }

    private fun navigateToPantryAdd() {
        val pantryAddActivity = Intent(this, InventoryAddEditActivity::class.java)
        // The mode travels as its raw value and tells the shared add/edit screen to start a new
        // pantry item.
        pantryAddActivity.putExtra("mode", InventoryAddEditMode.NEW_FROM_PANTRY.rawValue)
        startActivity(pantryAddActivity)
    }

    private fun navigateToGroceryAdd() {
        val groceryAddActivity = Intent(this, InventoryAddEditActivity::class.java)
        // Same screen as the pantry add, but the grocery mode makes it create a grocery item.
        groceryAddActivity.putExtra("mode", InventoryAddEditMode.NEW_FROM_GROCERY.rawValue)
        startActivity(groceryAddActivity)
    }

    /**
     * Offers four choices in a bottom sheet: manual recipe, camera scan, import from other apps,
     * or cancel. Each choice dismisses the sheet first.
     */
    private fun navigateToRecipeAdd() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_new_recipe, null)
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        val createNewRecipe: LinearLayout? = view.findViewById(R.id.createNewRecipe)
        val scanRecipeDocument: LinearLayout? = view.findViewById(R.id.scanRecipeDocument)
        val importFromOtherApps: LinearLayout? = view.findViewById(R.id.importFromOtherApps)
        val cancelNewRecipe: LinearLayout? = view.findViewById(R.id.cancelNewRecipe)

        createNewRecipe?.setOnClickListener {
            bottomSheetDialog.dismiss()

            CuisineAnalytics.pushEvent("Recipes", "Recipes", "New Manual Recipe", "")

            startActivity(Intent(this, NewRecipeActivity::class.java))
        }

        scanRecipeDocument?.setOnClickListener {
            bottomSheetDialog.dismiss()

            // Starts the permission-then-camera chain that ends in the scanned-photo processing
            // screen.
            launchScanRecipePhotoProcess()
        }

        importFromOtherApps?.setOnClickListener {
            bottomSheetDialog.dismiss()

            launchImportProcess()
        }

        cancelNewRecipe?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    private fun navigateToMyInformation() {
        startActivity(Intent(this, MyInformationActivity::class.java))
    }

    private fun navigateToMyStores() {
        startActivity(Intent(this, StoresActivity::class.java))
    }

    private fun navigateToMyAllergies() {
        // Users without access to allergy info are sent to the subscription purchase screen
        // instead.
        if (UserManager.hasAccessToAllergiesInfo) {
            startActivity(Intent(this, MyAllergiesActivity::class.java))
        } else {
            val intent = Intent(this, PurchaseSubscriptionActivity::class.java)
            startActivity(intent)
        }
    }

    private fun navigateToFaq() {
        startActivity(Intent(this, FaqActivity::class.java))
    }

    private fun navigateToFacebook() {
        // Opens the link in an external app through ACTION_VIEW, then calls requestReview.
        goToUrl(getString(R.string.facebook_url))
        requestReview()
    }

    private fun navigateToX() {
        goToUrl(getString(R.string.twitter_x_url))
        requestReview()
    }

    private fun navigateToInstagram() {
        goToUrl(getString(R.string.instagram_url))
        requestReview()
    }

    private fun navigateToRateUs() {
        goToUrl(getString(R.string.rate_us_url))
        requestReview()
    }

    private fun recommendByEmail() {
        // Opens an email composer with the localized referral subject and body, then calls
        // requestReview like the social links.
        Utils.sendEmail(
            this,
            "",
            getString(R.string.referEmailTitle),
            getString(R.string.referEmailBody),
            ""
        )

        requestReview()
    }

    private fun recommendBySocialMedia() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharedSocialMediaText))
        sendIntent.type = "text/plain"
        // The chooser lets the user pick any app that accepts plain text. The null argument gives
        // it no title.
        val shareIntent = Intent.createChooser(sendIntent, null)
        startActivity(shareIntent)

        requestReview()
    }

    private fun navigateToAbout() {
        startActivity(Intent(this, AboutActivity::class.java))
    }

    private fun navigateToCookiesConsent() {
        startActivity(Intent(this, CookiesConsentActivity::class.java))
    }

    private fun navigateToConfidentiality() {
        // In-app pages go through openUrl and WebviewActivity; social links use goToUrl and an
        // external app.
        openUrl(getString(R.string.confidentiality_url), getString(R.string.confidentiality_policy))
    }

    private fun navigateToUsageTerms() {
        openUrl(getString(R.string.usage_terms_url), getString(R.string.usage_terms))
    }

    private fun navigateToMeasurementUnits() {
        startActivity(Intent(this, MeasurementUnitsActivity::class.java))
    }

    private fun navigateToLanguages() {
        startActivity(Intent(this, LanguagesActivity::class.java))
    }

    private fun openUrl(url: String, title: String) {
        // WebviewActivity reads the page address from "website" and the screen title from "title".
        val intent = Intent(this, WebviewActivity::class.java)
        intent.putExtra("website", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    private fun goToUrl(url: String) {
        // Uri.parse does not validate the string; whichever app handles ACTION_VIEW for it is
        // started.
        val uriUrl = Uri.parse(url)
        val launchBrowser = Intent(Intent.ACTION_VIEW, uriUrl)
        startActivity(launchBrowser)
    }

    private fun sendCustomerSupportEmail(includeLogFiles: Boolean) {
        // Android 13 takes a flags object; older versions use the deprecated int overload with 0.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }

        // The app's private data directory is where the log files are searched.
        val dataDirPath = packageInfo.applicationInfo.dataDir

        var logFilePath = ""
        if (includeLogFiles) {
            if (dataDirPath.isNotEmpty()) {
                val logFiles = ArrayList<String>()

                val dataDir = File(dataDirPath)
                val folderLogFiles = dataDir.listFiles()
                if (folderLogFiles != null) {
                    for (logFile in folderLogFiles) {
                        // Keeps names that contain ".log" but not ".log.lck". For example,
                        // "app.log" and "app.log.1" are zipped, while the lock file "app.log.lck"
                        // is skipped. Only the top level is scanned.
                        if (logFile.name.contains(".log") && !logFile.name.contains(".log.lck")) {
                            logFiles.add(logFile.absolutePath)
                        }
                    }
                }

                // The zip goes to the external cache directory, and this path is passed as the
                // email attachment.
                logFilePath = "$externalCacheDir/logs.zip"
                Utils.zipFiles(logFiles.toTypedArray(), logFilePath)
            }
        }

        // The localized body gets the device model, the Android release and the app version, in
        // that order.
        val body =
            String.format(getString(R.string.feedbackEmailBody), Build.MODEL, Build.VERSION.RELEASE, "3.4.0")

        Utils.sendEmail(
            this,
            "support@mail.example",
            getString(R.string.supportEmailTitle),
            body,
            logFilePath
        )
    }

    /**
     * getInstanceAsync opens the default Realm off the calling thread and calls onSuccess back on
     * it. Inside one transaction it deletes every GroceryItem and GroceryItemNote, then starts
     * both fetches. The Realm is closed once the transaction returns. The !! throws if no default
     * configuration was set.
     */
    private fun resetGroceryItemDatabase() {
        Realm.getInstanceAsync(Realm.getDefaultConfiguration()!!, object : Realm.Callback() {
            override fun onSuccess(realm: Realm) {
                val activity = this@MainActivity
                realm.executeTransaction { transactionRealm: Realm ->
                    val realmResults =
                        transactionRealm.where(GroceryItem::class.java)
                            .findAll()
                    realmResults.deleteAllFromRealm()

                    val realmResultsNotes =
                        transactionRealm.where(GroceryItemNote::class.java)
                            .findAll()
                    realmResultsNotes.deleteAllFromRealm()

                    GroceryItemDataManager.fetchGroceryItems(activity)
                    GroceryItemNoteDataManager.fetchGroceryItemNotes()
                }
                realm.close()
            }
        })
    }

    /**
     * Recipe authors, recipes and recipe notes are deleted and refetched only for logged-in users.
     * Free recipes and the user's recipe votes are fetched on every launch. All of it runs in one
     * transaction on the Realm opened asynchronously.
     */
    private fun resetRecipeDatabase() {
        Realm.getInstanceAsync(Realm.getDefaultConfiguration()!!, object : Realm.Callback() {
            override fun onSuccess(realm: Realm) {
                val activity = this@MainActivity
                realm.executeTransaction { transactionRealm: Realm ->
                    if (UserManager.userIsLoggedIn) {
                        val realmResultsRecipeAuthors =
                            transactionRealm.where(RecipeAuthor::class.java)
                                .findAll()
                        realmResultsRecipeAuthors.deleteAllFromRealm()

                        val realmResultsRecipes =
                            transactionRealm.where(Recipe::class.java)
                                .findAll()
                        realmResultsRecipes.deleteAllFromRealm()

                        val realmResultsRecipeNotes =
                            transactionRealm.where(RecipeNote::class.java)
                                .findAll()
                        realmResultsRecipeNotes.deleteAllFromRealm()

                        RecipeAuthorDataManager.fetchRecipesFromFirebase(activity)
                        RecipeNoteDataManager.fetchRecipeNotes()
                    }

                    FreeRecipesDataManager.fetchFreeRecipes()

                    RecipeVoteDataManager.fetchUserRecipeVotes()
                }
                realm.close()
            }
        })
    }

    /**
     * Deletes every menu item in one transaction and then starts a refetch. The fully qualified
     * name is needed because android.view.MenuItem is also imported.
     */
    private fun resetMenuItemDatabase() {
        Realm.getInstanceAsync(Realm.getDefaultConfiguration()!!, object : Realm.Callback() {
            override fun onSuccess(realm: Realm) {
                val activity = this@MainActivity
                realm.executeTransaction { transactionRealm: Realm ->
                    val realmResults =
                        transactionRealm.where(com.cyrilio.cuisine.data.MenuItem::class.java)
                            .findAll()
                    realmResults.deleteAllFromRealm()

                    MenuItemDataManager.fetchMenuItems(activity)
                }
                realm.close()
            }
        })
    }

    fun hideFab() {
        // GONE also frees the button's layout space; showFab restores it.
        binding.addButton.visibility = View.GONE
    }

    fun showFab() {
        binding.addButton.visibility = View.VISIBLE
    }

    /**
     * With a user ID, logInWith ties the Purchases identity to that user before returning customer
     * info. Without one, the current identity's info is read. Errors are sent to Crashlytics as a
     * new Exception with the error message and leave the subscription state as it was.
     */
    private fun verifyCurrentSubscriptionStatus() {
        if (UserManager.getCurrentUserID() != null) {
            UserManager.getCurrentUserID()?.let {
                Purchases.sharedInstance.logInWith(
                    it,
                    onError = { error ->
                        val exception = Exception(error.message)
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        Timber.d(error.message)
                    },
                    onSuccess = { customerInfo, _ ->
                        processCurrentSubscriptionStatus(customerInfo)
                    }
                )
            }
        } else {
            Purchases.sharedInstance.getCustomerInfoWith(
                onError = { error ->
                    val exception = Exception(error.message)
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    Timber.d(error.message)
                },
                onSuccess = { customerInfo ->
                    processCurrentSubscriptionStatus(customerInfo)
                }
            )
        }
    }

    /**
     * Checks pro, then expert. If both are active, expert wins because it is applied last and
     * overwrites type and expiration date. An inactive or missing entitlement changes nothing, so
     * this method never downgrades. An unmatched product id keeps the previous duration.
     */
    private fun processCurrentSubscriptionStatus(customerInfo: CustomerInfo) {
        val proEntitlement = customerInfo.entitlements["pro_entitlement"]
        if (proEntitlement != null && proEntitlement.isActive) {
            UserManager.subscriptionType = SubscriptionType.PRO
            UserManager.proSubscriptionExpirationDate = proEntitlement.expirationDate

            // Two spellings of each product id map to the same duration. Promotional grants are
            // matched by substring.
            if (proEntitlement.productIdentifier == "com.Cyrilio.Cuisine.MonthlyPro" || proEntitlement.productIdentifier == "com.cyrilio.cuisine.monthly.pro") {
                UserManager.subscriptionDuration = SubscriptionDuration.MONTHLY
            } else if (proEntitlement.productIdentifier == "com.Cyrilio.Cuisine.AnnualPro" || proEntitlement.productIdentifier == "com.cyrilio.cuisine.annual.pro") {
                UserManager.subscriptionDuration = SubscriptionDuration.ANNUAL
            } else if (proEntitlement.productIdentifier.contains("rc_promo_pro_entitlement")) {
                UserManager.subscriptionDuration = SubscriptionDuration.PROMO_CODE
            }
        }

        val expertEntitlement = customerInfo.entitlements["expert_entitlement"]
        if (expertEntitlement != null && expertEntitlement.isActive) {
            UserManager.subscriptionType = SubscriptionType.EXPERT
            UserManager.proSubscriptionExpirationDate = expertEntitlement.expirationDate

            if (expertEntitlement.productIdentifier == "com.Cyrilio.Cuisine.MonthlyExpert" || expertEntitlement.productIdentifier == "com.cyrilio.cuisine.monthly.expert") {
                UserManager.subscriptionDuration = SubscriptionDuration.MONTHLY
            } else if (expertEntitlement.productIdentifier == "com.Cyrilio.Cuisine.AnnualExpert" || expertEntitlement.productIdentifier == "com.cyrilio.cuisine.annual.expert") {
                UserManager.subscriptionDuration = SubscriptionDuration.ANNUAL
            } else if (expertEntitlement.productIdentifier.contains("rc_promo_expert_entitlement")) {
                UserManager.subscriptionDuration = SubscriptionDuration.PROMO_CODE
            }
        }
    }

    private fun launchScanRecipePhotoProcess() {
        // Starts the CAMERA permission request. A grant goes straight to
        // launchScanRecipePhotoIntent through the launcher callback.
        newRecipeImageContract.launch(Manifest.permission.CAMERA)
    }

    private fun launchScanRecipePhotoIntent() {
        CuisineAnalytics.pushEvent(
            "Recipes", "Recipes", "Scan New Recipe Photo", ""
        )

        // The Uri must be stored before launch so the result callback can find the photo.
        val photoTakenUri = FileUtils.createPhotoTakenUri(this)
        scannedRecipeImageUri = photoTakenUri
        newRecipeScanImageContract.launch(photoTakenUri)
    }

    private fun launchImportProcess() {
        if (UserManager.canImportRecipesFromCompetitors) {
            val intent = Intent(this, RecipeImportActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(this, PurchaseSubscriptionActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Renders the given HTML in an offscreen WebView and prints it. Printing waits for
     * onPageFinished because the print adapter needs fully loaded content.
     */
    fun printGroceryList(document: String) {
        // Print a web view containing the HTML text
        val webView = WebView(this)
        printWebView = webView

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Returning false lets the WebView handle any navigation itself.
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {
                createWebPrintJob(view)
                printWebView = null
            }
        }

        // With a null base URL, relative links in the document do not resolve.
        webView.loadDataWithBaseURL(
            null,
            document,
            "text/HTML",
            "UTF-8",
            null
        )
    }

    /**
     * Gets the print service from the context saved in attachBaseContext. If that context is null
     * or the service has the wrong type, nothing is printed.
     */
    @Suppress("DEPRECATION")
    private fun createWebPrintJob(webView: WebView) {
        (primaryBaseActivity?.getSystemService(Context.PRINT_SERVICE) as? PrintManager)?.let {
            val jobName = getString(R.string.add_to_grocery_list)

            // The job name comes from the add_to_grocery_list string resource. The adapter draws
            // the WebView's loaded page, and default print attributes are used.
            val printAdapter = webView.createPrintDocumentAdapter(jobName)
            it.print(jobName, printAdapter, PrintAttributes.Builder().build())
        }
    }
    //endregion
}
