/*
 * Searches Epicure recipes through EpicureApiClient and maps each hit into a ParsedRecipe for the
 * caller's completion handler. A two-part paging cursor, a slug and a number, is read from each
 * response's searchAfter list and sent back when later pages are requested. Page 1 or lower clears
 * that cursor first. The request runs on the IO dispatcher, while the cursor update, the mapping
 * and the handler call run on the main thread. Every path, including an empty or failed response,
 * passes a list and appendRecipes to the handler.
 */
package com.cyrilio.cuisine.recipes.epicure

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.epicure.EpicureApiClient
import com.cyrilio.cuisine.services.epicure.EpicureSearchAfterData
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class EpicureRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://epicure.com"
    override var headerText = "Epicure"
    override var appendRecipes = true

    /**
     * Together with searchAfterNumber this is the cursor; it is sent only when the slug is
     * non-blank and the number is above zero.
     */
    private var searchAfterSlug = ""
    private var searchAfterNumber: Double = 0.0

    /**
     * Coroutines start on the main thread, so the catch block calls the handler there.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Page 1 starts a new search (searchAllRecipes), so the previous search's cursor is dropped.
        if (currentPage <= 1) {
            searchAfterSlug = ""
            searchAfterNumber = 0.0
        }
        uiScope.launch {
            val parsedRecipes = mutableListOf<ParsedRecipe>()

            try {
                withContext(Dispatchers.IO) {
                    val locale = if (LanguageUtils.isAppFrench()) "fr-ca" else "en-ca"
                    // Only spaces are replaced here, for example "apple pie" becomes "apple+pie".
                    val encodedSearchText = searchText.split(" ").joinToString(separator = "+")

                    // Continue from the cursor of the previous page when one is known
                    val response = if (searchAfterNumber > 0 && searchAfterSlug.isNotBlank()) {
                        EpicureApiClient.apiService.getSearchResults(
                            locale,
                            encodedSearchText,
                            searchAfterNumber,
                            searchAfterSlug
                        )
                    } else {
                        EpicureApiClient.apiService.getSearchResults(
                            locale,
                            encodedSearchText
                        )
                    }

                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main) {
                            val results = response.body()
                            // Each searchAfter entry updates the cursor field matching its type,
                            // and NotSupported entries leave the cursor unchanged.
                            results?.searchAfter?.forEach { searchAfter ->
                                when (searchAfter) {
                                    is EpicureSearchAfterData.StringData -> searchAfterSlug = searchAfter.value
                                    is EpicureSearchAfterData.NumberData -> searchAfterNumber =
                                        searchAfter.value
                                    EpicureSearchAfterData.NotSupported -> {}
                                }
                            }
                            results?.recipes?.forEach {
                                val parsedRecipe = ParsedRecipe()
                                parsedRecipe.name = it.recipeName ?: ""
                                // The response holds a path that is appended to baseUrl, and a
                                // missing path yields just the base URL.
                                parsedRecipe.importedUrl = baseUrl + (it.epicureComUrl ?: "")
                                parsedRecipe.imageUrl = it.tileImage?.url ?: ""
                                // Total time is split evenly between preparation and cooking, so a
                                // total that converts to 3600 seconds gives 1800 to each.
                                parsedRecipe.preparationTime = (it.totalTime ?: "").convertTimeWordedStringToSeconds() / 2
                                parsedRecipe.cookingTime = (it.totalTime ?: "").convertTimeWordedStringToSeconds() / 2
                                parsedRecipes.add(parsedRecipe)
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
                // The error is logged, and the handler still gets an empty list so the caller
                // always receives a result.
                Timber.e(
                    Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}")
                )
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
