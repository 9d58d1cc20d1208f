/*
 * Searches the Betty Crocker site for recipes and turns each result into a ParsedRecipe, handing
 * the list to a caller-supplied callback. A coroutine started on the main dispatcher sends the
 * request on the IO dispatcher, then switches back to main to map the results and invoke the
 * callback. The callback gets a list on success, and an empty list when the response fails, has no
 * body or throws. Image, rating and time fields are taken from the result's nested property lists.
 */
package com.cyrilio.cuisine.recipes.bettycrocker

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.bettycrocker.BettyCrockerApiClient
import com.cyrilio.cuisine.services.bettycrocker.BettyCrockerQueryData
import com.cyrilio.cuisine.services.bettycrocker.BettyCrockerRequestData
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The title, link, image, rating and timing fields are filled from each API result; the remaining
 * ParsedRecipe fields keep their defaults.
 */
class BettyCrockerRecipeSearchEngine : RecipeSearchEngine() {


    override var baseUrl = "https://www.bettycrocker.com"

    override var headerText = "Betty Crocker"

    /**
     * Every completionHandler call passes this value as haveMorePages, including the empty and
     * error cases.
     */
    override var appendRecipes = true


    /**
     * All searches share this scope, so mapping and callbacks run on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)


    override fun searchRecipes(
            searchText: String,
            currentPage: Int,
            completionHandler: (recipes: List<ParsedRecipe>, haveMorePages: Boolean) -> Unit)
    {

        uiScope.launch {


            val parsedRecipes = ArrayList<ParsedRecipe>()

            val data = BettyCrockerRequestData(currentPage, searchText)

            try {

                // The blocking network call runs on IO; the callback must not, so results are
                // mapped back on Main below.
                withContext(Dispatchers.IO) {
                    val response = BettyCrockerApiClient.apiService.getSearchItems(BettyCrockerQueryData(data))

                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main) {
                            // A missing d or results still reaches the callback, with an empty
                            // list.
                            response.body()?.d?.results?.let { results ->



                                    for (bcRecipe in results) {
                                        val recipe = ParsedRecipe()

                                        recipe.name = bcRecipe.title ?: ""
                                        recipe.importedUrl = baseUrl + bcRecipe.itemUrl

                                        // The standard image wins over the thumbnail, and the
                                        // stored URL is "https:" plus the given value. If neither
                                        // is non-empty, imageUrl is left unchanged.
                                        if (bcRecipe.standardImages?.standardImageUrl?.isNotEmpty() == true) {
                                            recipe.imageUrl = "https:" + bcRecipe.standardImages.standardImageUrl
                                        } else if (bcRecipe.standardImages?.thumbnailImageUrl?.isNotEmpty() == true) {
                                            recipe.imageUrl = "https:" + bcRecipe.standardImages.thumbnailImageUrl
                                        }

                                        for (prop in bcRecipe.infoProperties) {
                                            if (prop.template == "RatingPropertyView") {
                                                // averageRating is scaled by 5, so 0.8 becomes 4.0.
                                                // If several rating properties appear, the last one
                                                // wins.
                                                recipe.rating = 5.0f * prop.averageRating
                                                recipe.numRatings = prop.ratingCount
                                            }
                                        }

                                        var prepSeconds = 0
                                        var totalSeconds = 0
                                        for (prop in bcRecipe.secondaryProperties) {
                                            // Matching ignores case, and a name containing both
                                            // "prep" and "total" counts as prep. A later matching
                                            // property overwrites an earlier one.
                                            val name = prop.name?.lowercase() ?: ""
                                            if (name.contains("prep")) {
                                                prepSeconds = prop.value?.let {
                                                    it.convertTimeWordedStringToSeconds()
                                                } ?: Constants.defaultRecipePrepTime
                                            } else if (name.contains("total")) {
                                                // A total property with no value counts as 1800 s.
                                                // With no total property at all, totalSeconds stays
                                                // 0, so cookingTime is clamped to 0.
                                                totalSeconds = prop.value?.let {
                                                    it.convertTimeWordedStringToSeconds()
                                                } ?: 30 * 60
                                            }
                                        }

                                        recipe.preparationTime = prepSeconds
                                        // Cooking time is total minus prep, never below zero. For example, a total
                                        // of 2700 s minus a prep of 900 s gives 1800 s.
                                        recipe.cookingTime = (totalSeconds - prepSeconds).coerceAtLeast(0)

                                        parsedRecipes.add(recipe)

                                    }

                            }

                            completionHandler(parsedRecipes, appendRecipes)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            completionHandler(emptyList(), appendRecipes)
                        }
                    }

                }


            } catch (e: Exception) {

                // The launch runs on Main, so this error callback is also delivered on the main
                // thread.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)

            }
        }

    }








}
