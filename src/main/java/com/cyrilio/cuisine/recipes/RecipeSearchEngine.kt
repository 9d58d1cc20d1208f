package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType
import com.cyrilio.cuisine.ui.searches.SearchFilterOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Subclasses fetch and parse pages for one site, and this class keeps the paging state and applies
 * the filters.
 */
abstract class RecipeSearchEngine() {
    abstract var baseUrl: String
    abstract var headerText: String
    var isSelected: Boolean = false
    abstract var appendRecipes: Boolean
    private var currentPage: Int = 0
    private var currentSearchTerm: String = ""
    private var searchFilterOptions: SearchFilterOption = SearchFilterOption()
    private var currentCompletionHandler: ((List<ParsedRecipe>, String, Boolean) -> Unit)? = null
    /**
     * Pages start at 1. The handler receives one unfiltered page and whether another page exists.
     */
    abstract fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    )

    fun searchAllRecipes(
        searchText: String,
        searchFilterOptions: SearchFilterOption,
        completionHandler: (List<ParsedRecipe>, String, Boolean) -> Unit
    ) {
        // Resets paging so that searchNextRecipes continues from page 2 of this new search.
        currentPage = 1
        currentSearchTerm = searchText
        currentCompletionHandler = completionHandler
        // Kept so later pages are filtered the same way as the first.
        this.searchFilterOptions = searchFilterOptions

        searchRecipes(searchText, 1) { recipes: List<ParsedRecipe>, hasNextPage: Boolean ->
            val timeFilteredRecipes: List<ParsedRecipe> = recipes.filter { recipe: ParsedRecipe ->
                // When searching, we only want to filter by 1 type (total time, preparation time or cooking time)
                // Otherwise if you choose a filter duration of 30 minutes and type "preparation time" you could get
                // a recipe with a 30 minute preparation time and 1 hour cooking time
                when (searchFilterOptions.type) {
                    RecipeFilteringType.CookingTime -> recipeMatchesCookingTime(recipe, searchFilterOptions)
                    RecipeFilteringType.PreparationTime -> recipeMatchesPreparationTime(recipe, searchFilterOptions)
                    RecipeFilteringType.TotalTime -> recipeMatchesTotalTime(recipe, searchFilterOptions)
                    else -> true
                }
            }
            val ratingFilteredRecipes: List<ParsedRecipe> = timeFilteredRecipes.filter { recipe: ParsedRecipe ->
                // If we don't have a rating (0.0f) then we still want to show it
                // Some websites (such as allrecipes.com) don't always show ratings
                when (searchFilterOptions.minimumRating) {
                    // A rating of 0.0f means unrated and always passes. FiveStars needs exactly
                    // 5.0f, so a 4.8 is dropped.
                    RecipeFilteringMinimumRating.FiveStars -> recipe.rating == 0.0f || recipe.rating == 5.0f
                    RecipeFilteringMinimumRating.FourStarsPlus -> recipe.rating == 0.0f || recipe.rating >= 4.0f
                    RecipeFilteringMinimumRating.ThreeStarsPlus -> recipe.rating == 0.0f || recipe.rating >= 3.0f
                    else -> true
                }
            }

            completionHandler(ratingFilteredRecipes, headerText, hasNextPage)
        }
    }

    fun searchNextRecipes() {
        currentPage++

        searchRecipes(currentSearchTerm, currentPage) { recipes: List<ParsedRecipe>, hasNextPage: Boolean ->
            val timeFilteredRecipes: List<ParsedRecipe> = recipes.filter { recipe: ParsedRecipe ->
                // When searching, we only want to filter by 1 type (total time, preparation time or cooking time)
                // Otherwise if you choose a filter duration of 30 minutes and type "preparation time" you could get
                // a recipe with a 30 minute preparation time and 1 hour cooking time
                when (searchFilterOptions.type) {
                    RecipeFilteringType.CookingTime -> recipeMatchesCookingTime(recipe, searchFilterOptions)
                    RecipeFilteringType.PreparationTime -> recipeMatchesPreparationTime(recipe, searchFilterOptions)
                    RecipeFilteringType.TotalTime -> recipeMatchesTotalTime(recipe, searchFilterOptions)
                    else -> true
                }
            }
            val ratingFilteredRecipes: List<ParsedRecipe> = timeFilteredRecipes.filter { recipe: ParsedRecipe ->
                when (searchFilterOptions.minimumRating) {
                    RecipeFilteringMinimumRating.FiveStars -> recipe.rating == 0.0f || recipe.rating == 5.0f
                    RecipeFilteringMinimumRating.FourStarsPlus -> recipe.rating == 0.0f || recipe.rating >= 4.0f
                    RecipeFilteringMinimumRating.ThreeStarsPlus -> recipe.rating == 0.0f || recipe.rating >= 3.0f
                    else -> true
                }
            }

            // Results reach the caller only after searchAllRecipes has stored a handler. Later
            // pages reuse the stored term and filters.
            currentCompletionHandler?.invoke(ratingFilteredRecipes, headerText, hasNextPage)
        }
    }

    internal fun recipeMatchesCookingTime(recipe: ParsedRecipe, searchFilterOptions: SearchFilterOption): Boolean {
        return timeMatchesDuration(recipe.cookingTime, searchFilterOptions)
    }

    internal fun recipeMatchesPreparationTime(recipe: ParsedRecipe, searchFilterOptions: SearchFilterOption): Boolean {
        return timeMatchesDuration(recipe.preparationTime, searchFilterOptions)
    }

    internal fun recipeMatchesTotalTime(recipe: ParsedRecipe, searchFilterOptions: SearchFilterOption): Boolean {
        // A missing part counts as zero here, e.g. prep 1200 + cook 0 = 1200, which gives
        // LessThan30mins.
        return timeMatchesDuration(recipe.cookingTime + recipe.preparationTime, searchFilterOptions)
    }

    /**
     * Times are in seconds: 1800 is 30 minutes and 3600 is 60. Both bounds belong to
     * Between30to60mins, so exactly 3600 never counts as MoreThan60mins.
     */
    private fun timeMatchesDuration(time: Int, searchFilterOptions: SearchFilterOption): Boolean {
        // If we don't have a duration then we still want to show this recipe
        // Some websites (such as allrecipes.com) don't always show times
        if (time <= 0) {
            return true
        }

        // This when has no else, so any new duration value needs its own branch here.
        return when (searchFilterOptions.duration) {
            RecipeFilteringDuration.LessThan30mins -> time < 1800
            RecipeFilteringDuration.Between30to60mins -> time in 1800..3600
            RecipeFilteringDuration.MoreThan60mins -> time > 3600
        }
    }

    /**
     * Jsoup's get() blocks on the network, so it runs on the IO dispatcher; a failed or
     * non-success request throws rather than returning null.
     */
    suspend fun downloadHTMLDocument(url: String): Document = withContext(Dispatchers.IO) {
        return@withContext Jsoup.connect(url).get()
    }

    suspend fun parseHTMLDocument(htmlDocument: String): Document = withContext(Dispatchers.IO) {
        return@withContext Jsoup.parse(htmlDocument)
    }
}
