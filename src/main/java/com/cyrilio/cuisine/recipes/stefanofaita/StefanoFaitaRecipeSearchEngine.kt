/*
 * Searches Stefano Faita recipes through the API client and returns them as ParsedRecipe items.
 * searchRecipes launches a coroutine on the main dispatcher, sends the request on the IO
 * dispatcher, then switches back to Main to build the list and call the completion handler. An
 * unsuccessful response, a null body or any exception yields an empty list instead.
 */
package com.cyrilio.cuisine.recipes.stefanofaita

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.stefanofaita.StefanoFaitaApiClient
import com.cyrilio.cuisine.utils.LanguageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class StefanoFaitaRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://www.stefanofaita.com"
    override var headerText = "Stefano Faita"
    /**
     * Passed as the second argument on every completionHandler call.
     */
    override var appendRecipes = true

    /**
     * Coroutines launched here run on the main thread, so completionHandler is invoked there,
     * including from the catch block.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        val returnedRecipes = arrayListOf<ParsedRecipe>()

        uiScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Spaces in the search text are sent as %20
                    val safeSearchText = searchText.split(" ").joinToString("%20")
                    // French app language sends "fr"; any other language sends "en".
                    val language = if (LanguageUtils.isAppFrench()) "fr" else "en"
                    val apiClient = StefanoFaitaApiClient.apiService
                    // The page number is sent as text, so currentPage 2 becomes "2".
                    val response = apiClient.getSearchItems("load_recipes", "12", safeSearchText, language, currentPage.toString())

                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main) {
                            // A null item still produces a recipe whose name and URLs are empty
                            // strings; a null data list adds nothing and an empty list is
                            // returned.
                            response.body()?.data?.forEach {
                                val newItem = ParsedRecipe()
                                newItem.name = it?.title ?: ""
                                newItem.importedUrl = it?.permalink ?: ""
                                newItem.imageUrl = it?.thumbnail?.url ?: ""
                                newItem.rating = 0f
                                newItem.numRatings = 0
                                newItem.preparationTime = 0
                                newItem.cookingTime = 0
                                returnedRecipes.add(newItem)
                            }

                            completionHandler(returnedRecipes, appendRecipes)
                        }
                    } else {
                        withContext(Dispatchers.Main) { completionHandler(emptyList(), appendRecipes) }
                    }
                }
            } catch (exc: Exception) {
                // The error is logged with headerText before the caller receives an empty list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exc.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
