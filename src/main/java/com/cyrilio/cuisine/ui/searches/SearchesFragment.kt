/*
 * Runs a recipe search across several website search engines and shows the merged results grouped
 * by category in a list. Filter options are shared state: they are restored from user preferences
 * on resume, edited through an activity-result contract that also saves them, and read by both the
 * menu icon logic and each search. A search fans the query out to the selected engines, and their
 * callbacks merge into recipeSearchResults and rebuild the adapter. A generation counter drops
 * callbacks from earlier searches, and searchCount decides when to hide the progress indicator.
 */
package com.cyrilio.cuisine.ui.searches

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.FragmentSearchesBinding
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchManager
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager

class SearchesFragment : Fragment(), MenuProvider {

    private var _binding: FragmentSearchesBinding? = null
    private lateinit var searchResultsAdapter: SearchResultsAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Filters applied to every search; the website list holds engine header texts, and an empty
     * list means every engine is searched.
     */
    private var searchFilterOptions = SearchFilterOption()
    /**
     * One entry per result category, matched by headerText; cleared at the start of each
     * searchForRecipe call.
     */
    private var recipeSearchResults: MutableList<RecipeSearchResults> = mutableListOf()
    /**
     * Number of engine callbacks counted in the running search; reset to zero when a search starts
     * and when the progress indicator is hidden.
     */
    private var searchCount = 0
    /**
     * Each search that really starts takes the next value, and callbacks carrying an older value
     * are ignored.
     */
    private var searchGeneration = 0


    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * The returned options replace the current ones even when no context is available, but they
     * are only saved to preferences when one is, with the websites stored as a comma-joined
     * string.
     */
    private val recipeWebsitesFilterContractRegistration = registerForActivityResult(RecipeWebsiteFiltersContract()) { it ->
        searchFilterOptions = it
        context?.also { safeContext ->
            UserPreferencesManager.WebsiteSearches.setLastSearchedWebsites(
                it.recipeWebsites.joinToString(","),
                safeContext
            )
            UserPreferencesManager.WebsiteSearches.setSearchRating(it.minimumRating, safeContext)
            UserPreferencesManager.WebsiteSearches.setSearchTimeRange(it.duration, safeContext)
            UserPreferencesManager.WebsiteSearches.setSearchTimeType(
                it.type,
                safeContext
            )
        }
        // Recreates the menu so onCreateMenu picks the funnel icon that matches the new filters.
        activity?.invalidateOptionsMenu()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentSearchesBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Starts with every engine selected; onResume may narrow this from the saved list.
        searchFilterOptions.recipeWebsites = ArrayList(RecipeSearchManager.getSearchEngines().map { engine -> engine.headerText })
        // Returns true for every editor action, so the action is consumed even when no search
        // starts.
        binding.searchBox.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE -> {
                    val eventParameters = bundleOf("searchText" to binding.searchBox.text.toString())
                    CuisineAnalytics.pushEvent("Suggestions", "Suggestions", "Suggestions Search", binding.searchBox.text.toString(), 0, eventParameters)
                    searchForRecipe()
                }
            }
            true
        }
        binding.emptyListTextView.visibility = View.VISIBLE
        binding.searchRecyclerView.visibility = View.GONE
        // Tied to the view lifecycle, so the menu is removed with the view and shown only while
        // resumed.
        activity?.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)

        return root
    }

    override fun onResume() {
        super.onResume()

        (activity as MainActivity?)?.hideFab()
        context?.also { safeContext ->
            val lastSearchedWebsitesText = UserPreferencesManager.WebsiteSearches.getLastSearchedWebsites(safeContext)
            // An empty saved string keeps the current website selection. Otherwise, with engines
            // A, B, C and a saved "C,A", the result is [A, C], following the engine order rather
            // than the saved order.
            if (lastSearchedWebsitesText.isNotEmpty()) {
                val lastSearchedWebsites = lastSearchedWebsitesText.split(",")
                val recipeWebsites = ArrayList(RecipeSearchManager.getSearchEngines().map { engine -> engine.headerText })
                searchFilterOptions.recipeWebsites = recipeWebsites.filter { lastSearchedWebsites.contains(it) } as ArrayList<String>
                activity?.invalidateOptionsMenu()
            }
            // Duration, type and rating are always reloaded from preferences, replacing whatever
            // the fields held.
            searchFilterOptions.duration = UserPreferencesManager.WebsiteSearches.getSearchTimeRange(safeContext)
            searchFilterOptions.type = UserPreferencesManager.WebsiteSearches.getSearchTimeType(safeContext)
            searchFilterOptions.minimumRating = UserPreferencesManager.WebsiteSearches.getSearchRating(safeContext)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Search callbacks can arrive after the view is gone, so they check _binding for null
        // before touching views.
        _binding = null
    }

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_menu, menu)

        val searchFilterButton: MenuItem = menu.findItem(R.id.nav_search_filter)

        // The plain funnel is shown only when no website filter is active (none or all engines
        // chosen) and neither type nor rating is filtered; e.g. 2 of 3 engines chosen gives the
        // checked funnel. Every branch tints the icon white.
        context?.also { safeContext ->
            if (searchFilterOptions.recipeWebsites.isEmpty() ||
                    searchFilterOptions.recipeWebsites.size >= RecipeSearchManager.getSearchEngines().size
            ) {
                if (searchFilterOptions.type != RecipeFilteringType.None || searchFilterOptions.minimumRating != RecipeFilteringMinimumRating.None) {
                    val icon = ContextCompat.getDrawable(
                        safeContext,
                        R.drawable.ic_funnel_checked
                    )
                    icon?.let {
                        DrawableCompat.setTint(
                            it,
                            ContextCompat.getColor(
                                safeContext,
                                android.R.color.white
                            )
                        )
                        searchFilterButton.icon = it
                    }
                }
                else {
                    val icon = ContextCompat.getDrawable(
                        safeContext,
                        R.drawable.ic_funnel
                    )
                    icon?.let {
                        DrawableCompat.setTint(
                            it,
                            ContextCompat.getColor(
                                safeContext,
                                android.R.color.white
                            )
                        )
                        searchFilterButton.icon = it
                    }
                }
            }
            else {
                val icon = ContextCompat.getDrawable(
                    safeContext,
                    R.drawable.ic_funnel_checked
                )
                icon?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(
                            safeContext,
                            android.R.color.white
                        )
                    )
                    searchFilterButton.icon = it
                }
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {

        // Returning false for other items lets the other menu providers handle them.
        when (menuItem.itemId) {
            R.id.nav_search_filter -> {
                navigateToFilter()
            }
            else -> return false
        }

        return true
    }

    private fun navigateToFilter() {
        // The chosen options come back in the registration callback above.
        recipeWebsitesFilterContractRegistration.launch(searchFilterOptions)
    }


    private fun searchForRecipe() {

        // Old results are dropped before the text is checked, even when the search then returns
        // early.
        recipeSearchResults.clear()
        val searchText = binding.searchBox.text

        if (searchText == null) return

        // Counted for any non-null text, including blank text that starts no search.
        UserManager.numberOfRecipeSearches++

        if (searchText.isBlank()) return

        // Only a search that really starts makes the callbacks of earlier searches stale.
        val generation = ++searchGeneration
        // With an empty website list every engine is kept.
        val selectedEngines = RecipeSearchManager.getSearchEngines()
            .filter { searchFilterOptions.recipeWebsites.isEmpty() || searchFilterOptions.recipeWebsites.contains(it.headerText) }

        searchCount = 0
        binding.searchProgressIndicator.visibility = View.VISIBLE

        for (searchEngine in selectedEngines) {
            val eventParameters = bundleOf("websiteSearched" to searchEngine.headerText)
            CuisineAnalytics.pushEvent("Suggestions", "Suggestions", "Suggestion Website Search", searchEngine.headerText, 0, eventParameters)

            // One engine may call back more than once, with isMore marking results that extend an
            // earlier batch.
            searchEngine.searchAllRecipes(searchText.toString(), searchFilterOptions) { recipes, headerText, isMore ->
                if (generation != searchGeneration) return@searchAllRecipes
                searchCount++
                // Set when results were merged into an existing category
                var isSearchComplete = false
                if (recipes.isNotEmpty()) {
                    // Categories match only on an exact headerText equality.
                    val searchResultForCategory = recipeSearchResults.firstOrNull { it.headerText.compareTo(headerText) == 0 }
                    if (_binding != null) {
                        binding.emptyListTextView.visibility = View.GONE
                        binding.searchRecyclerView.visibility = View.VISIBLE
                    }
                    if (searchResultForCategory != null) {
                        if (isMore) {
                            searchResultForCategory.recipes.addAll(recipes)
                        } else {
                            // A non-more batch replaces the category's recipes instead of
                            // appending.
                            searchResultForCategory.recipes = recipes.toMutableList()
                        }
                        isSearchComplete = true
                    } else {
                        // New categories are named after the engine's headerText, not the
                        // callback's.
                        recipeSearchResults.add(RecipeSearchResults(recipes as MutableList<ParsedRecipe>, searchEngine.headerText))

                    }
                    updateSearchResults()
                }

                // The indicator hides once the count reaches the number of selected engines, e.g.
                // the third callback for three engines, or as soon as a batch was merged into an
                // existing category.
                if (searchCount == selectedEngines.size || isSearchComplete) {
                    if (_binding != null) {
                        binding.searchProgressIndicator.visibility = View.INVISIBLE
                    }
                    searchCount = 0
                }
            }
        }
    }

    private fun updateSearchResults() {
        if (_binding == null) return
        context?.let {
            // The adapter and layout manager are rebuilt from a fresh array snapshot on every
            // update rather than notified of changes.
            searchResultsAdapter = SearchResultsAdapter(
                it,
                recipeSearchResults.toTypedArray(),
                binding.searchProgressIndicator
            )
            binding.searchRecyclerView.adapter = searchResultsAdapter
            linearLayoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
            binding.searchRecyclerView.layoutManager = linearLayoutManager
        }

    }
}
