/*
 * Shows recipes as two grids, favorites and non-favorites, under a horizontal strip of recipe
 * categories, and rebuilds both grids in filterAndSortRecipes. That method takes each list from
 * RecipesViewModel (narrowed by the search box text when it has any), sorts it by
 * currentSortOption, then drops recipes that fail currentFilterOption. A refresh comes from typing
 * in the search box, from results returned by the sort and filter screens, from any of three
 * broadcast actions, and from onResume. Both option fields are set in onCreateView before the
 * first refresh and the menu is added, because the refresh and the menu icon read them. The
 * broadcast receiver is registered on the activity in onCreateView and unregistered in
 * onDestroyView.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.FreeRecipesDataManager
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.databinding.FragmentRecipesBinding
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.utils.CuisineAppState
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.ViewUtils
import com.cyrilio.cuisine.utils.unaccent

class RecipesFragment : Fragment(), MenuProvider {
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created lazily on first use; it
     * supplies every recipe list shown here.
     */
    private val recipesViewModel: RecipesViewModel by lazy {
        ViewModelProvider(this)[RecipesViewModel::class.java]
    }
    /**
     * Read only by the ingredient-availability filter in getFilteredRecipes.
     */
    private val groceryItemViewModel: GroceryItemViewModel by lazy {
        ViewModelProvider(this)[GroceryItemViewModel::class.java]
    }
    /**
     * Holds the view binding from onCreateView until onDestroyView sets it back to null; reach it
     * through the binding getter below.
     */
    private var _binding: FragmentRecipesBinding? = null
    private lateinit var categoryAdapter: RecipeCategoryAdapter

    /**
     * These grid managers and adapters are replaced on every refresh that has recipes, so each
     * holds only the most recent instance.
     */
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var recipeAdapter: RecipeAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var favoriteGridLayoutManager: GridLayoutManager
    private lateinit var favoriteRecipeAdapter: RecipeAdapter

    /**
     * Set in onCreateView from a saved preference index; any refresh or sort before that throws
     * because the property is lateinit.
     */
    private lateinit var currentSortOption: SortOption
    /**
     * registerForActivityResult has to run while the fragment is being created, so it sits in a
     * property initializer. Launching passes the current option, and the callback stores the
     * option that comes back and refreshes if the fragment still has a context.
     */
    private val sortOptionContractRegistration: ActivityResultLauncher<SortOption> =
        registerForActivityResult(
            RecipeSortContract(),
        ) {
            currentSortOption = it
            context?.let { context -> filterAndSortRecipes(context) }
        }

    private lateinit var currentFilterOption: FilterOption
    private val filterOptionContractRegistration: ActivityResultLauncher<FilterOption> =
        registerForActivityResult(
            RecipeFilterContract(),
        ) {
            // Same flow as the sort launcher, but the funnel icon depends on the filter, so the
            // menu is also rebuilt.
            currentFilterOption = it
            context?.let { context -> filterAndSortRecipes(context) }
            // This makes onCreateMenu run again, so it can swap in the checked or plain funnel
            // icon.
            activity?.invalidateOptionsMenu()
        }

    /**
     * One receiver handles all three registered actions, and any of them triggers a refresh. Only
     * the Recipes action first clears recipesDatabasePurgedAtLaunch. That must happen before
     * filterAndSortRecipes, which returns early while the flag is set.
     */
    private val broadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                when (intent.action) {
                    "com.cyrilio.cuisine.Recipes" -> {
                        CuisineAppState.recipesDatabasePurgedAtLaunch = false
                    }
                }
                filterAndSortRecipes(context)
            }
        }

    /** This property is only valid between onCreateView and
     * onDestroyView. */
    private val binding get() = _binding!!

    /**
     * Registers broadcasts, starts data fetches, wires the search box, restores options, builds
     * the category strip and adds the menu, in that order.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRecipesBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // The same receiver object goes under all three filters, so the single unregisterReceiver
        // call in onDestroyView removes all of them.
        val freeRecipeFavoriteFilter = IntentFilter("com.cyrilio.cuisine.FreeRecipeFavorites")
        val freeRecipeVotesFilter = IntentFilter("com.cyrilio.cuisine.FreeRecipeVotes")
        val recipesListFilter = IntentFilter("com.cyrilio.cuisine.Recipes")
        // The overload that takes RECEIVER_NOT_EXPORTED exists only from API 33, where it keeps
        // other apps' broadcasts out; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(
                broadcastReceiver,
                freeRecipeFavoriteFilter,
                Context.RECEIVER_NOT_EXPORTED,
            )
            activity?.registerReceiver(
                broadcastReceiver,
                freeRecipeVotesFilter,
                Context.RECEIVER_NOT_EXPORTED,
            )
            activity?.registerReceiver(
                broadcastReceiver,
                recipesListFilter,
                Context.RECEIVER_NOT_EXPORTED,
            )
        } else {
            activity?.registerReceiver(broadcastReceiver, freeRecipeFavoriteFilter)
            activity?.registerReceiver(broadcastReceiver, freeRecipeVotesFilter)
            activity?.registerReceiver(broadcastReceiver, recipesListFilter)
        }

        // Both fetches start again each time the view is created, and only when the fragment has a
        // context.
        context?.let { context ->
            FreeRecipesDataManager.fetchFreeRecipeVotes(context)
            FreeRecipesDataManager.fetchFreeFavoriteRecipes(context)
        }

        binding.searchBox.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                // Runs on every keystroke. It logs the full current text as an analytics event and
                // then refreshes both grids.
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    val bundle = Bundle()
                    bundle.putString("searchText", binding.searchBox.text.toString())
                    CuisineAnalytics.pushEvent(
                        "Recipes",
                        "Recipes",
                        "Recipes Search",
                        binding.searchBox.text.toString(),
                        0,
                        bundle,
                    )
                    context?.let { filterAndSortRecipes(it) }
                }
            },
        )

        // currentFilterOption is reset to a default FilterOption each time the view is created,
        // while the sort choice is restored from preferences. An index outside SortOption.values()
        // throws. Both must be set before filterAndSortRecipes below reads them.
        context?.let {
            currentFilterOption = FilterOption()
            currentSortOption =
                SortOption.values()[UserPreferencesManager.Recipes.getSortAlgorithm(it)]
            filterAndSortRecipes(it)
            categoryAdapter =
                RecipeCategoryAdapter(
                    it,
                    RecipeCategory.allDisplayValues().toTypedArray(),
                )
            binding.recipeCategoriesRecyclerView.adapter = categoryAdapter
            linearLayoutManager = LinearLayoutManager(it, LinearLayoutManager.HORIZONTAL, false)
            binding.recipeCategoriesRecyclerView.layoutManager = linearLayoutManager
        }

        // Tied to viewLifecycleOwner and shown only while RESUMED, so the menu goes away with the
        // view; it is added after the options exist because onCreateMenu reads the filter.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        return root
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity?)?.showFab()
        context?.let { context -> filterAndSortRecipes(context) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this point the binding getter throws, so nothing may touch binding until the next
        // onCreateView.
        _binding = null

        // Unregisters on the activity, the same object the receiver was registered on.
        activity?.unregisterReceiver(broadcastReceiver)
    }

    override fun onCreateMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        // The icon is picked by whether RecipeUtils says the current filter needs a badge:
        // ic_funnel_checked if it does, ic_funnel if not. Either icon is tinted white.
        inflater.inflate(R.menu.recipe_menu, menu)

        val filterRecipesMenuItem = menu.findItem(R.id.nav_recipe_filter)
        context?.let { context ->
            if (RecipeUtils.needsRecipeFilterBadgeNumber(currentFilterOption)) {
                val icon = ContextCompat.getDrawable(context, R.drawable.ic_funnel_checked)

                icon?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(context, android.R.color.white),
                    )
                    filterRecipesMenuItem.icon = it
                }
            } else {
                val icon = ContextCompat.getDrawable(context, R.drawable.ic_funnel)

                icon?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(context, android.R.color.white),
                    )
                    filterRecipesMenuItem.icon = it
                }
            }
        }
    }

    /**
     * Returns true only for the sort and filter items, so other menu items fall through to other
     * handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.nav_recipe_sorting -> {
                sortRecipesButtonTapped()
            }

            R.id.nav_recipe_filter -> {
                filterRecipesButtonTapped()
            }

            else -> return false
        }
        return true
    }

    private fun filterRecipesButtonTapped() {
        filterOptionContractRegistration.launch(currentFilterOption)
    }

    private fun sortRecipesButtonTapped() {
        sortOptionContractRegistration.launch(currentSortOption)
    }

    /**
     * Does nothing while recipesDatabasePurgedAtLaunch is set. Only the
     * "com.cyrilio.cuisine.Recipes" broadcast clears that flag.
     */
    fun filterAndSortRecipes(context: Context) {
        // While the flag is set, the grids keep whatever they last showed, even if the search or
        // options change.
        if (CuisineAppState.recipesDatabasePurgedAtLaunch) {
            return
        }

        // Both lists go through the same steps: fetch from the view model, sort by
        // currentSortOption, convert to an array, then apply getFilteredRecipes. Empty search text
        // takes the plain fetch; otherwise the text is trimmed and passed to the search fetch.
        val nonFavoriteRecipes: Array<Recipe>?
        val favoriteRecipes: Array<Recipe>?
        if (binding.searchBox.text.isNullOrEmpty()) {
            nonFavoriteRecipes =
                getFilteredRecipes(getSortedRecipes(recipesViewModel.getNonFavoriteRecipes()).toTypedArray())
            favoriteRecipes =
                getFilteredRecipes(getSortedRecipes(recipesViewModel.getFavoriteRecipes()).toTypedArray())
        } else {
            nonFavoriteRecipes =
                getFilteredRecipes(
                    getSortedRecipes(
                        recipesViewModel.getNonFavoriteRecipesMatchingSearchText(
                            context,
                            binding.searchBox.text.toString().trim(),
                        ),
                    ).toTypedArray(),
                )
            favoriteRecipes =
                getFilteredRecipes(
                    getSortedRecipes(
                        recipesViewModel.getFavoriteRecipesMatchingSearchText(
                            context,
                            binding.searchBox.text.toString().trim(),
                        ),
                    ).toTypedArray(),
                )
        }

        // Only wider screens should ever have more than two recipes per row
        val spanCount =
            if (ViewUtils.isTablet(context) && ViewUtils.isLandscape(context)) 3 else 2

        // Favorite recipes
        if (favoriteRecipes != null) {
            // An empty list hides that section's heading and grid. A null list leaves both as they
            // were.
            if (favoriteRecipes.count() == 0) {
                binding.favoriteRecipesTextView.visibility = View.GONE
                binding.favoriteRecipesRecyclerView.visibility = View.GONE
            } else {
                binding.favoriteRecipesTextView.visibility = View.VISIBLE
                binding.favoriteRecipesRecyclerView.visibility = View.VISIBLE

                // A new adapter and a new layout manager are built on every refresh instead of
                // updating the existing ones.
                favoriteRecipeAdapter =
                    RecipeAdapter(context, favoriteRecipes)
                binding.favoriteRecipesRecyclerView.adapter = favoriteRecipeAdapter
                binding.favoriteRecipesRecyclerView.setHasFixedSize(true)
                binding.favoriteRecipesRecyclerView.setItemViewCacheSize(20)
                favoriteGridLayoutManager =
                    object : GridLayoutManager(context, spanCount) {
                        // Vertical scrolling is turned off, so this grid never scrolls by itself.
                        override fun canScrollVertically() = false
                    }.apply {
                        isItemPrefetchEnabled = true
                    }
                binding.favoriteRecipesRecyclerView.layoutManager = favoriteGridLayoutManager

                favoriteRecipeAdapter.notifyDataSetChanged()
            }
        }

        // Non-favorite recipes
        if (nonFavoriteRecipes != null) {
            if (nonFavoriteRecipes.count() == 0) {
                binding.recipesTextView.visibility = View.GONE
                binding.recipesRecyclerView.visibility = View.GONE
            } else {
                binding.recipesTextView.visibility = View.VISIBLE
                binding.recipesRecyclerView.visibility = View.VISIBLE

                recipeAdapter =
                    RecipeAdapter(context, nonFavoriteRecipes)
                binding.recipesRecyclerView.adapter = recipeAdapter
                binding.recipesRecyclerView.setHasFixedSize(true)
                binding.recipesRecyclerView.setItemViewCacheSize(20)
                // Same setup as the favorites grid, with a span of 3 on a tablet in landscape and
                // 2 otherwise, for example 2 on a phone in either orientation.
                gridLayoutManager =
                    object : GridLayoutManager(context, spanCount) {
                        override fun canScrollVertically() = false
                    }.apply {
                        isItemPrefetchEnabled = true
                    }
                binding.recipesRecyclerView.layoutManager = gridLayoutManager

                recipeAdapter.notifyDataSetChanged()
            }
        }

        // A null list counts as 0. For example, 0 favorites and 0 others give 0, which shows the
        // empty-list message.
        val totalRecipeCount = (nonFavoriteRecipes?.count() ?: 0) + (favoriteRecipes?.count() ?: 0)
        if (totalRecipeCount != 0) {
            binding.emptyRecipeListTextView.visibility = View.GONE
        } else {
            binding.emptyRecipeListTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Each active criterion narrows the previous result, so a recipe is kept only if it passes
     * every active test. With no active criteria the input array comes back as it was, and a null
     * input returns null.
     */
    private fun getFilteredRecipes(recipes: Array<Recipe>?): Array<Recipe>? {
        var filteredRecipes = recipes

        if (filteredRecipes != null) {
            if (currentFilterOption.ingredientName.isNotEmpty()) {
                filteredRecipes =
                    filteredRecipes
                        .filter {
                            RecipeUtils.recipeContainsIngredient(it, currentFilterOption.ingredientName)
                        }.toTypedArray()
            }
            // The duration test receives the whole filter option, so RecipeUtils decides which
            // time bounds to apply.
            if (currentFilterOption.type != RecipeFilteringType.None) {
                filteredRecipes =
                    filteredRecipes
                        .filter {
                            RecipeUtils.recipeMatchesDuration(it, currentFilterOption)
                        }.toTypedArray()
            }
            // The availability check also receives the grocery view model, so the result depends
            // on the current grocery items.
            if (currentFilterOption.ingredientAvailability != RecipeFilteringIngredientAvailability.None) {
                filteredRecipes =
                    filteredRecipes
                        .filter {
                            RecipeUtils.recipeHasIngredientsAvailable(
                                it,
                                currentFilterOption,
                                groceryItemViewModel,
                            )
                        }.toTypedArray()
            }
            if (currentFilterOption.minimumRating != RecipeFilteringMinimumRating.None) {
                filteredRecipes =
                    filteredRecipes
                        .filter {
                            RecipeUtils.recipeMatchesRating(it, currentFilterOption)
                        }.toTypedArray()
            }
            if (currentFilterOption.allergyExclusions.isNotEmpty()) {
                filteredRecipes =
                    filteredRecipes
                        .filter {
                            RecipeUtils.recipeExcludesAllergens(it, currentFilterOption)
                        }.toTypedArray()
            }
        }
        return filteredRecipes
    }

    /**
     * sortedWith returns a new list and keeps equal elements in their incoming order, so ties stay
     * as the view model returned them.
     */
    private fun getSortedRecipes(recipesToSort: List<Recipe>): List<Recipe> {
        var sortedRecipes = recipesToSort
        when (currentSortOption) {
            // Names are taken per comparison in French or English based on the app language,
            // passed through unaccent, and compared ignoring case. ZA swaps the operands instead
            // of reversing the list.
            SortOption.AZ, SortOption.ZA -> {
                sortedRecipes =
                    sortedRecipes
                        .sortedWith { a, b ->
                            val aString =
                                if (LanguageUtils.isAppFrench()) {
                                    a.nameFrench
                                } else {
                                    a.nameEnglish
                                }
                            val bString =
                                if (LanguageUtils.isAppFrench()) {
                                    b.nameFrench
                                } else {
                                    b.nameEnglish
                                }

                            if (currentSortOption == SortOption.AZ) {
                                aString.unaccent().compareTo(bString.unaccent(), true)
                            } else {
                                bString.unaccent().compareTo(aString.unaccent(), true)
                            }
                        }
            }
            // Ascending by preparation time. For example, 10 comes before 25.
            SortOption.PREPERATION_TIME -> {
                sortedRecipes =
                    sortedRecipes
                        .sortedWith { a, b ->
                            when {
                                a.preparationTime > b.preparationTime -> 1
                                a.preparationTime == b.preparationTime -> 0
                                else -> -1
                            }
                        }
            }
            SortOption.COOKING_TIME -> {
                sortedRecipes =
                    sortedRecipes
                        .sortedWith { a, b ->
                            when {
                                a.cookingTime > b.cookingTime -> 1
                                a.cookingTime == b.cookingTime -> 0
                                else -> -1
                            }
                        }
            }
            // Ascending by preparation plus cooking time. For example, 10+20=30 sorts before
            // 15+25=40.
            SortOption.TOTAL_TIME -> {
                sortedRecipes =
                    sortedRecipes
                        .sortedWith { a, b ->
                            val aTotalTime = a.preparationTime + a.cookingTime
                            val bTotalTime = b.preparationTime + b.cookingTime

                            when {
                                aTotalTime > bTotalTime -> 1
                                aTotalTime == bTotalTime -> 0
                                else -> -1
                            }
                        }
            }
            // Returning 1 when a has the lower rating puts higher ratings first. For example, 5
            // sorts before 3.
            SortOption.RATING -> {
                sortedRecipes =
                    sortedRecipes
                        .sortedWith { a, b ->
                            when {
                                a.rating < b.rating -> 1
                                a.rating == b.rating -> 0
                                else -> -1
                            }
                        }
            }
        }
        return sortedRecipes
    }
}
