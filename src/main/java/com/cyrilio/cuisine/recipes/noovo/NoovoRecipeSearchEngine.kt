/*
 * Runs a paged recipe search against the Noovo API and returns ParsedRecipe objects through a
 * callback. searchRecipes launches a coroutine on the main thread and makes the request on the IO
 * dispatcher. It then switches back to Main to build the results and call the completion handler.
 * Only items whose templateType is "recipe" are kept, and their relative paths are made absolute
 * with baseUrl. An unsuccessful response, a null body or a thrown exception all give the handler
 * an empty list.
 */
package com.cyrilio.cuisine.recipes.noovo

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.noovo.NoovoApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class NoovoRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://www.noovomoi.ca"
    override var headerText = "Noovo"
    /**
     * Passed as the second callback argument on every path, so each page's results are flagged to
     * be appended.
     */
    override var appendRecipes = true

    /**
     * Uses the Main dispatcher, so code launched here and the completion handler run on the main
     * thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Searches for recipes asynchronously
     * Get request - call Noovo API with search query, process results into
     * a list of ParsedRecipe objects that is passed to the completion handler
     *
     * @param searchText String
     * @param currentPage Int
     * @param completionHandler Function2<List<ParsedRecipe>, Boolean, Unit>
     */
    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        uiScope.launch {
            val recipes = ArrayList<ParsedRecipe>()

            try {
                withContext(Dispatchers.IO) {
                    // Spaces become plus signs, so "apple pie" becomes "apple+pie"; two spaces in
                    // a row give two plus signs.
                    val query = searchText.split(" ").joinToString("+")

                    var response = NoovoApiClient.apiService.getSearchItems(query, "recipe", currentPage.toString())

                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main) {
                            // If results is null, no recipes are added, but the handler below
                            // still receives the empty list.
                            response.body()?.values?.results.let { pagedSearch ->
                                if (pagedSearch != null) {
                                    pagedSearch.filter { it.templateType == "recipe" }.forEach { searchItem ->
                                        val recipe = ParsedRecipe()

                                        recipe.name = searchItem.title.orEmpty()
                                        // Only spaces are percent-encoded, so a url of "/a b"
                                        // yields baseUrl + "/a%20b"; a null url leaves just
                                        // baseUrl.
                                        recipe.importedUrl = "$baseUrl${searchItem.url.orEmpty()}".split(" ").joinToString("%20")
                                        recipe.imageUrl = "$baseUrl${searchItem.image.orEmpty()}".split(" ").joinToString("%20")
                                        // Rating, rating count and both times are not read from
                                        // the search item and are set to zero.
                                        recipe.rating = 0f
                                        recipe.numRatings = 0
                                        recipe.preparationTime = 0
                                        recipe.cookingTime = 0

                                        recipes.add(recipe)
                                    }
                                }
                            }
                            completionHandler(recipes, appendRecipes)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            completionHandler(emptyList<ParsedRecipe>(), appendRecipes)
                        }
                    }
                }
            } catch (e: Exception) {
                // Runs back on uiScope's Main dispatcher after any request, parsing or callback
                // exception, so the handler is still called with an empty list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList<ParsedRecipe>(), appendRecipes)
            }
        }
    }
}
