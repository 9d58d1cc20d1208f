/*
 * Queries the Télé-Québec search API for one page of results and turns its recipe entries into
 * ParsedRecipe objects for the caller. searchRecipes launches a coroutine on the main dispatcher
 * and makes the request on the IO dispatcher. It then switches back to main to build the list and
 * call the completion handler. A failed response or a thrown exception hands the handler an empty
 * list, and every result goes out with appendRecipes set to true.
 */
package com.cyrilio.cuisine.recipes.cuisineztelequebec

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.telequebec.TeleQuebecApiClient
import com.cyrilio.cuisine.services.telequebec.TeleQuebecSearchEngineRecipeResults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import timber.log.Timber

class CuisinezTeleQuebecRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl: String = "https://cuisinez.telequebec.tv"
    override var headerText: String = "Cuisinez Télé-Québec"
    override var appendRecipes: Boolean = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // Spaces become %20, so "pho soup" gives "pho%20soup". Consecutive spaces leave empty
        // segments, so "a  b" gives "a%20%20b".
        val query = searchText.split(" ").joinToString("%20")

        uiScope.launch {
            val parsedRecipes: MutableList<ParsedRecipe> = mutableListOf()
            val perPage = 24
            // Pages are 1-based: page 1 gives offset 0, and page 3 gives (3 - 1) * 24 = 48.
            val offset = (currentPage - 1) * perPage

            try {
                withContext(Dispatchers.IO) {
                    val response: Response<TeleQuebecSearchEngineRecipeResults> =
                        TeleQuebecApiClient.apiService.getSearchResults("null", perPage, offset, 1, query)
                    if (response.isSuccessful && response.body() != null) {
                        // The list is built and the handler called on the main dispatcher, so the
                        // handler runs on the main thread on success.
                        withContext(Dispatchers.Main) {
                            response.body()?.let {
                                // Only entries of type "recette" are recipes
                                it.items.filter { item -> item.type == "recette" }.forEach { recipe ->
                                    val parsedRecipe = ParsedRecipe()
                                    parsedRecipe.name = (recipe.titre ?: "").trim()
                                    parsedRecipe.importedUrl = "$baseUrl/recettes/${recipe.id}/${recipe.slug}"
                                    parsedRecipe.imageUrl = ""
                                    // An entry without images or declinaisons keeps an empty
                                    // imageUrl.
                                    recipe.images.firstOrNull()?.let { image ->
                                        image.declinaisons.firstOrNull()?.let { declinaison ->
                                            parsedRecipe.imageUrl = "https://cdn.telequebec.tv/cuisinez2021${image.path}${declinaison.file}"
                                        }
                                    }
                                    parsedRecipe.rating = recipe.evaluations.moyenne.toFloat()
                                    parsedRecipe.numRatings = recipe.evaluations.total
                                    // dureeTotal * 60 is split evenly between preparation and
                                    // cooking. For example, 45 gives 2700 / 2 = 1350 each, and
                                    // since the product is a multiple of 60 the halving never
                                    // truncates.
                                    parsedRecipe.preparationTime = (recipe.dureeTotal * 60) / 2
                                    parsedRecipe.cookingTime = (recipe.dureeTotal * 60) / 2
                                    parsedRecipes.add(parsedRecipe)
                                }
                            }
                            completionHandler(parsedRecipes, appendRecipes)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            completionHandler(listOf(), appendRecipes)
                        }
                    }
                }
            } catch (e: Exception) {
                // Network and parsing errors land here on the main dispatcher, and the caller
                // still gets an empty list.
                Timber.e(Exception("Unexpected error reading JSON - $headerText: ${e.localizedMessage}"))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }

}
