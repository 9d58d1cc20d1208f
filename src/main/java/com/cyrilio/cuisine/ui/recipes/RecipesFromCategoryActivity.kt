/*
 * Shows a grid of recipes for one category, whose id comes from the intent extra
 * "recipeCategoryId", narrowed by the search box text and a FilterOption and ordered by a
 * SortOption. A search box edit, a non-null result from the sort or filter contract, and onResume
 * all call filterAndSortRecipes. That method pulls recipes from RecipesViewModel, sorts them,
 * keeps those tagged with the category, then applies each active filter criterion, and installs a
 * fresh adapter and grid. The filter and sort options are lateinit and get their first values in
 * onCreate before its own call to filterAndSortRecipes. Without a category id, the activity shows
 * a warning and finishes.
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
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.databinding.ActivityRecipesBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.ViewUtils
import com.cyrilio.cuisine.utils.unaccent

class RecipesFromCategoryActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityRecipesBinding
    /**
     * Both view models are looked up lazily through a ViewModelProvider scoped to this activity,
     * so the lookup happens on first use.
     */
    private val recipesViewModel: RecipesViewModel by lazy {
        ViewModelProvider(this)[RecipesViewModel::class.java]
    }
    private val groceryItemViewModel: GroceryItemViewModel by lazy {
        ViewModelProvider(this)[GroceryItemViewModel::class.java]
    }
    /**
     * -1 means no category was passed; filterAndSortRecipes then produces no list and shows the
     * closing warning.
     */
    private var currentRecipeCategoryId: Int = -1
    private lateinit var recipeAdapter: RecipeAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * The sort and filter options are lateinit and first assigned in onCreate; the sorting,
     * filtering and menu code all read them.
     */
    private lateinit var currentSortOption: SortOption
    private lateinit var currentFilterOption: FilterOption
    /**
     * The launcher is registered as a field initializer, so registration happens while the
     * activity is being constructed. A null result leaves the current sort unchanged and skips the
     * refresh.
     */
    private val sortOptionContractRegistration: ActivityResultLauncher<SortOption> = registerForActivityResult(RecipeSortContract()) { result ->
        if (result != null) {
            this.currentSortOption = result
            filterAndSortRecipes()
        }
    }
    /**
     * Besides re-filtering, it invalidates the options menu so that onCreateOptionsMenu redraws
     * the funnel icon with or without its badge for the new filter.
     */
    private val filterOptionContractRegistration: ActivityResultLauncher<FilterOption> = registerForActivityResult(RecipeFilterContract()) { result ->
        if (result != null) {
            this.currentFilterOption = result
            filterAndSortRecipes()
            invalidateOptionsMenu()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRecipesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // A missing extra yields the default -1.
        currentRecipeCategoryId = intent.getIntExtra("recipeCategoryId",-1)
        if (currentRecipeCategoryId != -1) {
            // Set title accordingly and send category analytics event
            val category = RecipeCategory.from(currentRecipeCategoryId)
            // When RecipeCategory.from returns null, the title stays as it is and no event is
            // sent, but the list is still filtered by the raw id.
            if (category != null) {
                val categoryNameResourceId = category.stringId

                // Set title
                title = getString(categoryNameResourceId)

                // Send analytics
                val bundleContent = bundleOf("category" to getString(categoryNameResourceId))
                CuisineAnalytics.pushEvent("Recipes","Recipes Category","Recipes Category Invoked","",0,bundleContent)
            }
        }

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Do nothing here
            }

            // Runs on every character change, so each keystroke sends an analytics event carrying
            // the full current text and rebuilds the whole list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Send analytics event
                val bundleContent = bundleOf("searchText" to binding.searchBox.text.toString())
                CuisineAnalytics.pushEvent(
                    "Recipes", "Recipes Category", "Recipes Category Search", binding.searchBox.text.toString(), 0, bundleContent
                )
                filterAndSortRecipes()
            }

            override fun afterTextChanged(s: Editable?) {
                // Do nothing here
            }
        })
         this.currentFilterOption = FilterOption()
         // The stored preference is used as an index into SortOption.values(), so it depends on
         // the declaration order of the enum constants.
         this.currentSortOption = SortOption.values()[UserPreferencesManager.Recipes.getSortAlgorithm(this)]

        filterAndSortRecipes()
    }

    /**
     * Rebuilds the list whenever the activity returns to the foreground. On first start, this runs
     * right after onCreate's call, so the list is built twice.
     */
    override fun onResume() {
        super.onResume()
        filterAndSortRecipes()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.recipe_menu,menu)

        val filterMenuItem = menu.findItem(R.id.nav_recipe_filter)
        // RecipeUtils decides whether the current filter earns the badge icon. Either branch tints
        // its drawable white and sets it only if the drawable and menu item exist.
        if (RecipeUtils.needsRecipeFilterBadgeNumber(currentFilterOption)) {
            // Set the drawable with a badge dot icon
            val drawable = ContextCompat.getDrawable(this,R.drawable.ic_funnel_checked)
            if (drawable != null) {
                DrawableCompat.setTint(drawable,ContextCompat.getColor(this,android.R.color.white))
                filterMenuItem?.icon = drawable
            }
        } else {
            // Set the drawable without a badge dot icon
            val drawable = ContextCompat.getDrawable(this,R.drawable.ic_funnel)
            if (drawable != null) {
                DrawableCompat.setTint(drawable,ContextCompat.getColor(this,android.R.color.white))
                filterMenuItem?.icon = drawable
            }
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
        return super.onOptionsItemSelected(item)
    }

    private fun filterRecipesButtonTapped() {
        // Show action sheet with different filtering options
        filterOptionContractRegistration.launch(currentFilterOption)
    }

    private fun sortRecipesButtonTapped() {
        // Show an action sheet with the different sorting options
        sortOptionContractRegistration.launch(currentSortOption)
    }

    /**
     * Steps run in this order: sort, category filter, then option filters. Each filter keeps
     * element order, so the final array stays sorted. The result is null only when no category id
     * was given.
     */
    fun filterAndSortRecipes() {
        // Filter the recipe set that we are going to show
        var filteredRecipes : Array<Any>? = null
        if (currentRecipeCategoryId != -1) {
             // Whitespace-only text counts as non-empty here, so it takes the search path with the
             // trimmed, empty string.
             if (binding.searchBox.text.isNullOrEmpty()) {
                 // Just filter by the current sort
                 filteredRecipes = getFilteredRecipes(filterRecipesForCategory(getSortedRecipes(recipesViewModel.getRecipes()).toTypedArray()))
             } else {
                 // Filter for current sort and current search string
                 filteredRecipes = getFilteredRecipes(filterRecipesForCategory(getSortedRecipes(recipesViewModel.getRecipesMatchingSearchText(this,binding.searchBox.text.toString().trim())).toTypedArray()))
             }

        }

        // At this point we have all recipes that match the current search filter criteria and sort criteria.

        if (filteredRecipes != null) {
            // Populate the recycler view of recipes, or show the empty list text if none match.

            binding.emptyRecipeListTextView.visibility = if (filteredRecipes.isEmpty()) View.VISIBLE else View.GONE
            // An empty result hides the grid and shows the empty-list text instead.
            binding.recipesRecyclerView.visibility = if (filteredRecipes.isEmpty()) View.GONE else View.VISIBLE

            // A new adapter and layout manager are created on every refresh rather than updating
            // the existing ones.
            recipeAdapter = RecipeAdapter(this, filteredRecipes)
            binding.recipesRecyclerView.adapter = recipeAdapter
            binding.recipesRecyclerView.setHasFixedSize(true)
            binding.recipesRecyclerView.setItemViewCacheSize(20)

            // Three columns are used only on a tablet in landscape; every other case uses two.
            val numColumns = if (ViewUtils.isTablet(this) && ViewUtils.isLandscape(this)) 3 else 2

            gridLayoutManager = GridLayoutManager(this,numColumns)
            binding.recipesRecyclerView.layoutManager = gridLayoutManager

            recipeAdapter.notifyDataSetChanged()
        } else {
            // No category was given - show warning and close
            showWarning(
                getString(R.string.warning), getString(R.string.noRecipesForCategory)
            ) {
                finish()
            }
        }
    }

    /**
     * Each criterion is applied only when its option is set, and the criteria are combined with
     * AND. For example, an ingredient name plus a minimum rating keeps only recipes that pass both
     * checks. Every element is cast to Recipe. A null input is returned as null, and a non-null
     * input always gives a non-null, possibly empty, array.
     */
    private fun getFilteredRecipes(recipeSet: Array<Any>?): Array<Any>? {
        var recipes = recipeSet

       if (recipes != null) {
           // Filter by recipes that contain the inputted ingredient name.
           if (currentFilterOption.ingredientName.isNotEmpty()) {
               recipes = recipes.filter { RecipeUtils.recipeContainsIngredient(it as Recipe,currentFilterOption.ingredientName) }.toTypedArray()
           }

           // Filter by the selected recipe duration range
           if (currentFilterOption.type != RecipeFilteringType.None) {
               recipes = recipes.filter { RecipeUtils.recipeMatchesDuration(it as Recipe, currentFilterOption) }.toTypedArray()
           }

           // Filter by the selected ingredient availability
           if (currentFilterOption.ingredientAvailability != RecipeFilteringIngredientAvailability.None) {
               // Ingredient availability is checked against the grocery items held by
               // groceryItemViewModel.
               recipes = recipes.filter { RecipeUtils.recipeHasIngredientsAvailable(it as Recipe, currentFilterOption,groceryItemViewModel) }.toTypedArray()
           }

           // Filter by the minimum recipe rating
           if (currentFilterOption.minimumRating != RecipeFilteringMinimumRating.None) {
               recipes = recipes.filter { RecipeUtils.recipeMatchesRating(it as Recipe, currentFilterOption) }.toTypedArray()
           }

           // Filter for the exclusion of any allergens
           if (currentFilterOption.allergyExclusions.isNotEmpty()) {
               recipes = recipes.filter { RecipeUtils.recipeExcludesAllergens(it as Recipe, currentFilterOption) }.toTypedArray()
           }
       }

           return recipes


    }

    private fun filterRecipesForCategory(recipeSet: Array<Any>): Array<Any> {
        // The categories string is split on commas with no trimming, and each piece is compared
        // exactly. With id 1, "1,21" matches but "11,21" does not, and with id 21, "1, 21" does
        // not match because of the leading space.
        val recipes = recipeSet.filter { (it as Recipe).categories.split(",").contains(currentRecipeCategoryId.toString()) }.toTypedArray()

        return recipes
    }

    /**
     * Returns a new sorted list, except for an unlisted option, which returns the input as is.
     * sortedWith is stable, so recipes that compare equal keep the view model's order.
     */
    private fun getSortedRecipes(recipesToSort : List<Recipe>) : List<Recipe> {
        when (currentSortOption) {
            SortOption.AZ,SortOption.ZA -> return recipesToSort.sortedWith { i1, i2 ->
                val i1String = if (LanguageUtils.isAppFrench()) i1.nameFrench else i1.nameEnglish
                val i2String = if (LanguageUtils.isAppFrench()) i2.nameFrench else i2.nameEnglish
                if (currentSortOption == SortOption.AZ) return@sortedWith i1String.unaccent().compareTo(i2String.unaccent(),true) else return@sortedWith i2String.unaccent().compareTo(i1String.unaccent(),true)
            }
            SortOption.PREPERATION_TIME -> return recipesToSort.sortedWith { i1, i2 ->
                return@sortedWith i1.preparationTime.compareTo(i2.preparationTime)
            }
            SortOption.COOKING_TIME -> return recipesToSort.sortedWith { i1, i2 ->
                return@sortedWith i1.cookingTime.compareTo(i2.cookingTime)
            }
            SortOption.TOTAL_TIME -> return recipesToSort.sortedWith { i1, i2 ->
                return@sortedWith (i1.preparationTime + i1.cookingTime).compareTo((i2.preparationTime + i2.cookingTime))
            }
            SortOption.RATING -> return recipesToSort.sortedWith { i1, i2 ->
                return@sortedWith if (i1.rating < i2.rating) 1 else if (i1.rating == i2.rating) 0 else -1
            }
            else -> {
                return recipesToSort
            }
        }
    }

}
