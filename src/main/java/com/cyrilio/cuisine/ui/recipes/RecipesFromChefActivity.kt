/*
 * Shows the recipes of one author, named by the "recipeAuthorName" intent extra, in a grid that
 * can be searched, filtered and sorted. onCreate sets up the toolbar, the search box and the
 * starting options. Typed text, a result from the sort or filter screen, and onResume all lead to
 * filterAndSortRecipes, which fetches the author's recipes from RecipesViewModel, sorts them,
 * filters them and rebuilds the grid. The filter and sort choices live in two fields that the
 * option screens receive on launch and replace on return. The toolbar funnel icon reflects the
 * filter state and is redrawn through invalidateOptionsMenu.
 */
package com.cyrilio.cuisine.ui.recipes

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.databinding.ActivityRecipesBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.ViewUtils
import com.cyrilio.cuisine.utils.unaccent

class RecipesFromChefActivity : CuisineAppCompatActivity() {
    private lateinit var recipeAdapter: RecipeAdapter
    private lateinit var binding: ActivityRecipesBinding

    private val recipesViewModel: RecipesViewModel by lazy {
        ViewModelProvider(this)[RecipesViewModel::class.java]
    }
    private val groceryItemViewModel: GroceryItemViewModel by lazy {
        ViewModelProvider(this)[GroceryItemViewModel::class.java]
    }

    /**
     * Both options are assigned in onCreate before the first filterAndSortRecipes call; reading
     * either field before that throws, because they are lateinit.
     */
    private lateinit var currentFilterOption: FilterOption
    private lateinit var currentSortOption: SortOption
    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Stays null when the extra is absent, and then filterAndSortRecipes leaves the grid as it is.
     */
    private var currentRecipeAuthorName: String? = null

    /**
     * A null result keeps the current sort option and the list unchanged.
     */
    private val sortOptionContractRegistration: ActivityResultLauncher<SortOption> = registerForActivityResult(RecipeSortContract()) { result ->
        if (result != null) {
            currentSortOption = result
            filterAndSortRecipes()
        }
    }

