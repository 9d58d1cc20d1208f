/*
 * Searches a remote recipe service by term and page, turns each result into a ParsedRecipe and
 * hands the list to completionHandler. The coroutine starts on the Main dispatcher and switches to
 * IO for the network call. It then returns to Main to build the recipes and invoke the callback. A
 * success, an unsuccessful response and a caught exception each end in a completionHandler call.
 * The two failure paths pass an empty list, and every call passes appendRecipes as the flag.
 */
package com.cyrilio.cuisine.recipes.pillsbury

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.pillsbury.PillsburyApiClient
import com.cyrilio.cuisine.services.pillsbury.PillsburyInfoProperty
import com.cyrilio.cuisine.services.pillsbury.PillsburyQueryData
import com.cyrilio.cuisine.services.pillsbury.PillsburyRequestData
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds

import kotlin.time.Duration.Companion.minutes

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class PillsburyRecipeSearchEngine: RecipeSearchEngine() {
    override var baseUrl = "https://www.pillsbury.com"
    override var headerText = "Pillsbury"
    /**
     * Passed unchanged as the second argument of every completionHandler call.
     */
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    @OptIn(ExperimentalStdlibApi::class)
    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // Each call launches its own coroutine, and nothing here cancels or orders earlier
        // searches, so overlapping searches report in whichever order they finish.
        uiScope.launch {
            val dataList = ArrayList<ParsedRecipe>()
            val requestData = PillsburyRequestData(
                searchTerm = searchText,
                pageIndex = currentPage,
            )
            try {
                withContext(Dispatchers.IO) {
                    val response = PillsburyApiClient.apiService.getSearchItems(PillsburyQueryData(requestData))
                    // A successful response with a null body takes the else branch and reports an
                    // empty list.
                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main) {
                            val resultData = response.body()
                            // If d or results is null, no recipe is built, but the empty list is
                            // still delivered below.
                            resultData?.d?.results?.forEach { recipe ->
                                val parsedRecipe = ParsedRecipe().apply {
                                    name = recipe.title ?: ""
                                    importedUrl = baseUrl + recipe.itemUrl
                                    // The standard image wins over the thumbnail, and each is
                                    // prefixed with "https:" so a value like //host/path becomes
                                    // absolute. With neither present, imageUrl keeps its default.
                                    if (!recipe.standardImages?.standardImageUrl.isNullOrEmpty()) {
                                        imageUrl = "https:${recipe.standardImages?.standardImageUrl}"
                                    } else if (!recipe.standardImages?.thumbnailImageUrl.isNullOrEmpty()) {
                                        imageUrl = "https:${recipe.standardImages?.thumbnailImageUrl}"
                                    }
                                }
                                for (property: PillsburyInfoProperty in recipe.infoProperties) {
                                    if (property.template == "RatingPropertyView") {
                                        // averageRating is scaled by 5, so 0.8 becomes 4.0. If
                                        // several rating properties appear, the last one's values
                                        // are kept.
                                        parsedRecipe.rating = property.averageRating * 5
                                        parsedRecipe.numRatings = property.ratingCount
                                    }
                                }
                                var prepTime = 0
                                var totalTime = 0
                                for (property in recipe.secondaryProperties) {
                                    // Names are matched by case-insensitive substring, and when
                                    // takes the first branch that matches, so a name containing
                                    // both "prep" and "total" sets only prepTime.
                                    val nameLower = property.name?.lowercase() ?: ""
                                    when {
                                        nameLower.contains("prep") -> {
                                            // A matching property with a null value falls back to
                                            // 15 minutes (900 s) for prep and 30 minutes (1800 s)
                                            // for total. When no property matches, the time stays
                                            // 0.
                                            prepTime = property.value?.convertTimeWordedStringToSeconds() ?: 15.minutes.inWholeSeconds.toInt()
                                        }
                                        nameLower.contains("total") -> {
                                            totalTime = property.value?.convertTimeWordedStringToSeconds() ?: 30.minutes.inWholeSeconds.toInt()
                                        }
                                    }
                                }
                                parsedRecipe.apply {
                                    preparationTime = prepTime
                                    // Cooking time is total minus prep, never below zero, so a 2700 s
                                    // total and 900 s prep give 1800 s. With neither property present,
                                    // both stay 0.
                                    cookingTime = (totalTime - prepTime).coerceAtLeast(0)
                                }
                                dataList.add(parsedRecipe)
                            }
                            completionHandler(dataList, appendRecipes)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            completionHandler(emptyList(), appendRecipes)
                        }
                    }
                }
            } catch (exception: Exception) {
                // This runs after withContext rethrows, which puts it back on the Main dispatcher,
                // so the empty-list callback runs on the main thread.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exception.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
