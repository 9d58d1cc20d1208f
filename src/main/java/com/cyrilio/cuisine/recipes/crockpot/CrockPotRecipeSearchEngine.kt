/*
 * Searches a recipe website for the given text and page, scrapes recipe cards out of the returned
 * HTML and passes them to the caller's callback. Work starts on the main dispatcher, the request
 * runs on IO, and parsing plus the callback switch back to Main. Each path, whether success,
 * non-success response or exception, calls completionHandler once, with appendRecipes as its
 * second argument. Cards without a name are dropped, and any exception is logged and answered with
 * an empty list.
 */
package com.cyrilio.cuisine.recipes.crockpot

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.noovo.CrockPotApiClient
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CrockPotRecipeSearchEngine : RecipeSearchEngine() {

    /**
     * Main-dispatcher scope, so the callback in the catch block also runs on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override var baseUrl: String = "https://www.crock-pot.ca"
    override var headerText: String = "Crock Pot"
    /**
     * Passed back unchanged as the second argument of every completionHandler call.
     */
    override var appendRecipes: Boolean = true

    override fun searchRecipes(searchText: String,
                               currentPage: Int,
                               completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {

        uiScope.launch {
            val list = ArrayList<ParsedRecipe>()

            try {
                withContext(Dispatchers.IO) {
                    // Spaces become plus signs, so "beef stew" is sent as "beef+stew"; a double
                    // space yields "beef++stew".
                    val searchValue = searchText.split(" ").joinToString(separator = "+")
                    val lang = if (LanguageUtils.isAppFrench()) "fr_CA" else "en_CA"
                    val response = CrockPotApiClient.apiService.getSearchResults(lang, searchValue, currentPage.toString())

                    // A failed status or missing body skips parsing and reports the still-empty
                    // list.
                    if (response.isSuccessful && response.body() != null) {
                        withContext(Dispatchers.Main) {
                            // The elvis branch still reports the empty list, and the labelled
                            // return then leaves the block without parsing.
                            val text = response.body() ?: run {
                                completionHandler(list, appendRecipes)
                                return@withContext
                            }

                            val doc = parseHTMLDocument(text)

                            val recipeDivs = doc.select("li[class*=recipe]")

                            for (recipeDiv in recipeDivs) {
                                val newRecipe = ParsedRecipe()

                                val headerElem = recipeDiv.select("h2[class*=recipe-title]").first()
                                if (headerElem != null) {
                                    newRecipe.name = headerElem.html().htmlStripped()
                                }

                                // A missing or empty name yields length 0, so that card is left
                                // out of the list.
                                if (newRecipe.name?.length ?: 0 > 0) {
                                    val recipeUrlElem = recipeDiv.select("a[href]").first()
                                    if (recipeUrlElem != null) {
                                        var partialUrl = recipeUrlElem.attr("href")
                                        newRecipe.importedUrl = this@CrockPotRecipeSearchEngine.baseUrl + partialUrl
                                    }

                                    val pictureElem = recipeDiv.select("img").first()
                                    if (pictureElem != null) {
                                        var imageUrl = pictureElem.attr("src")
                                        if (imageUrl.startsWith("//")) {
                                            imageUrl = "https:$imageUrl"
                                        } else if (imageUrl.startsWith("/")) {
                                            imageUrl = this@CrockPotRecipeSearchEngine.baseUrl + imageUrl
                                        }
                                        newRecipe.imageUrl = imageUrl
                                    }

                                    // No rating or time is read from the card, so these fields are
                                    // set to zero.
                                    newRecipe.rating = 0.0f
                                    newRecipe.numRatings = 0

                                    newRecipe.preparationTime = 0

                                    newRecipe.cookingTime = 0

                                    list.add(newRecipe)
                                }
                            }

                            completionHandler(list, appendRecipes)
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            completionHandler(list, appendRecipes)
                        }
                    }
                }
            } catch (ex: Exception) {
                // Catches request and parsing errors rethrown out of withContext and reports an
                // empty list instead.
                Timber.e(Exception("Unexpected error reading HTML - ${headerText}: ${ex.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
