/*
 * Fetches one page of recipe search results from a remote API and returns them as ParsedRecipe
 * objects through a callback. searchRecipes starts a coroutine on the main dispatcher and sends
 * the request on the IO dispatcher. It then switches back to Main to convert the results and call
 * the handler. Each path that finishes, including an unsuccessful response or a thrown exception,
 * calls the handler once, passing appendRecipes with the list.
 */
package com.cyrilio.cuisine.recipes.fooddotcom

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.fooddotcom.FoodDotComApiClient
import com.cyrilio.cuisine.services.fooddotcom.FoodDotComRequestData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class FoodDotComRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://www.food.com/"
    override var headerText = "Food.com"
    override var appendRecipes = true

    /**
     * Coroutines launched here start on the main thread, so code outside the withContext blocks
     * runs there.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        val handler = completionHandler
        uiScope.launch {
            val tempRecipes: MutableList<ParsedRecipe> = ArrayList()
            try {
                withContext(Dispatchers.IO) {
                    val response = FoodDotComApiClient.apiService.getSearchItems(FoodDotComRequestData(searchText, currentPage))
                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main) {
                            // Only results whose recordType equals "Recipe" are converted, and the
                            // others are silently dropped.
                            response?.body()?.response?.results?.forEach { simpleRecipe ->
                                if (simpleRecipe.recordType == "Recipe") {
                                    val parsedRecipe = ParsedRecipe().apply {
                                        name = simpleRecipe.title ?: ""
                                        importedUrl = simpleRecipe.record_url ?: ""
                                        imageUrl = simpleRecipe.recipe_photo_url ?: ""
                                        // Missing numeric fields become 0, and missing text fields
                                        // become empty strings.
                                        rating = simpleRecipe.main_rating?.toFloat() ?: 0f
                                        numRatings = simpleRecipe.main_num_ratings?.toInt() ?: 0
                                        // Both times are multiplied by 60, so a prep time of 15 is
                                        // stored as 900.
                                        preparationTime = (simpleRecipe.recipe_preptime?.toInt() ?: 0) * 60
                                        cookingTime = (simpleRecipe.recipe_cooktime?.toInt() ?: 0) * 60
                                    }

                                    tempRecipes.add(parsedRecipe)
                                }
                            }

                            // The handler runs once, on Main, after every result is processed, and
                            // it gets an empty list when nothing matched.
                            handler(tempRecipes, this@FoodDotComRecipeSearchEngine.appendRecipes)
                        }
                    } else {
                        // A failed status or a null body gives the caller an empty list instead of
                        // an error.
                        withContext(Dispatchers.Main) {
                            handler(emptyList(), this@FoodDotComRecipeSearchEngine.appendRecipes)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request or the conversion lands here, and the handler
                // still gets an empty list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: " + e.localizedMessage))
                handler(emptyList(), this@FoodDotComRecipeSearchEngine.appendRecipes)
            }
        }
    }
}
