/*
 * Runs a recipe search against an external API and turns each result into a ParsedRecipe. The
 * network call runs on the IO dispatcher. Building the list and every call to the completion
 * handler happen on the main thread. The handler gets exactly one call per search: the mapped
 * recipes, or an empty list on failure. It always receives appendRecipes, which is true here.
 */
package com.cyrilio.cuisine.recipes.hungrygirl

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.hungrygirl.HungryGirlApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class HungryGirlRecipeSearchEngine : RecipeSearchEngine() {
    /**
     * Coroutines start on Main, so code outside withContext blocks runs on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override var baseUrl = "https://www.hungry-girl.com/"
    override var headerText = "Hungry Girl"
    override var appendRecipes = true
    /**
     * Spaces become plus signs, so "quick pasta bake" is sent as "quick+pasta+bake", and a double
     * space yields "a++b".
     */
    override fun searchRecipes(searchText: String,
                               currentPage: Int,
                               completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {

        // Transform search text
        val searchURLText = searchText.split(" ").joinToString("+")

        // Use HTTP wrapper to download content and send back to completion handler
        uiScope.launch {
            try {
                val recipies = ArrayList<ParsedRecipe>()

                withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher so the blocking request stays off the main thread.
                    val response = HungryGirlApiClient.apiService.getSearchItems(searchURLText, currentPage)
                    if (response.isSuccessful && response.body() != null) {
                        // Switches back to Main, so the recipe list is built and delivered on the
                        // main thread.
                        withContext(Dispatchers.Main) {
                            response.body()?.recipes?.let { recipeSet ->
                                for (recipe in recipeSet) {
                                    ParsedRecipe().also {
                                        it.name = recipe.short_title
                                        it.importedUrl = baseUrl + recipe.relative_url
                                        // Only the title, URL and thumbnail are taken from the
                                        // result; the scheme is prepended to thumb_url.
                                        it.imageUrl = "https:" + recipe.thumb_url
                                        // Ratings and times are set to zero because the search
                                        // result supplies none of them.
                                        it.rating = 0.0f
                                        it.numRatings = 0
                                        it.preparationTime = 0
                                        it.cookingTime = 0
                                    }.also {
                                        recipies.add(it)
                                    }
                                }
                            }
                            completionHandler(recipies, appendRecipes)
                        }
                    } else {
                        // An unsuccessful response or a null body still reports back, with an
                        // empty list.
                        withContext(Dispatchers.Main) {
                            completionHandler(emptyList(), appendRecipes)
                        }
                    }
                }
            } catch (e: Exception) {
                // The catch block runs on the scope's Main dispatcher, so the error path also
                // calls the handler on the main thread.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes) // Report error
            }
        }
    }
}
