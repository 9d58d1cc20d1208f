/*
 * Searches recipes by keyword and turns each result tile into a partial ParsedRecipe holding a
 * name, a recipe URL and an image URL. The query URL is built synchronously. The download and
 * parsing then run in a coroutine on the main dispatcher. The handler always receives the
 * appendRecipes flag, along with either the collected list or an empty list if any exception
 * occurs.
 */
package com.cyrilio.cuisine.recipes.metro

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber
import java.net.URLEncoder

class MetroRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl: String = "https://www.metro.ca"
    override var headerText: String = "Metro"
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Spaces become "+", so "poulet rôti" becomes "poulet+rôti". Repeated spaces yield "++".
        // Each word is URL-encoded.
        val text = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        var searchUrl = "$baseUrl/recettes-et-occasions/recettes/recherche?keywords=$text"
        // Page 1 and lower values send no page parameter. Page 3, for example, appends "&page=3".
        if (currentPage > 1) {
            searchUrl += "&page=$currentPage"
        }
        uiScope.launch {
            try {
                val htmlDocument = downloadHTMLDocument(searchUrl)
                val parsedRecipes = mutableListOf<ParsedRecipe>()

                // Result tiles are found by a class substring. Each tile yields at most one
                // recipe.
                for (element in htmlDocument.select("div[class*=li--item--300]")) {
                    val parsedRecipe = ParsedRecipe()
                    element.select("a[class*=lic--title]").first()?.let { titleElement ->
                        parsedRecipe.name = titleElement.text().htmlStripped()
                        var url = titleElement.attr("href")
                        url = when {
                            url.startsWith("//") -> "https:$url"
                            url.startsWith("/") -> "$baseUrl$url"
                            else -> url
                        }
                        parsedRecipe.importedUrl = url.encodeUrl()
                    }
                    // Tiles whose title link gave no name are dropped, and their image is never
                    // read.
                    if (parsedRecipe.name.isNotEmpty()) {
                        element.select("img[src]").first()?.let { imageElement ->
                            var url = imageElement.attr("src")
                            url = when {
                                url.startsWith("//") -> "https:$url"
                                url.startsWith("/") -> "$baseUrl$url"
                                else -> url
                            }
                            parsedRecipe.imageUrl = url.encodeUrl()
                        }
                        // The tile is not read for times or ratings, so these fields are set to
                        // zero.
                        parsedRecipe.cookingTime = 0
                        parsedRecipe.preparationTime = 0
                        parsedRecipe.rating = 0f
                        parsedRecipe.numRatings = 0
                        parsedRecipes.add(parsedRecipe)
                    }
                }
                // appendRecipes is true, which tells the caller to add this page to the results it
                // already has.
                completionHandler(parsedRecipes, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
