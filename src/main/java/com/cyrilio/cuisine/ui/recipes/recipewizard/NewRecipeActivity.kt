/*
 * Runs a three-page wizard that creates a recipe or edits a stored one. onCreate picks the recipe
 * to edit from intent extras, or builds a draft from scanned text. The pager shows one
 * NewRecipeFragment per page. On the last page, Next opens a Realm transaction. Each live fragment
 * then writes its fields into one Recipe and adds any error messages to a shared list. The
 * transaction is committed only when that list is empty. The recipe is then stored as an update,
 * or attached to the user's own author.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAuthorDataManager
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeDataManager
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.data.RecipeStep
import com.cyrilio.cuisine.data.RecipeStepGroup
import com.cyrilio.cuisine.databinding.ActivityNewRecipeBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.recipes.RecipeAuthorsViewModel
import com.cyrilio.cuisine.ui.recipes.RecipesViewModel
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.splitByNumberedBullets
import com.cyrilio.cuisine.utils.unaccent

/**
 * Used by the adapter and by the save loop, but the button handlers hard-code 0 and 2 as the first
 * and last pages, so those must change with it.
 */
private const val NUM_PAGES = 3

class NewRecipeActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityNewRecipeBinding

    private val recipeAuthorsViewModel: RecipeAuthorsViewModel by lazy {
        ViewModelProvider(this)[RecipeAuthorsViewModel::class.java]
    }
    private val recipesViewModel: RecipesViewModel by lazy {
        ViewModelProvider(this)[RecipesViewModel::class.java]
    }
    /**
     * Set only when no stored recipe matched; it makes saveNewRecipe treat currentRecipe as a
     * draft rather than as a recipe to edit in place.
     */
    private var isScannedRecipe = false
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Holds either the matched stored recipe or the scanned draft, and stays null when neither
     * applies.
     */
    var currentRecipe: Recipe? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewRecipeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        val pager = binding.viewPager
        pager.adapter = NewRecipePagerAdapter(this)

        // Lookup order is the Firebase id, then the vote id, then the name; each fallback runs
        // only if the previous one found nothing, and missing or empty extras are skipped.
        val firebaseRecipeId = intent.getStringExtra("currentRecipe")
        val displayName = intent.getStringExtra("currentRecipeName")
        val voteId = intent.getStringExtra("currentRecipeVoteId")
        if (firebaseRecipeId?.isNotEmpty() == true) {
            currentRecipe = recipesViewModel.getRecipeByFirebaseId(firebaseRecipeId)
        }
        if (currentRecipe == null && voteId?.isNotEmpty() == true) {
            currentRecipe = recipesViewModel.getRecipeByUniqueVoteId(voteId)
        }
        if (currentRecipe == null && displayName?.isNotEmpty() == true) {
            currentRecipe = recipesViewModel.getRecipeByName(displayName)
        }
        // The scanned flag is read only when nothing matched, so it is ignored on an intent that
        // names an existing recipe.
        if (currentRecipe == null) {
            isScannedRecipe = intent.getBooleanExtra("isScannedRecipe", false)
        }

        if (isScannedRecipe) {
            processScannedRecipe()
        }

        val tabLayout: TabLayout = binding.tabLayout

        // The tab configuration callback is empty, so tabs get no text or icon; the mediator only
        // keeps tab selection and pager position in sync.
        TabLayoutMediator(tabLayout, binding.viewPager) { _, _ ->
        }.attach()

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.previousButton.setOnClickListener {
            if (binding.viewPager.currentItem != 0) {
                binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1, true)
            }
        }

        binding.nextButton.setOnClickListener {
            // On page 2 Next saves instead of advancing.
            if (binding.viewPager.currentItem != 2) {
                binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
            } else {
                saveNewRecipe()
            }
        }

        // Disables Previous on page 0 and labels Next as save on page 2; every other page gets the
        // default text and an enabled Previous. The callback is kept so onDestroy can unregister
        // it.
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                var newText = getString(R.string.next)
                var newEnabled = true
                when (position) {
                    0 -> {
                        newEnabled = false
                    }

                    2 -> {
                        newText = getString(R.string.save)
                    }
                }
                binding.previousButton.isEnabled = newEnabled
                binding.nextButton.text = newText
                super.onPageSelected(position)
            }
        }.also { binding.viewPager.registerOnPageChangeCallback(it) }
    }

    /**
     * Missing string extras become empty strings, and the language defaults to ALL_LANGUAGES. The
     * one title fills both the French and English names.
     */
    private fun processScannedRecipe() {
        val name = intent.getStringExtra("scannedRecipeTitle")
        val imageUrl = intent.getStringExtra("scannedRecipeImage")
        val ingredients = intent.getStringExtra("scannedRecipeIngredients")
        val steps = intent.getStringExtra("scannedRecipeSteps")
        val language = intent.getIntExtra("scannedRecipeLanguage", RecipeLanguage.ALL_LANGUAGES.rawValue)

        recipesViewModel.realm.executeTransaction {
            currentRecipe = Recipe().apply { nameFrench = name ?: "" }
            currentRecipe?.nameEnglish = name ?: ""
            currentRecipe?.nameNormalized = (name ?: "").unaccent()
            currentRecipe?.language = language
            currentRecipe?.categories = RecipeCategory.OTHER.rawValue.toString()
            currentRecipe?.servicesQty = Constants.defaultRecipePortions // default
            currentRecipe?.preparationTime = Constants.defaultRecipePrepTime
            currentRecipe?.cookingTime = Constants.defaultRecipeCookTime
            currentRecipe?.isModifiable = true
            currentRecipe?.version = 1
            currentRecipe?.photoUrl = imageUrl ?: ""

            ingredients?.let {
                val ingredientGroup = RecipeIngredientGroup()

                // Every line, blank ones included, is parsed and numbered from 1, so three lines
                // give order numbers 1, 2 and 3.
                var i = 1
                for (line in it.lines()) {
                    val parsedIngredient = RecipeUtils.parseIngredientText(this@NewRecipeActivity, line)
                    val ri = RecipeIngredient()

                    ri.nameFrench = parsedIngredient.name
                    ri.nameFrenchEurope = parsedIngredient.name
                    ri.nameEnglish = parsedIngredient.name
                    // Only the French variants get a normalized name; in English it is left empty.
                    ri.nameNormalized = when (LanguageUtils.currentAppLanguage()) {
                        Language.FRENCH -> ri.nameFrench.unaccent()
                        Language.FRENCH_EUROPE -> ri.nameFrenchEurope.unaccent()
                        Language.ENGLISH -> ""
                    }
                    ri.descriptionFrench = parsedIngredient.description
                    ri.descriptionFrenchEurope = parsedIngredient.description
                    ri.descriptionEnglish = parsedIngredient.description
                    ri.quantity = parsedIngredient.quantity.toDouble()
                    ri.units = parsedIngredient.units.rawValue
                    ri.orderNumber = i
                    ingredientGroup.ingredients.add(ri)

                    i++
                }

                currentRecipe?.ingredientGroups?.add(ingredientGroup)
            }

            steps?.let {
                val sg = RecipeStepGroup()

                var i = 1
                for (line in it.splitByNumberedBullets().filter(String::isNotBlank)) {
                    // Line breaks inside one step are joined with spaces, so "Mix flour\nand eggs"
                    // becomes "Mix flour and eggs".
                    val spaceSeparatedLine = line.lines().joinToString(separator = " ")
                    val step = RecipeStep()

                    step.textFrench = spaceSeparatedLine
                    step.textEnglish = spaceSeparatedLine
                    step.textFrenchEurope = spaceSeparatedLine
                    step.stepNumber = i
                    sg.steps.add(step)

                    i++
                }

                currentRecipe?.stepGroups?.add(sg)
            }
        }
    }

    private fun saveNewRecipe() {
        // A scanned draft counts as new, so it is not edited; a fresh Recipe is filled from the
        // pages instead.
        val isExistingRecipe = (currentRecipe != null && !isScannedRecipe)
        val recipe = if (isExistingRecipe) currentRecipe!! else Recipe()
        val errors = mutableListOf<String>()

        // The transaction is opened by hand. Any exception cancels it and is rethrown, and
        // collected errors also cancel it, so a failed save leaves the stored recipe unchanged.
        recipesViewModel.realm.beginTransaction()
        try {
            if (isExistingRecipe) {
                // The groups are cleared so the pages rebuild them rather than append duplicates
                // to the stored ones.
                recipe.ingredientGroups.clear()
                recipe.stepGroups.clear()
            }

            /*
            NOTE: if we lose the fragment to memory, fetching it here will return null and therefore the data
            won't be retrieved. Will have to save the state somehow
             */
            for (i in 0 until NUM_PAGES) {
                // FragmentStateAdapter tags pages "f" plus the item id, which defaults to the
                // position. A page that is not currently alive returns null and contributes
                // nothing.
                val f: NewRecipeFragment? = supportFragmentManager.findFragmentByTag("f$i") as NewRecipeFragment?
                f?.getRecipeData(recipe, errors)
            }

            // Only recipes built here get these fields; the language follows the app language.
            if (!isExistingRecipe) {
                // Recipe created locally
                recipe.isModifiable = true
                recipe.isFavorite = false
                recipe.language = (if (LanguageUtils.isAppFrench()) RecipeLanguage.FRENCH else RecipeLanguage.ENGLISH).rawValue
            }
            // Without a photo, the first category id picks a placeholder drawable. For example,
            // "3, 7" gives ["3","7"], so RecipeCategory.from(3) is used; an unknown id gives 0. A
            // non-numeric first entry throws inside the try, which cancels the transaction.
            if (recipe.photoUrl.isEmpty() && recipe.categories.isNotEmpty()) {
                recipe.categories.split(",").map { it.trim() }.let { categories ->
                    if (categories.isNotEmpty()) {
                        val firstCategory = RecipeCategory.from(categories[0].toInt())
                        recipe.localDrawableId = firstCategory?.drawableId ?: 0
                    }
                }
            }
        } catch (e: Throwable) {
            recipesViewModel.realm.cancelTransaction()
            throw e
        }
        if (errors.isEmpty()) {
            recipesViewModel.realm.commitTransaction()
        } else {
            recipesViewModel.realm.cancelTransaction()
        }

        // Messages are joined with a blank line between them, so ["A","B"] becomes "A\n\nB". On
        // error the activity stays open for corrections.
        if (errors.isNotEmpty()) {
            var e = ""
            errors.forEachIndexed { index, it ->
                e += it
                if (index != errors.lastIndex) {
                    e += "\n\n"
                }
            }
            showError(getString(R.string.error), e)
        } else {
            if (isExistingRecipe) {
                // These run only after the commit, and the activity closes either way.
                updateRecipe(recipe)
            } else {
                saveRecipe(recipe)
            }

            finish()
        }
    }

    /**
     * Writes the edited recipe back to Realm. When it is modifiable, RecipeDataManager.update is
     * also called inside the same transaction.
     */
    private fun updateRecipe(recipe: Recipe) {
        CuisineAnalytics.pushEvent("Recipes", "New Recipe Wizard", "Update Recipe", "")

        recipesViewModel.realm.executeTransaction { r ->
            r.insertOrUpdate(recipe)

            if (recipe.isModifiable) {
                RecipeDataManager.update(recipe)
            }
        }
    }

    private fun saveRecipe(recipe: Recipe) {
        // If the user has a recipe author for their own recipes, add the recipe to that author
        // Otherwise create a new recipe author
        val recipeAuthorName = getString(R.string.ownRecipeAuthor)
        // The own-author name comes from a string resource, so matching depends on the current app
        // language.
        val recipeAuthor = recipeAuthorsViewModel.getRecipeAuthorByName(recipeAuthorName)
        if (recipeAuthor != null) {
            CuisineAnalytics.pushEvent("Recipes", "New Recipe Wizard", "Add Recipe To Author", "")
            RecipeAuthorDataManager.addRecipeToAuthor(recipe, recipeAuthor)
        } else {
            CuisineAnalytics.pushEvent("Recipes", "New Recipe Wizard", "New Recipe New Author", "")
            RecipeAuthorDataManager.createRecipeAuthorWithRecipe(
                recipeAuthorName,
                recipe = recipe,
            )

            // A review is requested only when the own author is first created, that is, on the
            // first saved own recipe.
            requestReview()
        }
    }

    override fun onDestroy() {
        // Unregisters the callback held since onCreate.
        pageChangeCallback?.let { binding.viewPager.unregisterOnPageChangeCallback(it) }
        super.onDestroy()
    }

    // --- adapter for tabs ---
    private inner class NewRecipePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = NUM_PAGES
        /**
         * Positions outside 0..2 fall back to the intro page.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> NewRecipeIntroFragment()
                1 -> NewRecipeIngredientsFragment()
                2 -> NewRecipeStepsFragment()
                else -> NewRecipeIntroFragment()
            }
        }
    }
}
