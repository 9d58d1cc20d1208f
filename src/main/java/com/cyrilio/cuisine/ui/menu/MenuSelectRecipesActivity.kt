/*
 * Shows the user's recipes as two grids, favourites and the rest, lets the user tick recipes for a
 * menu, and returns the ticked ids to the caller. A search keystroke, onCreate, onResume and each
 * result from the sort or filter screen all run filterAndSortRecipes. It fetches recipes from
 * RecipesViewModel, sorts them by currentSortOption, filters them by currentFilterOption, marks
 * ids passed in the "recipeChoices" extra as selected, and builds fresh adapters and grid layout
 * managers. Adapter callbacks prune unticked ids from that preselection and refresh the save
 * button. Saving puts both adapters' selected ids in a "recipeChoices" result extra with RESULT_OK
 * and closes the screen.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.content.Intent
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
import com.cyrilio.cuisine.databinding.ActivityMenuSelectRecipesBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.recipes.FilterOption
import com.cyrilio.cuisine.ui.recipes.RecipeFilterContract
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringIngredientAvailability
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import com.cyrilio.cuisine.ui.recipes.RecipeSortContract
import com.cyrilio.cuisine.ui.recipes.RecipesViewModel
import com.cyrilio.cuisine.ui.recipes.SortOption
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.ViewUtils
import com.cyrilio.cuisine.utils.uniqueRecipeId
import com.cyrilio.cuisine.utils.unaccent

class MenuSelectRecipesActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityMenuSelectRecipesBinding

    /**
     * Stays false until a non-empty non-favourite list has been shown. Reading the lateinit
     * recipeAdapter before then throws, so setupSaveButton and saveSelectedRecipes check this flag
     * and count 0 instead.
     */
    private var isRecipesAdapterInitialized = false
    private lateinit var recipeAdapter: MenuRecipeSelectionAdapter
    private lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Guards favoriteRecipeAdapter the same way isRecipesAdapterInitialized guards recipeAdapter.
     */
    private var isFavoriteRecipesAdapterInitialized = false
    private lateinit var favoriteRecipeAdapter: MenuRecipeSelectionAdapter
    private lateinit var favoriteGridLayoutManager: GridLayoutManager

    /**
     * ViewModelProvider(this) scopes the instance to this activity, so it outlives configuration
     * changes; lazy defers the lookup until the first rebuild.
     */
    private val recipesViewModel: RecipesViewModel by lazy {
        ViewModelProvider(this)[RecipesViewModel::class.java]
    }

    /**
     * Used only to decide ingredient availability when that filter criterion is active.
     */
    private val groceryItemViewModel: GroceryItemViewModel by lazy {
        ViewModelProvider(this)[GroceryItemViewModel::class.java]
    }

    /**
     * Both are assigned in onCreate before the first rebuild reads them, then replaced by results
     * from the sort and filter screens.
     */
    private lateinit var currentSortOption: SortOption
    private lateinit var currentFilterOption: FilterOption

    /**
     * Recipe ids to show as already ticked; null when the caller sent no extra. It is re-applied
     * on every rebuild and shrinks as the user unticks those recipes.
     */
    private var recipesPreSelected: Array<String>? = null

    /**
     * Order matters here: the filter and sort options and recipesPreSelected must be set before
     * the first filterAndSortRecipes call, which reads them all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMenuSelectRecipesBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Every change to the search text logs an analytics event carrying the whole current text
        // and rebuilds both grids.
        binding.searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val bundle = Bundle()
                bundle.putString("searchText", binding.searchBox.text.toString())
                CuisineAnalytics.pushEvent(
                        "Menu", "Recipe Selection", "Recipes Search", binding.searchBox.text.toString(), 0, bundle
                )
                filterAndSortRecipes(this@MenuSelectRecipesActivity)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.saveButton.setOnClickListener {
            saveSelectedRecipes()
        }

        currentFilterOption = FilterOption()
        // The stored preference is used as an index into SortOption.values(), so it must be a
        // valid ordinal. For example, 0 picks the first declared constant.
        currentSortOption = SortOption.values()[UserPreferencesManager.Recipes.getSortAlgorithm(this)]

        // When this stays null, the rebuild marks no recipe as selected.
        recipesPreSelected = intent.getStringArrayExtra("recipeChoices")

        filterAndSortRecipes(this)
    }

    /**
     * On first launch both onCreate and onResume run, so the grids are built twice; later resumes
     * pick up recipe data changed elsewhere.
     */
    override fun onResume() {
        super.onResume()
        filterAndSortRecipes(this)
    }

    /**
     * The funnel icon switches to its checked variant when RecipeUtils says the current filter
     * needs a badge; both variants are tinted white. invalidateOptionsMenu after a filter result
     * runs this again.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.recipe_menu, menu)
        val filter = menu.findItem(R.id.nav_recipe_filter)
        if (RecipeUtils.needsRecipeFilterBadgeNumber(currentFilterOption)) {
            val filterImage = ContextCompat.getDrawable(this, R.drawable.ic_funnel_checked)
            if (filterImage != null) {
                DrawableCompat.setTint(filterImage, ContextCompat.getColor(this, android.R.color.white))
                filter.icon = filterImage
            }
        } else {
            val filterImage = ContextCompat.getDrawable(this, R.drawable.ic_funnel)
            if (filterImage != null) {
                DrawableCompat.setTint(filterImage, ContextCompat.getColor(this, android.R.color.white))
                filter.icon = filterImage
            }
        }
        return true
    }

    /**
     * Returns true for every item, including ids not matched below.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_recipe_filter -> {
                filterRecipesButtonTapped()
            }
            R.id.nav_recipe_sorting -> {
                sortRecipesButtonTapped()
            }
        }
        return true
    }

    /**
     * Sums selections from both grids, counting 0 for a grid whose adapter was never built. For
     * example, 1 favourite plus 2 others gives 3, and addRecipesMenu is formatted with 3. A total
     * of 1 uses the singular string. A total of 0 shows noRecipesMenu and disables the button.
     */
    private fun setupSaveButton() {
        val selectedFavoriteCount = if (isFavoriteRecipesAdapterInitialized) {
            favoriteRecipeAdapter.getSelectedRecipes().size
        } else {
            0
        }
        val selectedRecipeCount = if (isRecipesAdapterInitialized) {
            recipeAdapter.getSelectedRecipes().size
        } else {
            0
        }
        val selectedCount = selectedFavoriteCount + selectedRecipeCount
        if (selectedCount == 1) {
            binding.saveButton.text = getString(R.string.addRecipeMenu)
        } else if (selectedCount >= 2) {
            val format = getString(R.string.addRecipesMenu)
            binding.saveButton.text = String.format(format, selectedCount)
        } else {
            binding.saveButton.text = getString(R.string.noRecipesMenu)
        }
        binding.saveButton.isEnabled = (selectedCount > 0)
    }

    private fun filterRecipesButtonTapped() {
        filterOptionContractRegistration.launch(currentFilterOption)
    }

    private fun sortRecipesButtonTapped() {
        sortOptionContractRegistration.launch(currentSortOption)
    }

    /**
     * Sorting runs on the typed List<Recipe> before filtering, and the result is converted to
     * Array<Any> for the filters and adapters. Whitespace-only search text is not empty, so it
     * takes the search branch and is trimmed to "". Every call replaces both adapters and layout
     * managers.
     */
    fun filterAndSortRecipes(context: Context) {
        val recipes: Array<Any>?
        val favoriteRecipes: Array<Any>?
        if (binding.searchBox.text.isNullOrEmpty()) {
            recipes = getFilteredRecipes(getSortedRecipes(recipesViewModel.getNonFavoriteRecipes()).toTypedArray())
            favoriteRecipes = getFilteredRecipes(getSortedRecipes(recipesViewModel.getFavoriteRecipes()).toTypedArray())
        } else {
            recipes = getFilteredRecipes(getSortedRecipes(recipesViewModel.getNonFavoriteRecipesMatchingSearchText(context, binding.searchBox.text.toString().trim())).toTypedArray())
            favoriteRecipes = getFilteredRecipes(getSortedRecipes(recipesViewModel.getFavoriteRecipesMatchingSearchText(context, binding.searchBox.text.toString().trim())).toTypedArray())
        }
        // Three columns only on a tablet in landscape; two otherwise.
        val numberOfColumns = if(ViewUtils.isTablet(context) && ViewUtils.isLandscape(context)) 3 else 2
        // Only sets isSelected to true; it never clears a selection. Elements that are not Recipe
        // are skipped by the safe cast.
        if (!recipesPreSelected.isNullOrEmpty()) {
            favoriteRecipes?.forEach {
                val recipe = it as? Recipe
                if (recipe != null && recipesPreSelected?.contains(recipe.uniqueRecipeId()) == true) {
                    recipe.isSelected = true
                }
            }
            recipes?.forEach {
                val recipe = it as? Recipe
                if (recipe != null && recipesPreSelected?.contains(recipe.uniqueRecipeId()) == true) {
                    recipe.isSelected = true
                }
            }
        }
        // An empty result hides the grid together with its header. A null result leaves visibility
        // and the previous adapter as they were.
        if (favoriteRecipes != null) {
            if (favoriteRecipes.isEmpty()) {
                binding.favoriteRecipesTextView.visibility = View.GONE
                binding.favoriteRecipesRecyclerView.visibility = View.GONE
            } else {
                binding.favoriteRecipesTextView.visibility = View.VISIBLE
                binding.favoriteRecipesRecyclerView.visibility = View.VISIBLE
                // The callback reads the favoriteRecipeAdapter field when it fires, so it sees the
                // adapter current at that time. It prunes the preselection first, so a later
                // rebuild cannot tick an unticked recipe again, then refreshes the save button
                // count.
                favoriteRecipeAdapter = MenuRecipeSelectionAdapter(context, favoriteRecipes, object : RecipeSelectionModifier {
                    override fun onRecipeSelectionModified() {
                        dropUntickedPreSelection(favoriteRecipes, favoriteRecipeAdapter.getSelectedRecipes())
                        setupSaveButton()
                    }
                }
                )
                isFavoriteRecipesAdapterInitialized = true
                binding.favoriteRecipesRecyclerView.adapter = favoriteRecipeAdapter
                binding.favoriteRecipesRecyclerView.setHasFixedSize(true)
                binding.favoriteRecipesRecyclerView.setItemViewCacheSize(20)
                // The grid reports that it cannot scroll vertically, so it never scrolls on its
                // own.
                favoriteGridLayoutManager = object : GridLayoutManager(context, numberOfColumns) {
                    override fun canScrollVertically(): Boolean { return false }
                }
                favoriteGridLayoutManager.isItemPrefetchEnabled = true
                binding.favoriteRecipesRecyclerView.layoutManager = favoriteGridLayoutManager
                favoriteRecipeAdapter.notifyDataSetChanged()
            }
        }
        if (recipes != null) {
            if (recipes.isEmpty()) {
                binding.recipesTextView.visibility = View.GONE
                binding.recipesRecyclerView.visibility = View.GONE
            } else {
                binding.recipesTextView.visibility = View.VISIBLE
                binding.recipesRecyclerView.visibility = View.VISIBLE
                // Mirrors the favourite setup above for non-favourite recipes, with its own
                // adapter, flag and layout manager.
                recipeAdapter = MenuRecipeSelectionAdapter(context, recipes, object : RecipeSelectionModifier {
                    override fun onRecipeSelectionModified() {
                        dropUntickedPreSelection(recipes, recipeAdapter.getSelectedRecipes())
                        setupSaveButton()
                    }
                }
                )
                isRecipesAdapterInitialized = true
                binding.recipesRecyclerView.adapter = recipeAdapter
                binding.recipesRecyclerView.setHasFixedSize(true)
                binding.recipesRecyclerView.setItemViewCacheSize(20)
                gridLayoutManager = object : GridLayoutManager(context, numberOfColumns) {
                    override fun canScrollVertically(): Boolean { return false }
                }
                gridLayoutManager.isItemPrefetchEnabled = true
                binding.recipesRecyclerView.layoutManager = gridLayoutManager
                recipeAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A preselected recipe of [shown] that its adapter no longer counts as selected was unticked
     * by the user, so a later rebuild does not preselect it again.
     */
    private fun dropUntickedPreSelection(shown: Array<Any>, selected: List<String>) {
        // Only ids shown in this grid are considered, so preselected ids belonging to the other
        // grid survive. Example: shown [a, b, c] with selected [a] gives unticked [b, c]; a
        // preselection of [b, d] then becomes [d].
        val unticked = shown.mapNotNull { (it as? Recipe)?.uniqueRecipeId() }.filter { it !in selected }
        recipesPreSelected = recipesPreSelected?.filterNot { it in unticked }?.toTypedArray()
    }

    /**
     * Each active criterion narrows the array in turn, and criteria left at None or empty are
     * skipped. Null input returns null. Every element is cast to Recipe, so the array must hold
     * only recipes once any criterion is active.
     */
    private fun getFilteredRecipes(recipes: Array<Any>?): Array<Any>? {
        var recipeArray = recipes
        if (recipeArray != null) {
            if (currentFilterOption.ingredientName.isNotEmpty()) {
                recipeArray = recipeArray.filter {
                    RecipeUtils.recipeContainsIngredient(it as Recipe, currentFilterOption.ingredientName)
                }.toTypedArray()
            }
            if (currentFilterOption.type != RecipeFilteringType.None) {
                recipeArray = recipeArray.filter {
                    RecipeUtils.recipeMatchesDuration(it as Recipe, currentFilterOption)
                }.toTypedArray()
            }
            if (currentFilterOption.ingredientAvailability != RecipeFilteringIngredientAvailability.None) {
                recipeArray = recipeArray.filter {
                    RecipeUtils.recipeHasIngredientsAvailable(it as Recipe, currentFilterOption, groceryItemViewModel)
                }.toTypedArray()
            }
            if (currentFilterOption.minimumRating != RecipeFilteringMinimumRating.None) {
                recipeArray = recipeArray.filter {
                    RecipeUtils.recipeMatchesRating(it as Recipe, currentFilterOption)
                }.toTypedArray()
            }
            if (currentFilterOption.allergyExclusions.isNotEmpty()) {
                recipeArray = recipeArray.filter {
                    RecipeUtils.recipeExcludesAllergens(it as Recipe, currentFilterOption)
                }.toTypedArray()
            }
        }
        return recipeArray
    }

    /**
     * sortedWith returns a new list and leaves the view model's list untouched. Name sorts use the
     * French or English name to match the app language, with accents stripped and case ignored.
     */
    private fun getSortedRecipes(recipesToSort: List<Recipe>): List<Recipe> {
        return when (currentSortOption) {
            SortOption.AZ -> {
                recipesToSort.sortedWith { item1, item2 ->
                    val name1 = if ((LanguageUtils.isAppFrench())) {
                        item1.nameFrench
                    } else {
                        item1.nameEnglish
                    }
                    val name2 = if ((LanguageUtils.isAppFrench())) {
                        item2.nameFrench
                    } else {
                        item2.nameEnglish
                    }
                    name1.unaccent().compareTo(name2.unaccent(), true)
                }
            }
            SortOption.ZA -> {
                recipesToSort.sortedWith { item1, item2 ->
                    val name1 = if ((LanguageUtils.isAppFrench())) {
                        item1.nameFrench
                    } else {
                        item1.nameEnglish
                    }
                    val name2 = if ((LanguageUtils.isAppFrench())) {
                        item2.nameFrench
                    } else {
                        item2.nameEnglish
                    }
                    name2.unaccent().compareTo(name1.unaccent(), true)
                }
            }
            // Time sorts are ascending. For TOTAL_TIME, preparation 10 plus cooking 20 (30) comes
            // before 15 plus 20 (35); equal totals compare as 0.
            SortOption.PREPERATION_TIME -> {
                recipesToSort.sortedWith { item1, item2 ->
                    if (item1.preparationTime > item2.preparationTime) 1 else if (item1.preparationTime == item2.preparationTime) 0 else -1
                }
            }
            SortOption.COOKING_TIME -> {
                recipesToSort.sortedWith { item1, item2 ->
                    if (item1.cookingTime > item2.cookingTime) 1 else if (item1.cookingTime == item2.cookingTime) 0 else -1
                }
            }
            SortOption.TOTAL_TIME -> {
                recipesToSort.sortedWith { item1, item2 ->
                    if (item1.preparationTime + item1.cookingTime > item2.preparationTime + item2.cookingTime) 1 else if (item1.preparationTime + item1.cookingTime == item2.preparationTime + item2.cookingTime) 0 else -1
                }
            }
            SortOption.RATING -> {
                // Highest rating first
                recipesToSort.sortedWith { item1, item2 ->
                    if ((item1.rating < item2.rating)) 1 else if ((item1.rating == item2.rating)) 0 else -1
                }
            }
        }
    }

    /**
     * Favourite ids come first, then non-favourite ids. A grid that never got an adapter
     * contributes an empty list.
     */
    private fun saveSelectedRecipes() {
        val returnIntent = Intent()
        val favoriteRecipes = if (isFavoriteRecipesAdapterInitialized) {
            favoriteRecipeAdapter.getSelectedRecipes()
        } else {
            ArrayList()
        }
        val nonFavoriteRecipes = if (isRecipesAdapterInitialized) {
            recipeAdapter.getSelectedRecipes()
        } else {
            ArrayList()
        }
        val allRecipes: ArrayList<String> = ArrayList()
        allRecipes.addAll(favoriteRecipes)
        allRecipes.addAll(nonFavoriteRecipes)
        returnIntent.putExtra("recipeChoices", allRecipes)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Registered as a property initializer, so registration happens when the activity is
     * constructed, before it starts, as registerForActivityResult requires. The returned option
     * replaces the current one and both grids are rebuilt.
     */
    private val sortOptionContractRegistration = registerForActivityResult(RecipeSortContract()) { sortOption ->
        currentSortOption = sortOption!!
        filterAndSortRecipes(this)
    }

    /**
     * After the rebuild, invalidateOptionsMenu makes onCreateOptionsMenu run again so the funnel
     * icon reflects the new filter.
     */
    private val filterOptionContractRegistration = registerForActivityResult(RecipeFilterContract()) { filterOption ->
        currentFilterOption = filterOption!!
        filterAndSortRecipes(this)
        invalidateOptionsMenu()
    }

}
