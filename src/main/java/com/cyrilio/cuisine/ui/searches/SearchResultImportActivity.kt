/*
 * Shows a recipe parsed from a web address passed in the launching intent and, when the user picks
 * the import menu action, stores it as a new recipe and opens its detail screen. onCreate reads
 * the URL and rating extras and starts loadRecipe, whose parser callback keeps the ParsedRecipe in
 * a field and fills the views through displayRecipe. importRecipe depends on that field: it builds
 * a Recipe with nested ingredient and step groups inside a Realm transaction, files it under an
 * author named after the source site, then launches RecipeDetailsActivity. Allergy chips and
 * per-ingredient allergy results appear only when the user has allergy access and the display
 * preference is on.
 */
package com.cyrilio.cuisine.ui.searches

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.data.RecipeAuthorDataManager
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.data.RecipeStep
import com.cyrilio.cuisine.data.RecipeStepGroup
import com.cyrilio.cuisine.databinding.ActivitySearchResultsBinding
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeParsingManager
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.recipes.RecipeAuthorsViewModel
import com.cyrilio.cuisine.ui.recipes.RecipeDetailsActivity
import com.cyrilio.cuisine.ui.recipes.RecipesViewModel
import com.cyrilio.cuisine.utils.AllergyUtils
import com.cyrilio.cuisine.utils.RecipeAllergyResult
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.convertToDuration
import com.cyrilio.cuisine.utils.unaccent
import com.squareup.picasso.Picasso

class SearchResultImportActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivitySearchResultsBinding
    /**
     * Filled only by convertParsedRecipeToRecipe, then read by importRecipe and
     * switchToNewImportedRecipe, so it stays null until the user imports.
     */
    private var currentRecipe: Recipe? = null
    /**
     * Set from the parser callback on success; while it is null the import action does nothing.
     */
    private var parsedRecipe: ParsedRecipe? = null
    /**
     * Both view models are created lazily on first use and scoped to this activity through
     * ViewModelProvider(this).
     */
    private val recipeAuthorsViewModel: RecipeAuthorsViewModel by lazy {
        ViewModelProvider(this).get(RecipeAuthorsViewModel::class.java)
    }
    private val recipesViewModel: RecipesViewModel by lazy {
        ViewModelProvider(this).get(RecipesViewModel::class.java)
    }
    /**
     * Passed to the parser along with the URL; falls back to 0 when the intent has no recipeRating
     * extra.
     */
    private var recipeRating = 0f
    /**
     * Becomes null when the intent has no recipeUrl extra, in which case loadRecipe skips parsing
     * and no progress dialog appears.
     */
    private var recipeUrl: String? = ""
    /**
     * parseAllergies replaces this list rather than mutating it, and the ingredient adapter
     * receives whichever list is held when it is built, so parseAllergies has to run first.
     */
    private var allergyResults: MutableList<RecipeAllergyResult> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        recipeUrl = intent.getStringExtra("recipeUrl")
        recipeRating = intent.getFloatExtra("recipeRating", 0.0f)
        // Keeps the display awake while this screen exists; onDestroy turns it back off.
        binding.root.keepScreenOn = true
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Hidden until a parse succeeds; displayRecipe then decides the final visibility.
        binding.allergiesChipGroup.visibility = View.GONE
        loadRecipe()
    }

    /**
     * Clears the keep-screen-on flag set in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.root.keepScreenOn = false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_result_import_menu, menu)
        return true
    }

    /**
     * Returns true for every item; items other than nav_import do nothing here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_import -> importRecipe()
        }
        return true
    }

    private fun loadRecipe() {
        if (recipeUrl != null) {
            // The dialog is dismissed in both callback branches: after the views are filled on
            // success, or when the error dialog's action runs, which also closes this screen.
            val progressAlertDialog = createProgressDialog(resources.getString(R.string.convertingRecipe))
            progressAlertDialog.show()
            recipeUrl?.let {
                RecipeParsingManager.importRecipe(this, it, recipeRating) { recipe ->
                    if (recipe != null) {
                        // Storing the result before displaying it is what lets the import menu
                        // action work; the chip group made visible here may be hidden again by
                        // displayRecipe.
                        parsedRecipe = recipe
                        binding.allergiesChipGroup.visibility = View.VISIBLE
                        displayRecipe(recipe)
                        progressAlertDialog.dismiss()
                    } else {
                        showError(getString(R.string.error), getString(R.string.recipeCouldNotBeImported)) {
                            progressAlertDialog.dismiss()
                            finish()
                        }
                    }
                }
            }
        }
    }

    private fun displayRecipe(recipe: ParsedRecipe) {
        val params = Bundle()
        params.putString("recipe", recipe.name)
        params.putString("website", recipe.importedFrom)
        // Records the selection with the recipe name and its importedFrom value as the website.
        CuisineAnalytics.pushEvent("Suggestions", "Suggestions", "Recipe Suggestion Selected", "", 0, params)
        // Runs before setRecipeIngredientsAndSteps so the ingredient adapter is built with the
        // fresh allergy list.
        parseAllergies(recipe)
        binding.recipeTitle.text = recipe.name
        // With an image URL, Picasso shows the transparent drawable while loading; without one,
        // that drawable is set directly.
        if (recipe.imageUrl.isNotEmpty()) {
            Picasso.get().load(recipe.imageUrl).placeholder(R.drawable.cuisine_transparent).into(binding.recipeImageView)
        } else {
            binding.recipeImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.cuisine_transparent))
        }
        binding.recipeImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.cookingTimeTextView.text = recipe.cookingTime.convertToDuration(this@SearchResultImportActivity)
        binding.preparationTimeTextView.text = recipe.preparationTime.convertToDuration(this@SearchResultImportActivity)
        // The total is the sum of both times, e.g. 20 cooking plus 15 preparation gives 35,
        // formatted by the same extension.
        binding.totalTimeTextView.text =
            (recipe.cookingTime + recipe.preparationTime).convertToDuration(this@SearchResultImportActivity)
        binding.simpleRatingBar.rating = recipe.rating
        // Wording follows the count: 5 uses the plural string, 1 the singular one, and 0 or any
        // negative value the no-review string.
        if (recipe.numRatings > 1) {
            binding.ratingTextView.text = getString(R.string.avisPluriel, recipe.numRatings)
        } else if (recipe.numRatings == 1) {
            binding.ratingTextView.text = getString(R.string.avisSingulier, recipe.numRatings)
        } else {
            binding.ratingTextView.text = getString(R.string.aucunAvis)
        }
        setRecipeIngredientsAndSteps(recipe)
        setPortionsData(recipe)
        // Chips show only when access, the display preference and at least one free-of flag all
        // hold; otherwise the whole group is hidden, overriding the visibility set in loadRecipe.
        if (hasAllergenFreeData(recipe)) {
            binding.allergiesChipGroup.visibility = View.VISIBLE
            toggleAllergyChips(recipe)
        } else {
            binding.allergiesChipGroup.visibility = View.GONE
        }
    }

    /**
     * True when allergy info is allowed and shown, and the recipe is free of at least one
     * allergen. It returns false when the recipe has no free-of flags at all.
     */
    private fun hasAllergenFreeData(recipe: ParsedRecipe): Boolean {
        return UserManager.hasAccessToAllergiesInfo && UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed(this) && (
                recipe.isGlutenFree ||
                recipe.isEggsFree ||
                recipe.isNutsFree ||
                recipe.isPeanutsFree ||
                recipe.isLactoseFree ||
                recipe.isMilkFree ||
                recipe.isMustardFree ||
                recipe.isSesameFree ||
                recipe.isSoyaFree ||
                recipe.isWheatFree ||
                recipe.isFishFree ||
                recipe.isSeafoodFree
        )

    }

    /**
     * Only hides chips: a chip stays as laid out when the recipe is free of that allergen and the
     * user's notification for it is on, e.g. a gluten-free recipe with gluten notification on
     * keeps glutenFreeChip, while a recipe that is not gluten-free hides it whatever the setting.
     */
    private fun toggleAllergyChips(recipe: ParsedRecipe) {
        if (UserManager.hasAccessToAllergiesInfo) {
            if (!recipe.isEggsFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.EGGS, this)) {
                binding.eggsFreeChip.visibility = View.GONE
            }
            if (!recipe.isFishFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.FISH, this)) {
                binding.fishFreeChip.visibility = View.GONE
            }
            if (!recipe.isGlutenFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.GLUTEN, this)) {
                binding.glutenFreeChip.visibility = View.GONE
            }
            if (!recipe.isLactoseFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.LACTOSE, this)) {
                binding.lactoseFreeChip.visibility = View.GONE
            }
            if (!recipe.isMilkFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.MILK, this)) {
                binding.milkFreeChip.visibility = View.GONE
            }
            if (!recipe.isMustardFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.MUSTARD, this)) {
                binding.mustardFreeChip.visibility = View.GONE
            }
            if (!recipe.isNutsFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.NUTS, this)) {
                binding.nutsFreeChip.visibility = View.GONE
            }
            if (!recipe.isPeanutsFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.PEANUTS, this)) {
                binding.peanutsFreeChip.visibility = View.GONE
            }
            if (!recipe.isSeafoodFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.SEAFOOD, this)) {
                binding.seafoodFreeChip.visibility = View.GONE
            }
            if (!recipe.isSesameFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.SESAME, this)) {
                binding.sesameFreeChip.visibility = View.GONE
            }
            if (!recipe.isSoyaFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.SOYA, this)) {
                binding.soyaFreeChip.visibility = View.GONE
            }
            if (!recipe.isWheatFree || !RecipeAllergy.isAllergyNotificationOn(RecipeAllergy.WHEAT, this)) {
                binding.wheatFreeChip.visibility = View.GONE
            }
        } else {
            // Without allergy access the whole group is hidden instead of individual chips.
            binding.allergiesChipGroup.visibility = View.GONE
        }
    }

    /**
     * Both lists use vertical LinearLayoutManagers; only the ingredient adapter receives
     * allergyResults.
     */
    private fun setRecipeIngredientsAndSteps(recipe: ParsedRecipe) {
        val ingredientsAdapter = SearchRecipeIngredientGroupsAdapter(this, recipe, allergyResults)
        binding.ingredientGroupsRecyclerView.adapter = ingredientsAdapter
        val ingredientsLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.ingredientGroupsRecyclerView.layoutManager = ingredientsLayoutManager
        val preparationStepsAdapter = SearchRecipeStepGroupsAdapter(this, recipe)
        binding.stepGroupsRecyclerView.adapter = preparationStepsAdapter
        val preparationStepsLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.stepGroupsRecyclerView.layoutManager = preparationStepsLayoutManager
    }

    /**
     * Matches the recipe against the user's own allergies only when access and the display
     * preference both allow it; otherwise an empty list is used, so the adapter gets no allergy
     * results.
     */
    private fun parseAllergies(recipe: ParsedRecipe) {
        allergyResults = if (UserManager.hasAccessToAllergiesInfo && UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed(this)) {
            AllergyUtils.getAllergiesForRecipe(recipe, AllergyUtils.getMyAllergies(this)).toMutableList()
        } else {
            ArrayList()
        }
    }

    private fun setPortionsData(recipe: ParsedRecipe) {
        // Exactly 1 uses the singular string; 0, negatives and 2 or more use the plural one, each
        // formatted with the count.
        if (recipe.portions == 1) {
            binding.portionsTextView.text = this.getString(R.string.portionText, recipe.portions)
        } else {
            binding.portionsTextView.text = this.getString(R.string.portionsText, recipe.portions)
        }
    }

    /**
     * Does nothing until parsedRecipe is set. Conversion must finish before currentRecipe is read;
     * the recipe then joins an existing author whose name equals importedFrom, or a new author
     * with that name is created holding it, and the details screen opens.
     */
    private fun importRecipe() {
        parsedRecipe?.let { parsedRecipe ->
            convertParsedRecipeToRecipe(parsedRecipe)
            val recipe = currentRecipe
            if (recipe != null) {
                val params = Bundle()
                params.putString("recipe", parsedRecipe.name)
                params.putString("website", parsedRecipe.importedUrl)
                // This event sends importedUrl as the website, whereas the display event sends
                // importedFrom.
                CuisineAnalytics.pushEvent("Suggestions", "Suggestion Import", "Recipe Suggestion Imported", "", 0, params)
                val existingAuthor = recipeAuthorsViewModel.getRecipeAuthorByName(parsedRecipe.importedFrom)
                if (existingAuthor != null) {
                    RecipeAuthorDataManager.addRecipeToAuthor(recipe, existingAuthor)
                } else {
                    RecipeAuthorDataManager.createRecipeAuthorWithRecipe(parsedRecipe.importedFrom, recipe = recipe)
                }
                switchToNewImportedRecipe()
            }
        }
    }

    private fun convertParsedRecipeToRecipe(parsedRecipe: ParsedRecipe) {
        // executeTransaction runs the block synchronously inside a Realm write transaction, so
        // currentRecipe is fully filled when control returns to importRecipe.
        recipesViewModel.realm.executeTransaction {
            currentRecipe = Recipe()
            currentRecipe?.nameFrench = parsedRecipe.name
            // The single parsed name fills both language fields, and nameNormalized holds its
            // unaccented form.
            currentRecipe?.nameEnglish = parsedRecipe.name
            currentRecipe?.nameNormalized = parsedRecipe.name.unaccent()
            currentRecipe?.language = parsedRecipe.language.rawValue
            // Category raw values are joined with commas, e.g. two categories with raw values a
            // and b give "a,b".
            currentRecipe?.categories = parsedRecipe.categories.map { it.rawValue }.joinToString(",")
            currentRecipe?.servicesQty = parsedRecipe.portions
            currentRecipe?.preparationTime = parsedRecipe.preparationTime
            currentRecipe?.cookingTime = parsedRecipe.cookingTime
            // Every imported recipe is marked modifiable and starts at version 1.
            currentRecipe?.isModifiable = true
            currentRecipe?.version = 1
            currentRecipe?.photoUrl = parsedRecipe.imageUrl
            currentRecipe?.importedUrl = parsedRecipe.importedUrl
            // The parsed Float rating is widened to Double for storage.
            currentRecipe?.rating = parsedRecipe.rating.toDouble()
            currentRecipe?.numberRatings = parsedRecipe.numRatings
            currentRecipe?.isEggsFree = parsedRecipe.isEggsFree
            currentRecipe?.isFishFree = parsedRecipe.isFishFree
            currentRecipe?.isGlutenFree = parsedRecipe.isGlutenFree
            currentRecipe?.isLactoseFree = parsedRecipe.isLactoseFree
            currentRecipe?.isMilkFree = parsedRecipe.isMilkFree
            currentRecipe?.isMustardFree = parsedRecipe.isMustardFree
            currentRecipe?.isNutsFree = parsedRecipe.isNutsFree
            currentRecipe?.isPeanutsFree = parsedRecipe.isPeanutsFree
            currentRecipe?.isSeafoodFree = parsedRecipe.isSeafoodFree
            currentRecipe?.isSesameFree = parsedRecipe.isSesameFree
            currentRecipe?.isSoyaFree = parsedRecipe.isSoyaFree
            currentRecipe?.isWheatFree = parsedRecipe.isWheatFree
            currentRecipe?.videoUrl = parsedRecipe.videoUrl
            // Group numbers start at 1 and advance inside apply, before the ingredients check, so
            // a skipped group still uses a number: groups A, B without ingredients, and C are
            // stored as 1 and 3.
            var ingredientGroupNumber = 1
            parsedRecipe.ingredientGroups.forEach {
                val recipeIngredientGroup = RecipeIngredientGroup().apply {
                    nameEnglish = it.name
                    nameFrench = it.name
                    this.ingredientGroupNumber = ingredientGroupNumber
                    ingredientGroupNumber++
                }
                // Groups without an ingredient list are not added to the recipe
                it.ingredients?.let { ingredients ->
                    var sortIndex = 1
                    // Order numbers restart at 1 in each group and follow the parsed order; each
                    // name and description is copied into every language field.
                    ingredients.forEach { recipeIngredient ->
                        val ingredient = RecipeIngredient().apply {
                            nameFrench = recipeIngredient.name
                            nameFrenchEurope = recipeIngredient.name
                            nameEnglish = recipeIngredient.name
                            nameNormalized = recipeIngredient.name.unaccent()
                            descriptionFrench = recipeIngredient.description
                            descriptionFrenchEurope = recipeIngredient.description
                            descriptionEnglish = recipeIngredient.description
                            // Quantity is stored as Double and units as the enum's raw value.
                            quantity = recipeIngredient.quantity.toDouble()
                            units = recipeIngredient.units.rawValue
                            orderNumber = sortIndex
                        }
                        sortIndex++
                        recipeIngredientGroup.ingredients.add(ingredient)
                    }
                    currentRecipe?.ingredientGroups?.add(recipeIngredientGroup)
                }
            }
            // Every step group is added, numbered from 1 in parsed order; step numbers restart
            // within each group, so groups of 2 and 3 steps give 1,2 and 1,2,3.
            var stepGroupNumber = 1
            parsedRecipe.stepGroups.forEach {
                val preparationStepGroup = RecipeStepGroup().apply {
                    nameEnglish = it.name
                    nameFrench = it.name
                    this.stepGroupNumber = stepGroupNumber
                    stepGroupNumber++
                }
                var stepNumber = 1
                it.steps.forEach { recipeStep ->
                    val step = RecipeStep().apply {
                        textFrench = recipeStep.stepText
                        textEnglish = recipeStep.stepText
                        textFrenchEurope = recipeStep.stepText
                        this.stepNumber = stepNumber
                    }
                    preparationStepGroup.steps.add(step)
                    stepNumber++
                }
                currentRecipe?.stepGroups?.add(preparationStepGroup)
            }
        }
    }

    /**
     * Passes the French name, the firebaseId only when it is non-empty, and an isImported flag set
     * to true.
     */
    private fun switchToNewImportedRecipe() {
        currentRecipe?.let { currentRecipe ->
            val recipeIntent = Intent(this, RecipeDetailsActivity::class.java)
            recipeIntent.putExtra("currentRecipeName", currentRecipe.nameFrench)
            if (currentRecipe.firebaseId.isNotEmpty()) {
                recipeIntent.putExtra("currentRecipeFirebaseId", currentRecipe.firebaseId)
            }
            recipeIntent.putExtra("isImported", true)
            startActivity(recipeIntent)
        }
    }
}
