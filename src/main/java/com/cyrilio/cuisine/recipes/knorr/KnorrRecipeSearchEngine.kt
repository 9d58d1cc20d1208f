/*
 * Runs a paged recipe search against a remote API and turns each returned item into a ParsedRecipe
 * for a completion handler. searchRecipes starts a coroutine on the main dispatcher and builds a
 * language-dependent KnorrRequestData. It performs the request on the IO dispatcher, then switches
 * back to Main to map the results and call the handler. Success, an unsuccessful response and a
 * caught exception each end in a handler call that passes appendRecipes.
 */
package com.cyrilio.cuisine.recipes.knorr

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.knorr.KnorrApiClient
import com.cyrilio.cuisine.services.knorr.KnorrRequestData
import com.cyrilio.cuisine.utils.LanguageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class KnorrRecipeSearchEngine : RecipeSearchEngine() {

    /**
     * Coroutines start on the main dispatcher, so the catch block also calls the handler on the
     * main thread; only the network call moves to IO.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override var baseUrl = "https://www.knorr.com"
    override var headerText = "Knorr"
    /**
     * Passed unchanged as the handler's second argument on every path.
     */
    override var appendRecipes = true

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        uiScope.launch {
            try {
                val parsedRecipes = ArrayList<ParsedRecipe>()

                // The su path is chosen by LanguageUtils.isAppFrench(), and currentPage is sent as
                // the page index without adjustment.
                val searchItemsRequestData = KnorrRequestData(
                    pageIndex = currentPage,
                    searchKeyword = searchText,
                    su = if (LanguageUtils.isAppFrench()) "/content/knorrv2/fr_ca/home" else "/content/knorrv2/en_ca/home"
                )

                withContext(Dispatchers.IO){
                    val response = KnorrApiClient.apiService.getSearchItems(searchItemsRequestData)
                    // Unsuccessful responses end the search with an empty list
                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main){
                            // A null data or recipesList still reaches the handler, with an empty
                            // list.
                            response.body()?.data?.recipesList?.let {
                                for (recipesItem in it) {
                                    val parsedRecipe = ParsedRecipe()
                                    parsedRecipe.name = recipesItem.title.orEmpty()
                                    parsedRecipe.importedUrl = recipesItem.aemProperties?.path.orEmpty()
                                    // Only the thumbUrl of the first default image is used, and
                                    // missing fields become empty strings.
                                    parsedRecipe.imageUrl = recipesItem.assets?.image?.default?.firstOrNull()?.thumbUrl.orEmpty()
                                    // No rating data is mapped, so rating and count are zero.
                                    parsedRecipe.rating = 0f
                                    parsedRecipe.numRatings = 0
                                    // Both times are scaled by 60, so a value of 15 becomes 900.
                                    parsedRecipe.preparationTime = recipesItem.preparationTime * 60
                                    parsedRecipe.cookingTime = recipesItem.cookingTime * 60

                                    parsedRecipes.add(parsedRecipe)
                                }
                            }

                            completionHandler(parsedRecipes, appendRecipes)
                        }
                    } else {
                        withContext(Dispatchers.Main){
                            completionHandler(emptyList(), appendRecipes)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from building the request, the call or the mapping is logged here
                // and reported as an empty result.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
