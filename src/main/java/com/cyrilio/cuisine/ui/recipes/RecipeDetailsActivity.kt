/*
 * Displays a single recipe and drives every action on it: scaling portions, adding selected
 * ingredients to the grocery list, favoriting, rating, sharing, printing, notes, editing and
 * deleting. onResume resolves currentRecipe from intent extras and calls loadRecipe, which fills
 * the header, image, times, rating, chef block and the ingredient and step lists; nearly every
 * other method reads currentRecipe and returns early when it is null. The portion buttons change
 * recipeServicesQty, setPortionsData turns it into recipeQtyMultiplier, and the rebuilt ingredient
 * adapter, the print job and the grocery-list additions all read that multiplier. Menu items are
 * styled and enabled from the recipe's flags each time invalidateOptionsMenu runs, and a chain of
 * GuideView showcases, each guarded by a stored preference, introduces the screen.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.FreeRecipesDataManager
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.data.RecipeDataManager
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.ActivityRecipeDetailsBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.authentification.SyncDataActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.recipes.recipewizard.NewRecipeActivity
import com.cyrilio.cuisine.utils.AllergyUtils
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeAllergyResult
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UnitUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils
import com.cyrilio.cuisine.utils.convertToDuration
import com.cyrilio.cuisine.utils.hasNotes
import com.cyrilio.cuisine.utils.round
import com.cyrilio.cuisine.utils.uniqueRecipeId
import com.squareup.picasso.Picasso
import io.realm.Realm
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Locale
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import timber.log.Timber

class RecipeDetailsActivity : CuisineAppCompatActivity() {
    /**
     * Assigned first thing in onCreate; every other method writes to these views, so none of them
     * may run before onCreate has inflated the layout.
     */
    private lateinit var binding: ActivityRecipeDetailsBinding
    private lateinit var recipeIngredientGroupsAdapter: RecipeIngredientGroupsAdapter
    private lateinit var recipeStepGroupsAdapter: RecipeStepGroupsAdapter
    private lateinit var ingredientsLinearLayoutManager: LinearLayoutManager
    private lateinit var stepsLinearLayoutManager: LinearLayoutManager
    /**
     * The context handed to attachBaseContext, kept so createWebPrintJob can ask it for the
     * PrintManager system service.
     */
    private var primaryBaseActivity: Context? = null
    /**
     * Ratio of the chosen servings to the recipe's own servings, e.g. 6 chosen for a 4-serving
     * recipe gives 1.5; it scales ingredient display, printing and grocery quantities.
     */
    private var recipeQtyMultiplier = 1F
    /**
     * Stays 0 until loadRecipe sets it from the intent extra or the recipe's servicesQty; the
     * minus button keeps it at 1 or more afterwards.
     */
    private var recipeServicesQty = 0
    /**
     * Replaced wholesale by parseAllergies; the ingredient adapter receives the list reference
     * when it is built, so a new list only reaches the screen once setRecipeIngredientsAndSteps
     * runs again.
     */
    private var allergyResults: MutableList<RecipeAllergyResult> = ArrayList()

    /**
     * Main-thread scope used only for the local-photo share; onDestroy cancels it so a pending
     * share coroutine stops with the activity.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Each view model is created on first use and scoped to this activity through
     * ViewModelProvider(this), so repeated accesses return the same instance.
     */
    private val recipesViewModel: RecipesViewModel by lazy {
        ViewModelProvider(this)[RecipesViewModel::class.java]
    }
    private val recipeVotesViewModel: RecipeVotesViewModel by lazy {
        ViewModelProvider(this)[RecipeVotesViewModel::class.java]
    }
    private val groceryItemViewModel: GroceryItemViewModel by lazy {
        ViewModelProvider(this)[GroceryItemViewModel::class.java]
    }
    private val recipeNotesViewModel: RecipeNotesViewModel by lazy {
        ViewModelProvider(this)[RecipeNotesViewModel::class.java]
    }

    /**
     * Null until onResume resolves it from the intent; it is kept across resumes and re-queried
     * only through the lookups in onResume.
     */
    private var currentRecipe: Recipe? = null

    /**
     * Builds the layout and wires the buttons; the recipe itself is not known yet, as onResume is
     * where currentRecipe is first assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRecipeDetailsBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setSupportActionBar(binding.toolbar)

        // Hidden by default; loadRecipe makes it visible only when the recipe has a video URL.
        binding.videoButton.visibility = View.GONE

        // Keeping the screen on while showing recipe details
        binding.root.keepScreenOn = true

        // Handle the action bar
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Handle the page items
        binding.plusPortionButton.setOnClickListener {
            // setPortionsData must run first so the adapters rebuilt by
            // setRecipeIngredientsAndSteps receive the new multiplier rather than the previous
            // one.
            recipeServicesQty += 1
            setPortionsData()
            setRecipeIngredientsAndSteps()
        }

        binding.minusPortionButton.setOnClickListener {
            // Clamped at one serving, e.g. at 1 the press computes max(1, 0) and stays at 1, so
            // the multiplier never drops to zero.
            recipeServicesQty = kotlin.math.max(1, recipeServicesQty - 1)
            setPortionsData()
            setRecipeIngredientsAndSteps()
        }

        binding.moreFromThisChefButton.setOnClickListener { moreFromThisChef() }

        binding.ratingLinearLayout.setOnClickListener { processRatingBarChange() }

        binding.addToGroceryListButton.setOnClickListener { addIngredientsToGroceryList() }

        binding.videoButton.setOnClickListener { showRecipeVideo() }

        // Send Analytics
        val params = Bundle()
        val recipeName = currentRecipe?.nameFrench ?: ""
        params.putString("recipe", recipeName)

        // Check if UI needs to be updated for allergies
        //  All chips off = All the ingredients inside the recipe were already processed and found
        //      to be not containing any of the allergies selected.
        if (hasAllergenFreeData()) {
            // The chip group is shown only when the user can and wants to see allergy data and the
            // recipe is free of at least one allergen; toggleAllergyChips then hides the
            // individual chips that do not apply.
            binding.allergiesChipGroup.visibility = View.VISIBLE
            toggleAllergyChips()
        } else {
            binding.allergiesChipGroup.visibility = View.GONE
        }

        // Analytics event for opening the details screen, carrying the recipe name in the "recipe"
        // parameter.
        CuisineAnalytics.pushEvent(
            "Recipes",
            "Recipe Details",
            "Recipe Details", "", 0, params
        )
    }

    /**
     * Runs on every return to the screen, so edits made in other activities are picked up by the
     * re-query and loadRecipe re-renders everything.
     */
    public override fun onResume() {
        super.onResume()

        // Retrieve the id of the recipe to display, from the calling activity
        val currentRecipeFirebaseId = intent.getStringExtra("currentRecipeFirebaseId")
        // Three alternative identifiers; callers pass whichever they have, and they are tried in
        // the order Firebase id, vote id, then name.
        val currentRecipeName = intent.getStringExtra("currentRecipeName")
        val currentRecipeUniqueVoteId = intent.getStringExtra("currentRecipeVoteId")

        // Set the current recipe
        if (!currentRecipeFirebaseId.isNullOrEmpty()) {
            currentRecipe = recipesViewModel.getRecipeByFirebaseId(currentRecipeFirebaseId)
        }

        // The vote-id lookup is attempted only when no recipe was found by Firebase id, including
        // when that id was absent or empty.
        if (currentRecipe == null) {
            if (!currentRecipeUniqueVoteId.isNullOrEmpty()) {
                currentRecipe = recipesViewModel.getRecipeByUniqueVoteId(currentRecipeUniqueVoteId)
            }
        }

        // Lookup by name is the last resort, used only when both id lookups produced nothing.
        if (currentRecipe == null) {
            if (!currentRecipeName.isNullOrEmpty()) {
                currentRecipe = recipesViewModel.getRecipeByName(currentRecipeName)
            }
        }

        // If the recipe was just imported, display a message
        val isImportedRecipe = intent.getBooleanExtra("isImported", false)
        if (isImportedRecipe) {
            showSuccess(getString(R.string.success), getString(R.string.recipeImported))
            // Clearing the flag on the activity's own intent makes the success message and review
            // request appear once, not on every later resume.
            intent.putExtra("isImported", false)
            requestReview()
        }

        // Just in case, exit
        if (currentRecipe == null) {
            Timber.d("No recipe to load")
            finish()
        }

        loadRecipe()
        // Forces onCreateOptionsMenu to run again so the menu reflects the recipe just loaded.
        invalidateOptionsMenu()
        setupShowcases()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no share coroutine resumes against a destroyed
        // activity.
        uiScope.cancel()
        super.onDestroy()
        binding.root.keepScreenOn = false
    }

    /**
     * Captures the base context before the framework wraps it, for later use by the print job.
     */
    override fun attachBaseContext(newBase: Context) {
        primaryBaseActivity = newBase
        super.attachBaseContext(newBase)
    }

    /**
     * Rebuilds every menu item's icon, tint, title and enabled state from currentRecipe; with no
     * recipe, every flag test reads as false.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.recipe_details_menu, menu)

        var icon: Drawable?
        var tintColor: Int
        // False both for user-owned recipes flagged unmodifiable and when currentRecipe is null,
        // which disables Delete and Modify.
        val isModifiable = (currentRecipe?.isModifiable == true)

        // Favorite Menu Item Setup
        var itemId = R.id.menu_recipe_favorite
        var item = menu.findItem(itemId)
        if (item != null) {
            // A favorite shows a filled heart tinted favoriteRed; otherwise an outlined heart
            // tinted white.
            if (currentRecipe?.isFavorite == true) {
                icon = ContextCompat.getDrawable(this, R.drawable.ic_heart_filled)
                if (icon != null) {
                    tintColor = ContextCompat.getColor(this, R.color.favoriteRed)
                    DrawableCompat.setTint(icon, tintColor)
                    item.icon = icon
                }
            } else {
                icon = ContextCompat.getDrawable(this, R.drawable.ic_heart)
                if (icon != null) {
                    tintColor = ContextCompat.getColor(this, android.R.color.white)
                    DrawableCompat.setTint(icon, tintColor)
                    item.icon = icon
                }
            }
        }

        // Print Menu Item Setup
        itemId = R.id.menu_print
        item = menu.findItem(itemId)
        if (item != null) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_print)
            if (icon != null) {
                tintColor = ContextCompat.getColor(this, R.color.colorMainText)
                DrawableCompat.setTint(icon, tintColor)
                item.icon = icon
            }
        }

        // Delete Menu Item Setup
        itemId = R.id.menu_recipe_delete
        item = menu.findItem(itemId)
        if (item != null) {
            val string = SpannableString(getString(R.string.delete))
            // Only an explicit false picks the disabled colour; a null recipe falls to the else
            // branch and gets the alert colour.
            if (currentRecipe?.isModifiable == false) {
                val color = ContextCompat.getColor(this, R.color.alertColorDisabled)
                // The span covers the whole title, from index 0 to its length, so the entire word
                // is coloured.
                string.setSpan(ForegroundColorSpan(color), 0, string.length, 0)
            } else {
                val color = ContextCompat.getColor(this, R.color.alertColor)
                string.setSpan(ForegroundColorSpan(color), 0, string.length, 0)
            }
            item.title = string
            icon = ContextCompat.getDrawable(this, R.drawable.ic_trash)
            if (icon != null) {
                tintColor = ContextCompat.getColor(this, R.color.alertColor)
                DrawableCompat.setTint(icon, tintColor)
                item.icon = icon
            }
            item.isEnabled = isModifiable
            // Alpha 128 of 255 draws the icon at about half opacity to mark the disabled state.
            item.icon?.alpha = if (isModifiable) 255 else 128
        }

        // Modify Menu Item Setup
        itemId = R.id.menu_modify
        item = menu.findItem(itemId)
        if (item != null) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_edit)
            if (icon != null) {
                tintColor = ContextCompat.getColor(this, R.color.colorMainText)
                DrawableCompat.setTint(icon, tintColor)
                item.icon = icon
            }
            item.isEnabled = isModifiable
            item.icon?.alpha = if (isModifiable) 255 else 128
        }

        // Share Menu Item Setup
        itemId = R.id.menu_share
        item = menu.findItem(itemId)
        if (item != null) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_share)
            if (icon != null) {
                tintColor = ContextCompat.getColor(this, R.color.colorMainText)
                DrawableCompat.setTint(icon, tintColor)
                item.icon = icon
            }
            // Imported recipes can be shared only when modifiable, other recipes only when not
            // modifiable; e.g. a non-imported recipe with isModifiable false is shareable, one
            // with true is not.
            val isShareable: Boolean = if (!currentRecipe?.importedUrl.isNullOrEmpty()) {
                (currentRecipe?.isModifiable == true)
            } else {
                (currentRecipe?.isModifiable == false)
            }
            item.isEnabled = isShareable
            item.icon?.alpha = if (isModifiable) 255 else 128
        }

        // Adding the note to recipes
        val currentRecipePassed = currentRecipe ?: return true

        itemId = R.id.menu_recipe_note
        item = menu.findItem(itemId) ?: return true

        // The notes item switches between a view-notes icon and title and an add-note icon and
        // title depending on whether notes exist.
        val hasNotes = currentRecipePassed.hasNotes(recipeNotesViewModel)
        if (hasNotes) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_notes)
            if (icon != null) {
                tintColor = ContextCompat.getColor(this, R.color.colorMainText)
                DrawableCompat.setTint(icon, tintColor)
                item.icon = icon
                item.title = getString(R.string.notes)
            }
        } else {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_add_note)
            if (icon != null) {
                tintColor = ContextCompat.getColor(this, R.color.colorMainText)
                DrawableCompat.setTint(icon, tintColor)
                item.icon = icon
                item.title = getString(R.string.add_note)
            }
        }
        return true
    }

    /**
     * Dispatches the toolbar actions; true is returned for every item, so the event is always
     * reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle options menu item clicks here.
        when (item.itemId) {
            R.id.menu_recipe_favorite -> toggleRecipeFavorite()
            R.id.menu_share -> shareRecipe()
            R.id.menu_modify -> modifyRecipe()
            R.id.menu_recipe_delete -> deleteRecipe()
            R.id.menu_recipe_note -> processNotes()
            R.id.menu_print -> printRecipe()
        }
        return true
    }

    /**
     * Opens the existing notes, or starts the add-note flow when the recipe has none.
     */
    private fun processNotes() {
        if (currentRecipe == null) return

        val hasNotes = currentRecipe!!.hasNotes(recipeNotesViewModel)
        if (hasNotes) {
            showNotes()
        } else {
            addRecipeNote()
        }
    }

    private fun showNotes() {
        // Launch the notes view
        val viewNotesIntent = Intent(this, RecipeNotesActivity::class.java)
        // The name is always sent; the Firebase id is preferred, and the vote id is sent only when
        // the Firebase id is empty.
        viewNotesIntent.putExtra("currentRecipeName", currentRecipe?.nameFrench)

        if (currentRecipe?.firebaseId.isNullOrEmpty()) {
            viewNotesIntent.putExtra("currentRecipeVoteId", currentRecipe?.uniqueVoteId)
        } else {
            viewNotesIntent.putExtra("currentRecipeFirebaseId", currentRecipe?.firebaseId)
        }
        startActivity(viewNotesIntent)
    }

    private fun addRecipeNote() {
        // Launch the note addition workflow
        val viewNotesIntent = Intent(this, RecipeNotesActivity::class.java)
        // This extra is what distinguishes the add-note launch from showNotes; the identifier
        // extras follow the same rule.
        viewNotesIntent.putExtra("addRecipeNoteWorkflow", true)
        viewNotesIntent.putExtra("currentRecipeName", currentRecipe?.nameFrench)

        if (currentRecipe?.firebaseId.isNullOrEmpty()) {
            viewNotesIntent.putExtra("currentRecipeVoteId", currentRecipe?.uniqueVoteId)
        } else {
            viewNotesIntent.putExtra("currentRecipeFirebaseId", currentRecipe?.firebaseId)
        }
        startActivity(viewNotesIntent)
    }

    private fun printRecipe() {
        val recipe = currentRecipe ?: return

        // Built with the current servings and multiplier so the printout matches the scaled
        // quantities on screen; a null document prints nothing.
        val htmlDocument = RecipeUtils.createHtmlVersion(this, recipe, recipeServicesQty, recipeQtyMultiplier)
        if (htmlDocument != null) {
            CuisineAnalytics.pushEvent(
                "Recipes",
                "Recipe Details", "Print Recipe", ""
            )
            printHtmlDocument(htmlDocument, recipe)
        }
    }

    // Create a WebView object specifically for printing
    private fun printHtmlDocument(htmlDocument: String, recipe: Recipe) {
        val webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                createWebPrintJob(view, recipe)
            }

            // Returning false lets the WebView itself handle any navigation instead of handing
            // URLs to another app.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return false
            }
        }
        // A null base URL loads the HTML string directly, without a page origin.
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null)
    }

    private fun createWebPrintJob(webView: WebView, recipe: Recipe) {
        // The safe cast yields null when no base context was captured or the service is not a
        // PrintManager, in which case nothing is printed.
        val printManager = primaryBaseActivity?.getSystemService(Context.PRINT_SERVICE) as? PrintManager
        if (printManager != null) {
            // The recipe name in the app's language becomes both the print job name and the
            // document name given to the adapter.
            val recipeName = if (LanguageUtils.isAppFrench()) recipe.nameFrench else recipe.nameEnglish
            val printAdapter = webView.createPrintDocumentAdapter(recipeName)
            printManager.print(recipeName, printAdapter, PrintAttributes.Builder().build())
        }
    }

    /**
     * Chooses one of three share payloads: import text with the source URL, a free recipe's text
     * with its photo URL, or a free recipe's local photo shared through sharePhoto.
     */
    private fun shareRecipe() {
        val shareText: String
        val recipeName: String?
        val shareImage: String
        val shareIntent = Intent(Intent.ACTION_SEND)
        val dialog: AlertDialog

        val isInFrench = LanguageUtils.isAppFrench()

        recipeName = if (isInFrench) currentRecipe?.nameFrench else currentRecipe?.nameEnglish
        // The analytics event is sent before the null check, so it is recorded even when nothing
        // is shared.
        CuisineAnalytics.pushEvent(
            "Recipes",
            "Recipe Details", "Share Recipe", ""
        )

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, recipeName)

        val recipe = currentRecipe ?: return

        // If the recipe was imported from a URL, send an import-specific message we
        // created in strings.xml
        if (!recipe.importedUrl.isNullOrEmpty()) {
            // The format string receives the localized recipe name and the import URL, in that
            // order.
            shareText = String.format(getString(R.string.shareRecipeImportText), recipeName, recipe.importedUrl)

            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)

            shareIntent.type = "text/plain"
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } else {
            // Non-imported recipes are shared only when not modifiable; a modifiable, non-imported
            // recipe starts no chooser.
            if (!recipe.isModifiable) {
                shareText = String.format(getString(R.string.shareRecipeText), recipeName)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)

                // If the recipe has a photo url, share it
                if (recipe.photoUrl.isNotEmpty()) {
                    shareImage = recipe.photoUrl
                    // The photo URL string is placed directly in EXTRA_STREAM and the type set to
                    // any image.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareImage)

                    shareIntent.type = "image/*"
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
                }
                // Otherwise we'll share the local image
                else if (recipe.localPhoto.isNotEmpty()) {
                    // The progress dialog is shown before the coroutine starts; sharePhoto
                    // receives it together with the prepared intent.
                    dialog = createProgressDialog()
                    dialog.show()

                    uiScope.launch {
                        sharePhoto(recipe, dialog, this@RecipeDetailsActivity, shareIntent)
                    }
                }
            }
        }
    }

    /**
     * Get an Uri image from a drawableId: use the drawableId to open a Bitmap, use the Bitmap to
     * generate a png image in your local cache and finally convert it to Uri.
     * This is necessary if you want to share a local image from your app.
     *
     * @param drawableID    Drawable Id of your image in your ressource folder
     * @return              An Uri object to be used in an Intent
     */
    internal fun getUriFromLocalDrawable(drawableID: Int): Uri {
        val bitmap = BitmapFactory.decodeResource(resources, drawableID)
        val filePath = "${getExternalCacheDir()}/${resources.getString(R.string.app_name)}.png"
        val file = File(filePath)

        try {
            FileOutputStream(file).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return FileProvider.getUriForFile(this, "com.cyrilio.cuisine.provider", file)
    }

    /**
     * True only when all three hold: the account has allergy access, the user enabled allergy
     * display, and the recipe is free of at least one of the twelve allergens.
     */
    private fun hasAllergenFreeData(): Boolean {
        val hasAccessToAllergies = UserManager.hasAccessToAllergiesInfo
        val shouldDisplayAllergies = UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed(this)
        // A null recipe counts as not free of any allergen, making the whole result false.
        val isFreeOfAtLeastOneAllergen = currentRecipe?.let {
            it.isGlutenFree || it.isEggsFree || it.isNutsFree || it.isPeanutsFree ||
                    it.isLactoseFree || it.isMilkFree || it.isMustardFree || it.isSesameFree ||
                    it.isSoyaFree || it.isWheatFree || it.isFishFree || it.isSeafoodFree
        } ?: false

        return hasAccessToAllergies && shouldDisplayAllergies && isFreeOfAtLeastOneAllergen
    }

    /**
     * This method only hides chips and never sets one visible, so chip visibility starts from the
     * layout. Each chip is hidden when the recipe is not free of that allergen or the user has not
     * turned on notification for it.
     */
    private fun toggleAllergyChips() {
        if (UserManager.hasAccessToAllergiesInfo) {
            currentRecipe?.let {
                // Turning off the ones that should not be displayed:
                //  user has NOT selected this allergy for notification within the account preferences
                //  recipe is not free of that ingredient
                if (!it.isEggsFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.EGGS, this))
                    binding.eggsFreeChip.visibility = View.GONE

                if (!it.isFishFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.FISH, this))
                    binding.fishFreeChip.visibility = View.GONE

                if (!it.isGlutenFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.GLUTEN, this))
                    binding.glutenFreeChip.visibility = View.GONE

                if (!it.isLactoseFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.LACTOSE, this))
                    binding.lactoseFreeChip.visibility = View.GONE

                if (!it.isMilkFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.MILK, this))
                    binding.milkFreeChip.visibility = View.GONE

                if (!it.isMustardFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.MUSTARD, this))
                    binding.mustardFreeChip.visibility = View.GONE

                if (!it.isNutsFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.NUTS, this))
                    binding.nutsFreeChip.visibility = View.GONE

                if (!it.isPeanutsFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.PEANUTS, this))
                    binding.peanutsFreeChip.visibility = View.GONE

                if (!it.isSeafoodFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.SEAFOOD, this))
                    binding.seafoodFreeChip.visibility = View.GONE

                if (!it.isSesameFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.SESAME, this))
                    binding.sesameFreeChip.visibility = View.GONE

                if (!it.isSoyaFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.SOYA, this))
                    binding.soyaFreeChip.visibility = View.GONE

                if (!it.isWheatFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.WHEAT, this))
                    binding.wheatFreeChip.visibility = View.GONE
            }
        } else {
            // User does not have access to allergies, hiding the entire Chip Group
            binding.allergiesChipGroup.visibility = View.GONE
        }
    }

    /**
     * Runs on every resume; the stored flags ensure each tour is shown once. The first tour chains
     * rating, then video when the recipe has one, then portions and ingredients.
     */
    private fun setupShowcases() {
        if (Utils.isScreenshotsMode) return

        val font = ResourcesCompat.getFont(this, R.font.fira_sans_regular)

        if (!UserPreferencesManager.Showcases.getRecipeDetailsShowcasesDisplayed(this)) {
            // The flag is stored before the tour shows, so leaving mid-tour does not replay it on
            // the next resume.
            UserPreferencesManager.Showcases.setRecipeDetailsShowcasesDisplayed(true, this)

            // Recipe details - Rating
            GuideView.Builder(this)
                    .setTitle(getString(R.string.rating))
                    .setContentText(getString(R.string.ratingSpotlightText))
                    .setTargetView(binding.ratingLinearLayout)
                    .setTitleTypeFace(font)
                    .setContentTypeFace(font)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener {
                        // Decided when the rating guide is dismissed, so the next step depends on
                        // whether this recipe has a video.
                        val hasRecipeVideo = !currentRecipe?.videoUrl.isNullOrEmpty()
                        if (hasRecipeVideo)
                            setupVideoButtonShowcase(font, true)
                        else
                            setupOtherShowcases(font)
                    }
                    .build()
                    ?.show()
        }
        else if(!UserPreferencesManager.Showcases.getRecipeVideoButtonShowcaseDisplayed(this)) {
            // For users who already saw the main tour, the video guide appears once, on the first
            // recipe that has a video; the flag is stored only in that case.
            val hasRecipeVideo = !currentRecipe?.videoUrl.isNullOrEmpty()
            if (hasRecipeVideo) {
                UserPreferencesManager.Showcases.setRecipeVideoButtonShowcaseDisplayed(true, this)
                setupVideoButtonShowcase(font, false)
            }
        }
    }

    /**
     * The flag is stored when the guide is dismissed; showMoreShowCases is true only when called
     * from the first tour, which then continues with the portions and ingredients guides.
     */
    private fun setupVideoButtonShowcase(typeface: Typeface?, showMoreShowCases: Boolean) {
        if (Utils.isScreenshotsMode) return

        // Teach the user to show the recipe video
        GuideView.Builder(this)
                .setTitle(getString(R.string.video))
                .setContentText(getString(R.string.videoButtonSpotlightText))
                .setTargetView(binding.videoButton)
                .setTitleTypeFace(typeface)
                .setContentTypeFace(typeface)
                .setDismissType(DismissType.anywhere)
                .setGuideListener {
                    UserPreferencesManager.Showcases.setRecipeVideoButtonShowcaseDisplayed(true, this)
                    if (showMoreShowCases)
                        setupOtherShowcases(typeface)
                }
                .build()
                ?.show()
    }

    /**
     * Shows the portions guide, and when it is dismissed, the ingredients guide; screenshot mode
     * skips both.
     */
    private fun setupOtherShowcases(typeface: Typeface?) {
        if (Utils.isScreenshotsMode) return

        // Training End - Portions
        GuideView.Builder(this)
                .setTitle(getString(R.string.portions))
                .setContentText(getString(R.string.portionStepperSpotlightText))
                .setTargetView(binding.portionsLinearLayout)
                .setTitleTypeFace(typeface)
                .setContentTypeFace(typeface)
                .setDismissType(DismissType.anywhere)
                .setGuideListener {
                    // Training End - Ingredients
                    GuideView.Builder(this)
                            .setTitle(getString(R.string.ingredients))
                            .setContentText(getString(R.string.ingredientAvailabilitySpotlightText))
                            .setTargetView(binding.ingredientGroupsRecyclerView)
                            .setTitleTypeFace(typeface)
                            .setContentTypeFace(typeface)
                            .setDismissType(DismissType.anywhere)
                            .build()
                            ?.show()
                }
                .build()
                ?.show()
    }

    /**
     * Renders every part of the screen from currentRecipe. It runs on each resume and again after
     * rating.
     */
    private fun loadRecipe() {
        // Reset on every load because setChefData may switch the image to FIT_XY; without this, a
        // later load would keep the stretched mode.
        binding.recipeImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        val mRecipe = currentRecipe ?: return

        // Setting the allergies chips group in the UI
        parseAllergies()

        // Resetting the ingredients selection
        RecipeDataManager.resetIngredientsSelection(true, mRecipe)

        // Add the number of selected items
        setupAddIngredientsButton()

        // Number of servings passed by the caller, defaulting to the recipe's own
        recipeServicesQty = intent.getIntExtra("recipeServicesQty", mRecipe.servicesQty)
        // Because this runs on every load, the intent extra replaces any servings chosen with the
        // buttons; e.g. extra 6 for a 4-serving recipe gives 6 / 4 = 1.5.
        recipeQtyMultiplier = recipeServicesQty.toFloat() / mRecipe.servicesQty

        binding.recipeTitle.text = if (LanguageUtils.isAppFrench()) mRecipe.nameFrench else mRecipe.nameEnglish

        // Displaying the current recipe picture
        var localDrawableId = 0

        // Image priority: a stored drawable id, then a drawable named after localPhoto, then
        // photoUrl, then a transparent placeholder.
        if (mRecipe.localDrawableId != 0) {
            localDrawableId = mRecipe.localDrawableId
        } else if (mRecipe.localPhoto.isNotEmpty()) {
            // The resource name is the part before the first dot, e.g. "tarte.jpg" looks up
            // drawable "tarte"; getIdentifier returns 0 when no such drawable exists, which falls
            // through to photoUrl.
            localDrawableId = resources.getIdentifier(mRecipe.localPhoto.split(".")[0], "drawable", packageName)
        }

        if (localDrawableId > 0) {
            binding.recipeImageView.setImageDrawable(ContextCompat.getDrawable(this, localDrawableId))
        } else {
            if (mRecipe.photoUrl.isNotEmpty()) {
                // network images
                if (URLUtil.isNetworkUrl(mRecipe.photoUrl)) {
                    Picasso.get()
                            .load(mRecipe.photoUrl)
                            .placeholder(R.drawable.cuisine_transparent) // image downloads not ready yet
                            .into(binding.recipeImageView)
                }
                // case of captured image by the photo picker
                else {
                    val capturedImage = File(mRecipe.photoUrl)
                    Picasso.get()
                            .load(capturedImage)
                            .placeholder(R.drawable.cuisine_transparent) // image downloads not ready yet
                            .into(binding.recipeImageView)
                }
            } else {
                // No image
                binding.recipeImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cuisine_transparent))
            }
        }

        // Displaying the correct recipe subtitle info: cooking & prep times
        binding.cookingTimeTextView.text = mRecipe.cookingTime.convertToDuration(this)
        binding.preparationTimeTextView.text = mRecipe.preparationTime.convertToDuration(this)
        // Total time is the sum of cooking and preparation times, formatted the same way.
        binding.totalTimeTextView.text = (mRecipe.cookingTime + mRecipe.preparationTime).convertToDuration(this)

        // Displaying the rating bar details
        binding.simpleRatingBar.rating = mRecipe.rating.toFloat()
        // More than one rating uses the plural string, exactly one the singular, and zero or fewer
        // the no-reviews string.
        if (mRecipe.numberRatings > 1) {
            binding.ratingTextView.text = getString(R.string.avisPluriel, mRecipe.numberRatings)
        } else if (mRecipe.numberRatings == 1) {
            binding.ratingTextView.text = getString(R.string.avisSingulier, mRecipe.numberRatings)
        } else {
            binding.ratingTextView.text = getString(R.string.aucunAvis)
        }

        // Displaying the video button id needed
        if (mRecipe.videoUrl.isNotEmpty()) {
            // Only ever made visible here; onCreate is where it starts hidden.
            binding.videoButton.visibility = View.VISIBLE
        }

        // Displaying the correct details per category
        setRecipeIngredientsAndSteps()
        setPortionsData()
        setChefData()
    }

    /**
     * Sets the button text and enabled state from the number of selected ingredients.
     */
    private fun setupAddIngredientsButton() {
        if (currentRecipe == null) return

        val selectedItemsCount = countSelectedIngredients()
        var addToListText: String

        // e.g. 0 selected gives the no-ingredients text and a disabled button; 1 the singular
        // text; 3 the plural text formatted with 3.
        addToListText = when {
            selectedItemsCount == 1 -> getString(R.string.addIngredientGroceryList)
            selectedItemsCount > 1 -> String.format(getString(R.string.addIngredientsGroceryList), selectedItemsCount)
            else -> getString(R.string.noIngredientsGroceryList)
        }

        binding.addToGroceryListButton.text = addToListText
        binding.addToGroceryListButton.isEnabled = selectedItemsCount > 0
    }

    /**
     * Counts selected ingredients across every group; 0 when there is no recipe.
     */
    private fun countSelectedIngredients(): Int {
        val mRecipe = currentRecipe ?: return 0
        var selectedItemsCount = 0

        mRecipe.ingredientGroups.forEach { ingredientGroup ->
            ingredientGroup.ingredients.forEach { ingredient ->
                if (ingredient.isSelected)
                    selectedItemsCount += 1
            }
        }
        return selectedItemsCount
    }

    /**
     * Builds new adapters and layout managers on each call instead of updating the existing ones,
     * so the current multiplier and allergyResults are read at construction. It is called after
     * portion changes and after ingredients are added to the grocery list.
     */
    private fun setRecipeIngredientsAndSteps() {
        recipeIngredientGroupsAdapter = RecipeIngredientGroupsAdapter(
                this, currentRecipe, recipeQtyMultiplier, groceryItemViewModel, allergyResults, object : RecipeDetailsModifier {
            // Every selection change in the ingredient list refreshes the add-to-list button
            // count.
            override fun groceryListIngredientSelectionModified(position: Int, isItemSelected: Boolean) {
                setupAddIngredientsButton()
            }
        })
        binding.ingredientGroupsRecyclerView.adapter = recipeIngredientGroupsAdapter
        ingredientsLinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.ingredientGroupsRecyclerView.layoutManager = ingredientsLinearLayoutManager

        recipeStepGroupsAdapter = RecipeStepGroupsAdapter(this, currentRecipe)
        binding.stepGroupsRecyclerView.adapter = recipeStepGroupsAdapter
        stepsLinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.stepGroupsRecyclerView.layoutManager = stepsLinearLayoutManager
    }

    /**
     * Updates the quantity multiplier and the portions label from the current number of portions
     */
    private fun setPortionsData() {
        val mRecipe = currentRecipe

        if (mRecipe != null) {
            // Compute the new multiplication factor applied to the recipe (serving qty)
            recipeQtyMultiplier = recipeServicesQty.toFloat() / mRecipe.servicesQty
        }

        // Exactly one serving uses the singular string; every other count uses the plural string.
        if (recipeServicesQty == 1) {
            binding.portionsTextView.text = getString(R.string.portionText, recipeServicesQty)
        } else {
            binding.portionsTextView.text = getString(R.string.portionsText, recipeServicesQty)
        }
    }

    /**
     * Computes allergy matches only when the account has allergy access and the user enabled
     * allergy display; otherwise it assigns an empty list.
     */
    private fun parseAllergies() {
        if (UserManager.hasAccessToAllergiesInfo &&
                UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed(this)) {

            allergyResults = AllergyUtils.getAllergiesForRecipe(
                    currentRecipe,
                    AllergyUtils.getMyAllergies(this)).toMutableList()
        } else {
            allergyResults = ArrayList()
        }
    }

    /**
     * Fills the chef text and logo from the recipe author. With no author both views are left
     * unchanged.
     */
    private fun setChefData() {
        val mRecipe = currentRecipe

        if (mRecipe?.author != null) {
            val author = mRecipe.author ?: return

            // 1. Setting chef name and text accordingly:
            //      a. if the recipe was imported from a URL
            //      b. if manually added if
            //          1. by owner - no mention
            //          2. by other chef - add chef mention
            //      c. if part of the out of the box free recipes, chef mention changes per app language
            if (URLUtil.isValidUrl(author.authorName)) {
                val url = URL(author.authorName)
                binding.chefTextView.text = getString(R.string.importedFrom, url.host)
            } else {
                // compareTo returning 0 means the name equals the own-recipe author string
                // exactly, which shows the name alone.
                if (author.authorName.compareTo(getString(R.string.ownRecipeAuthor)) == 0) {
                    // Recipe added manually by the app owner: showing the author name only
                    binding.chefTextView.text = author.authorName
                } else {
                    // Building the chef description data
                    val chefDescription = if (LanguageUtils.isAppFrench()) author.authorDescriptionFR
                    else author.authorDescriptionEN
                    val chefLink = author.displayUrl
                    val preparedByText = getString(R.string.preparedBy)

                    if (chefDescription.isNotEmpty()) { // Chef Name, description text & link
                        if (chefLink.isNotEmpty()) {
                            if (currentRecipe?.photoCredit.isNullOrEmpty()) {
                                val displayText = preparedByText + "\n" +
                                        author.authorName + "\n" +
                                        chefDescription + "\n" +
                                        chefLink

                                binding.chefTextView.text = displayText
                            } else {
                                // Only when description, link and photo credit are all present is
                                // the credit appended after a blank line and the image switched to
                                // FIT_XY.
                                val recipePictureCredit = String.format(getString(R.string.photoCredit),
                                        currentRecipe?.photoCredit ?: "")
                                val displayText = preparedByText + "\n" +
                                        author.authorName + "\n" +
                                        chefDescription + "\n" +
                                        chefLink +
                                        "\n\n" + recipePictureCredit

                                // 2. Stretching the image to fit its view
                                binding.chefTextView.text = displayText
                                binding.recipeImageView.scaleType = ImageView.ScaleType.FIT_XY
                            }
                        } else { // Chef Name & description text
                            val displayText = preparedByText + "\n" +
                                    author.authorName + "\n" +
                                    chefDescription
                            binding.chefTextView.text = displayText
                        }
                    } else { // Chef Name & chef link
                        if (chefLink.isNotEmpty()) {
                            val displayText = preparedByText + "\n" +
                                    author.authorName + "\n" +
                                    chefLink
                            binding.chefTextView.text = displayText
                        } else { // Chef name only
                            val displayText = preparedByText + "\n" +
                                    author.authorName
                            binding.chefTextView.text = displayText
                        }
                    }
                }
            }

            // 3. Setting the chef logo accordingly
            if (author.authorLogo.isNotEmpty() &&
                    author.authorLogoHeight > 0 && author.authorLogoWidth > 0) {
                val localDrawableId = resources.getIdentifier(author.authorLogo.split(".")[0], "drawable", packageName)
                if (localDrawableId > 0) {
                    val heightInDp = author.authorLogoHeight.toFloat()
                    val widthInDp = author.authorLogoWidth.toFloat()

                    // Sizes are stored in dp and converted to pixels, e.g. 40 dp at a density of
                    // 2.0 gives 80 px.
                    val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            heightInDp, resources.displayMetrics).toInt()
                    val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            widthInDp, resources.displayMetrics).toInt()

                    binding.logoImageView.setImageResource(localDrawableId)
                    binding.logoImageView.layoutParams.width = width
                    binding.logoImageView.layoutParams.height = height
                    // SRC_IN replaces the logo's colours with the main text colour while keeping
                    // its shape.
                    binding.logoImageView.setColorFilter(ContextCompat.getColor(this, R.color.colorMainText), PorterDuff.Mode.SRC_IN)
                    binding.logoImageView.visibility = View.VISIBLE
                    // Needed because the layout params were changed in place, which does not
                    // remeasure the view by itself.
                    binding.logoImageView.requestLayout()
                } else {
                    binding.logoImageView.visibility = View.GONE
                }
            } else {
                binding.logoImageView.visibility = View.GONE
            }
        }
    }

    /**
     * Flips the favorite flag, saves it locally in one Realm transaction, and forwards the new
     * state to the matching data manager.
     */
    private fun toggleRecipeFavorite() {
        val mRecipe = currentRecipe ?: return

        // Marking the user's choice in the DB
        recipesViewModel.realm.executeTransaction { r: Realm ->
            mRecipe.isFavorite = !mRecipe.isFavorite
            r.insertOrUpdate(mRecipe)

            // User-owned recipes are saved whole; free recipes only have their favorite state
            // recorded under their vote id.
            if (mRecipe.isModifiable) {
                // Update the user's own recipe
                RecipeDataManager.update(mRecipe)
            } else {
                // Update the free recipe's favorite state
                FreeRecipesDataManager.markAsFavorite(mRecipe.uniqueVoteId, mRecipe.isFavorite)
            }
        }
        // Redraws the menu so the heart icon matches the new state.
        invalidateOptionsMenu()
    }

    // Add the selected ingredients of the recipe to the grocery list

    // 1. Checking if user has a similar ingredient already in his/her grocery list.
    // 2. If match
    //      a. If both ingredients have the same units,
    //              add both quantities
    //      b. Different units
    //              if possible to convert units,
    //                      convert and add it to the existing one
    //              else add it as a new item
    // 3. New add ingredient from Recipe to grocery list
    //      Some recipe ingredients have a value for quantity and units (1 big spoon full, margerine)
    //      Others have only their name (salt and pepper to taste)
    // 4. Result => 1 add to grocery list
    private fun addIngredientsToGroceryList() {
        val mRecipe = currentRecipe
        if (mRecipe != null) {
            // Only selected ingredients are processed; each either merges into a matching grocery
            // item or becomes a new one.
            mRecipe.ingredientGroups.forEach { recipeIngredientGroup ->
                recipeIngredientGroup.ingredients.forEach { recipeIngredient ->
                    if (recipeIngredient.isSelected) {
                        val groceryItemFromList = RecipeUtils.getMatchingIngredient(recipeIngredient, groceryItemViewModel)
                        if (groceryItemFromList != null) {
                            // Units are compared as stored raw values; equal values merge the
                            // quantity without conversion.
                            if (groceryItemFromList.units == recipeIngredient.units) {
                                modifyGroceryItem(groceryItemFromList, recipeIngredient.quantity)
                            } else {
                                // Units that RecipeUnit.from cannot map fall back to UNITS; a null
                                // result means no conversion exists and a new item is created
                                // instead.
                                val recipeIngredientConvertedToListUnits = UnitUtils.convert(
                                        recipeIngredient.quantity,
                                        RecipeUnit.from(recipeIngredient.units) ?: RecipeUnit.UNITS,
                                        RecipeUnit.from(groceryItemFromList.units) ?: RecipeUnit.UNITS)

                                if (recipeIngredientConvertedToListUnits != null) {
                                    modifyGroceryItem(groceryItemFromList, recipeIngredientConvertedToListUnits)
                                } else {
                                    addIngredientToGroceryList(recipeIngredient)
                                }
                            }
                        } else {
                            addIngredientToGroceryList(recipeIngredient)
                        }
                    }
                }
            }
        }

        // Display a success message
        showSuccessSnackbar(binding.root, getString(R.string.itemsAddedToGroceryList))
        // The message and review request follow even when no recipe is set or nothing was
        // selected.
        requestReview()

        // Unselecting the ingredient list
        if (mRecipe != null) {
            // The selection is cleared, then the button and both lists are rebuilt so the cleared
            // checkboxes show.
            RecipeDataManager.resetIngredientsSelection(false, mRecipe)
            setupAddIngredientsButton()
            setRecipeIngredientsAndSteps()
        }
    }

    /**
     * Adds to an existing grocery item's quantity to purchase, scaled by the current servings
     * multiplier, and tags the item with this recipe's id.
     */
    private fun modifyGroceryItem(groceryListItem: GroceryItem, quantityRequired: Double) {
        // A zero quantity, such as "salt to taste", counts as one.
        val qty = if ((quantityRequired == 0.0)) 1.0 else quantityRequired

        // Setting the recipeId to indicate that this ingredient comes from that recipe
        GroceryItemDataManager.setRecipeId(this, groceryListItem, currentRecipe?.uniqueRecipeId() ?: "")

        // Converting the quantity into a number of packages when the item has a size
        if (groceryListItem.size > 0.0) {
            // e.g. 250 required, a package size of 500 and a multiplier of 1.5 give 0.75, rounded
            // up to 1 package.
            val quantityInPackages = (qty / groceryListItem.size) * recipeQtyMultiplier
            // Rounded up to whole packages; to 4 decimals first, so Double noise buys no extra package.
            GroceryItemDataManager.increaseQtyToPurchase(this, groceryListItem, ceil(round(quantityInPackages, 4)).toInt())
        } else {
            // Without a package size the scaled quantity is truncated to an integer, e.g. 3 × 0.5
            // = 1.5 adds 1.
            GroceryItemDataManager.increaseQtyToPurchase(this, groceryListItem, (qty * recipeQtyMultiplier).toInt())
        }
    }

    /**
     * Creates a new grocery item named from the ingredient in the app language, filed under PANTRY
     * and tagged with this recipe's id.
     */
    private fun addIngredientToGroceryList(recipeIngredientToAdd: RecipeIngredient) {
        // Unknown and plain count units are both treated as countable items rather than measured
        // amounts.
        val isIngredientUnknownUnit = (recipeIngredientToAdd.units == RecipeUnit.UNKNOWN.rawValue) ||
                (recipeIngredientToAdd.units == RecipeUnit.UNITS.rawValue)

        val listName = when (LanguageUtils.currentAppLanguage()) {
            Language.FRENCH -> {
                // Only the first character is uppercased, with Locale.ROOT so the result does not
                // depend on the device locale, e.g. "farine" becomes "Farine".
                recipeIngredientToAdd.nameFrench.replaceFirstChar { it.uppercase(Locale.ROOT) }
            }
            Language.FRENCH_EUROPE -> {
                recipeIngredientToAdd.nameFrenchEurope.replaceFirstChar { it.uppercase(Locale.ROOT) }
            }
            // English Language By Default
            else -> {
                recipeIngredientToAdd.nameEnglish.replaceFirstChar { it.uppercase(Locale.ROOT) }
            }
        }

        // A zero quantity counts as one
        val qty = if ((recipeIngredientToAdd.quantity == 0.0)) 1.0 else recipeIngredientToAdd.quantity
        // Countable items carry no required amount and buy the scaled count, e.g. 3 eggs × 2 = 6;
        // measured items keep the ingredient's quantity and buy 1.
        val quantityRequired = if (isIngredientUnknownUnit) 0.0 else qty
        val qtyToPurchase = if (isIngredientUnknownUnit) (qty * recipeQtyMultiplier).toInt() else 1
        // A unit RecipeUnit.from cannot map ends up UNKNOWN through the fallback in the call
        // below.
        val ingredientItemUnit = if (isIngredientUnknownUnit) RecipeUnit.UNKNOWN else RecipeUnit.from(recipeIngredientToAdd.units)

        // Creating the grocery list item
        GroceryItemDataManager.createGroceryItem(this, "", listName,
                FoodCategory.PANTRY, quantityRequired, ingredientItemUnit ?: RecipeUnit.UNKNOWN, 0, 0, qtyToPurchase,
                InventoryStorage.NOT_SPECIFIED, "", 0.0, "", "", "",
                false, 0.0, 0.0, false, currentRecipe?.uniqueRecipeId() ?: "")
    }

    /**
     * Opens the recipe wizard with all three identifiers of the current recipe.
     */
    private fun modifyRecipe() {
        val recipe = currentRecipe ?: return
        CuisineAnalytics.pushEvent(
            "Recipes",
            "Recipe Details", "Modify Recipe", ""
        )

        // Allow the owner to change the recipe
        val mSetModifyRecipes = Intent(this, NewRecipeActivity::class.java)
        mSetModifyRecipes.putExtra("currentRecipe", recipe.firebaseId)
        mSetModifyRecipes.putExtra("currentRecipeVoteId", recipe.uniqueVoteId)
        mSetModifyRecipes.putExtra("currentRecipeName", recipe.nameFrench)
        startActivity(mSetModifyRecipes)
    }

    /**
     * Deletes the current (user-owned) recipe
     */
    private fun deleteRecipe() {
        val deleteRecipeTitle = getString(R.string.deleteRecipeTitle)
        val deleteRecipeMessage = getString(R.string.deleteRecipeMessage)
        showYesNoQuestion(deleteRecipeTitle, deleteRecipeMessage) { isUserSure ->
            if (isUserSure) {
                CuisineAnalytics.pushEvent(
                    "Recipes",
                    "Recipe Details", "Delete Recipe", ""
                )
                val mRecipe = currentRecipe
                if (mRecipe != null) {
                    // finish() only schedules the close, so the delete call after it still runs.
                    finish()
                    RecipeDataManager.delete(this, mRecipe)
                }
            }
        }
    }

    /**
     * Opens the chef's recipe list, keyed by author name; nothing happens when the recipe has no
     * author.
     */
    private fun moreFromThisChef() {
        val author = currentRecipe?.author ?: return
        val intent = Intent(this@RecipeDetailsActivity, RecipesFromChefActivity::class.java)
        intent.putExtra("recipeAuthorName", author.authorName)
        startActivity(intent)
    }

    /**
     * Rating rules: imported recipes cannot be rated, users must be logged in, a recipe with a
     * vote id may be rated once, and a user's own recipe cannot be rated.
     */
    private fun processRatingBarChange() {
        if (currentRecipe == null) return

        if (currentRecipe!!.importedUrl.isEmpty()) {
            if (!UserManager.userIsLoggedIn) {
                // Only logged-in users can vote
                showError(getString(R.string.error), getString(R.string.onlyLoggedInUsersCanVote)) {
                    // The error's action opens the sign-in and sync screen so the user can log in
                    // and then vote.
                    val mSyncData = Intent(this@RecipeDetailsActivity, SyncDataActivity::class.java)
                    startActivity(mSyncData)
                }
            } else {
                if (currentRecipe!!.uniqueVoteId.isNotEmpty()) {
                    // Vote only once
                    val voteForThisRecipe = recipeVotesViewModel.getRecipeVoteByUniqueVoteId(currentRecipe!!.uniqueVoteId)
                    // A stored vote for this vote id means the user already rated it.
                    if (voteForThisRecipe == null)
                        showRatingsPopup()
                    else
                        showError(getString(R.string.error), getString(R.string.alreadyVotedForThisRecipe))
                } else {
                    // User added recipe
                    val ownRecipe = currentRecipe?.author?.authorName == getString(R.string.ownRecipeAuthor)
                    // Without a vote id, a recipe whose author is the own-recipe author string is
                    // refused; any other author may be rated.
                    if (ownRecipe) {
                        showError(getString(R.string.error), getString(R.string.userAddedRecipeCannotBeRanked))
                    } else
                        showRatingsPopup()
                }
            }
        } else {
            // Imported recipes cannot be rated
            showError(getString(R.string.error), getString(R.string.importedRecipedCannotBeRanked))
        }
    }

    /**
     * Shows a dialog containing a rating bar; its value is read only when the rate button is
     * pressed.
     */
    private fun showRatingsPopup() {
        // Set Popup Look
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_rating, null)
        val ratingBar: RatingBar = dialogLayout.findViewById(R.id.simpleRatingBar)

        val dialog: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_Action)
                .setView(dialogLayout)
                .setTitle(getString(R.string.donnerVotreAvis))
                .setMessage(getString(R.string.donnerVotreAvisTexte))
                .setPositiveButton(R.string.rateNow) { _: DialogInterface, _: Int ->
                    // On click RATE NOW button behavior
                    rateRecipe(ratingBar.rating)
                }
                .setNegativeButton(getString(R.string.cancel), null)
        dialog.show()
    }

    /**
     * Only non-modifiable recipes record a vote, capped at 5 stars; the vote counts are then
     * refetched and loadRecipe runs one second later on the main thread to show the new stars.
     */
    private fun rateRecipe(rating: Float) {
        // Note: free recipes should never be allowed for modification
        // Rating can only be set.
        if (currentRecipe != null && !currentRecipe!!.isModifiable) {
            FreeRecipesDataManager.add(rating.coerceAtMost(5F), currentRecipe!!)
        }

        // Updating the Rating's count for each recipe
        FreeRecipesDataManager.fetchFreeRecipeVotes(this)

        // Reloading the recipe to show the new stars
        Handler(Looper.getMainLooper()).postDelayed({ loadRecipe() }, 1000)

        requestReview()
    }

    /**
     * Opens the video URL with any app that handles viewing it; recipes with no video URL do
     * nothing.
     */
    private fun showRecipeVideo() {
        val mRecipe = currentRecipe ?: return

        if (mRecipe.videoUrl.isNotEmpty()) {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(mRecipe.videoUrl)
            startActivity(i)
        }
    }

}