    /**
     * Besides refilling the list, a new filter invalidates the menu so onCreateOptionsMenu picks
     * the plain or checked funnel again.
     */
    private val filterOptionContractRegistration: ActivityResultLauncher<FilterOption> = registerForActivityResult(RecipeFilterContract()) { result ->
        if (result != null) {
            currentFilterOption = result
            filterAndSortRecipes()
            invalidateOptionsMenu()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRecipesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // The author name also becomes the screen title and is sent with the analytics event
        // below.
        currentRecipeAuthorName = intent.getStringExtra("recipeAuthorName")
        currentRecipeAuthorName?.let {
            title = it
            val parameters = Bundle()
            parameters.putString("author", it)
            CuisineAnalytics.pushEvent("Recipes", "Recipes From Chef", "Recipes From Chef", "", additionalData = parameters)
        }

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each change to the text pushes an analytics event and rebuilds the whole list from
            // the view model.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val parameters = Bundle()
                parameters.putString("searchText", binding.searchBox.text.toString())
                CuisineAnalytics.pushEvent("Recipes", "Recipes From Chef", "Recipes From Chef Search", binding.searchBox.text.toString(), additionalData = parameters)

                filterAndSortRecipes()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        currentFilterOption = FilterOption()
        // The stored preference is used as an index into SortOption.values(), so it must lie
        // between 0 and the enum size minus one.
        currentSortOption = SortOption.values()[UserPreferencesManager.Recipes.getSortAlgorithm(this)]
        filterAndSortRecipes()
    }

    override fun onResume() {
        super.onResume()
        // onCreate and onResume both fill the list, so on first start it is built twice. On
        // return, the list is rebuilt from the view model and the grocery data.
        filterAndSortRecipes()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.recipe_menu, menu)

        val filterItem = menu.findItem(R.id.nav_recipe_filter)
        var filterIcon = R.drawable.ic_funnel
        // The checked funnel shows whenever RecipeUtils says the current filter needs a badge.
        if (RecipeUtils.needsRecipeFilterBadgeNumber(currentFilterOption)) {
            filterIcon = R.drawable.ic_funnel_checked
        }

        // The drawable is tinted white before it is set. A missing drawable or menu item leaves
        // the icon as inflated.
        ContextCompat.getDrawable(this, filterIcon)?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(this, android.R.color.white))
            filterItem?.icon = it
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_recipe_filter -> {
                filterRecipesButtonTapped()
            }
            R.id.nav_recipe_sorting -> {
                sortRecipesButtonTapped()
            }
        }
        // The result of super is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun filterRecipesButtonTapped() {
        filterOptionContractRegistration.launch(currentFilterOption)
    }

    private fun sortRecipesButtonTapped() {
        sortOptionContractRegistration.launch(currentSortOption)
    }

    /**
     * Sorting runs before filtering. Each filter keeps the order of what it receives, so the grid
     * ends up in the chosen sort order. Text made only of spaces is not empty, so it goes to the
     * search branch and is trimmed to an empty string.
     */
    fun filterAndSortRecipes() {
        var recipes: Array<Recipe>? = null
        currentRecipeAuthorName?.let { authorName ->
            recipes = if (binding.searchBox.text.isNullOrEmpty()) {
                val sortedRecipes = getSortedRecipes(recipesViewModel.getRecipesForAuthor(authorName))
                getFilteredRecipes(sortedRecipes.toTypedArray())
            } else {
                val sortedRecipes = getSortedRecipes(recipesViewModel.getRecipesForAuthorMatchingSearchText(this, authorName, binding.searchBox.text.toString().trim()))
                getFilteredRecipes(sortedRecipes.toTypedArray())
            }
        }

        recipes?.let {
            binding.emptyRecipeListTextView.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            binding.recipesRecyclerView.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            // Each call builds a new adapter and layout manager: 3 columns on a tablet in
            // landscape, otherwise 2.
            recipeAdapter = RecipeAdapter(this, it)
            binding.recipesRecyclerView.adapter = recipeAdapter
            binding.recipesRecyclerView.setHasFixedSize(true)
            binding.recipesRecyclerView.setItemViewCacheSize(20)
            val gridCount = if (ViewUtils.isTablet(this) && ViewUtils.isLandscape(this)) 3 else 2
            gridLayoutManager = GridLayoutManager(this, gridCount)
            binding.recipesRecyclerView.layoutManager = gridLayoutManager
            recipeAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Each active criterion narrows the result of the one before it, so a recipe must pass all of
     * them. A blank ingredient name, a None setting or an empty allergy set skips its step. For
     * example, 12 recipes might drop to 5 on the ingredient step and to 2 on the rating step.
     */
    private fun getFilteredRecipes(recipesToFilter: Array<Recipe>): Array<Recipe> {
        var recipes = recipesToFilter
        if (currentFilterOption.ingredientName.isNotEmpty()) {
            val filteredRecipes = recipes.filter { RecipeUtils.recipeContainsIngredient(it, currentFilterOption.ingredientName) }
            recipes = filteredRecipes.toTypedArray()
        }

        if (currentFilterOption.type != RecipeFilteringType.None) {
            val filteredRecipes = recipes.filter { RecipeUtils.recipeMatchesDuration(it, currentFilterOption) }
            recipes = filteredRecipes.toTypedArray()
        }

        if (currentFilterOption.ingredientAvailability != RecipeFilteringIngredientAvailability.None) {
            val filteredRecipes = recipes.filter { RecipeUtils.recipeHasIngredientsAvailable(it, currentFilterOption, groceryItemViewModel) }
            recipes = filteredRecipes.toTypedArray()
        }

        if (currentFilterOption.minimumRating != RecipeFilteringMinimumRating.None) {
            val filteredRecipes = recipes.filter { RecipeUtils.recipeMatchesRating(it, currentFilterOption) }
            recipes = filteredRecipes.toTypedArray()
        }

        if (currentFilterOption.allergyExclusions.isNotEmpty()) {
            val filteredRecipes = recipes.filter { RecipeUtils.recipeExcludesAllergens(it, currentFilterOption) }
            recipes = filteredRecipes.toTypedArray()
        }

        return recipes
    }

    /**
     * sortedWith returns a new list and is stable, so recipes that compare equal keep the order
     * the view model gave.
     */
    private fun getSortedRecipes(recipesToSort: List<Recipe>): List<Recipe> {
        return when (currentSortOption) {
            SortOption.AZ, SortOption.ZA -> {
                // Names are taken in the app's language, stripped of accents and compared without
                // regard to case, so "Éclair" and "eclair" compare as equal and keep their input
                // order. ZA only swaps the two arguments.
                recipesToSort.sortedWith { c1, c2 ->
                    var c1Name = c1.nameEnglish
                    if (LanguageUtils.isAppFrench()) {
                        c1Name = c1.nameFrench
                    }

                    var c2Name = c2.nameEnglish
                    if (LanguageUtils.isAppFrench()) {
                        c2Name = c2.nameFrench
                    }
                    if (currentSortOption == SortOption.AZ)
                        c1Name.unaccent().compareTo(c2Name.unaccent(), true)
                    else
                        c2Name.unaccent().compareTo(c1Name.unaccent(), true)
                }
            }
            // Ascending by preparation time; the cooking-time branch below works the same way on
            // cookingTime.
            SortOption.PREPERATION_TIME -> {
                recipesToSort.sortedWith { c1, c2 ->
                    if (c1.preparationTime > c2.preparationTime) {
                        1
                    } else if (c1.preparationTime == c2.preparationTime) {
                        0
                    } else {
                        -1
                    }
                }
            }
            SortOption.COOKING_TIME -> {
                recipesToSort.sortedWith { c1, c2 ->
                    if (c1.cookingTime > c2.cookingTime) {
                        1
                    } else if (c1.cookingTime == c2.cookingTime) {
                        0
                    } else {
                        -1
                    }
                }
            }
            // The two times are added before comparing, so a recipe with 10 + 20 = 30 comes before
            // one with 15 + 25 = 40.
            SortOption.TOTAL_TIME -> {
                recipesToSort.sortedWith { c1, c2 ->
                    if (c1.preparationTime + c1.cookingTime > c2.preparationTime + c2.cookingTime) {
                        1
                    } else if (c1.preparationTime + c1.cookingTime == c2.preparationTime + c2.cookingTime) {
                        0
                    } else {
                        -1
                    }
                }
            }
            SortOption.RATING -> {
                // Highest rating first
                recipesToSort.sortedWith { c1, c2 ->
                    if (c1.rating < c2.rating) {
                        // Returning 1 when c1 rates lower reverses the natural order.
                        1
                    } else if (c1.rating == c2.rating) {
                        0
                    } else {
                        -1
                    }
                }
            }
            else -> {
                // Any other option returns the list in the order the view model gave.
                recipesToSort
            }
        }
    }
}
