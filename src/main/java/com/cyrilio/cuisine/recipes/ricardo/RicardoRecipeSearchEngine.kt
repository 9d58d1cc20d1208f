/*
 * Searches Ricardo's recipe API for a query and page, turns the rows of type "recipe" into
 * ParsedRecipe objects, and hands them to a callback. The network call runs on the IO dispatcher,
 * while rows are converted and the callback invoked on the main dispatcher. The app's language
 * picks both the English or French endpoint and the link path. An unsuccessful response or an
 * exception gives the callback an empty list, and appendRecipes is passed through unchanged in
 * every case.
 */
package com.cyrilio.cuisine.recipes.ricardo

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.searches.RicardoApiClient
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class RicardoRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://www.ricardocuisine.com"
    override var headerText = "Ricardo"
    override var appendRecipes = true
    /**
     * Scope whose coroutines start on the main dispatcher; searchRecipes launches each request in
     * it.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // Spaces become plus signs, so "chicken pie" becomes "chicken+pie"; a double space gives
        // an empty term, as in "a++b".
        val keywords = searchText.split(" ").joinToString(separator = "+")
        uiScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val response = if (!LanguageUtils.isAppFrench())
                        RicardoApiClient.apiService.getEnglishRecipes(keywords, "score", currentPage, 24)
                    else
                        RicardoApiClient.apiService.getFrenchRecipes(keywords, "score", currentPage, 24)
                    // Both a success status and a non-null body are required; otherwise the else
                    // branch logs and returns an empty list.
                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main) {
                            val recipes = ArrayList<ParsedRecipe>()
                            response.body()?.content?.results?.rows?.forEach {
                                // Rows of other types are skipped, so fewer recipes than rows can
                                // come back.
                                if (it.type == "recipe") {
                                    val recipe = ParsedRecipe()
                                    // Language is checked again here, apart from the endpoint
                                    // choice above.
                                    val link = if (LanguageUtils.isAppFrench())
                                        "$baseUrl/recettes/${it.url}"
                                    else
                                        "$baseUrl/en/recipes/${it.url}"
                                    recipe.name = it.title.htmlStripped()
                                    recipe.importedUrl = link.encodeUrl()
                                    recipe.imageUrl = it.thumbnail
                                    recipe.rating = it.ratingAvg.toFloat()
                                    recipe.numRatings = it.ratingTotal
                                    recipes.add(recipe)
                                }
                            }
                            completionHandler(recipes, appendRecipes)
                        }
                    } else {
                        Timber.e(java.lang.Exception("Unexpected error reading HTML - $headerText"))
                        withContext(Dispatchers.Main) {
                            completionHandler(emptyList(), appendRecipes)
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown inside withContext, network failures included, land here, back
                // in the launched coroutine's main context.
                Timber.e(java.lang.Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
