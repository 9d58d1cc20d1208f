/*
 * Scrapes Food & Wine search result pages into ParsedRecipe lists. searchRecipes builds a query
 * URL and then, in a coroutine on the main-dispatcher scope, downloads the page with
 * downloadHTMLDocument. It reads each result card and keeps only cards that have a name and a link
 * containing "/recipes/". It passes the kept recipes, or an empty list if an exception is thrown,
 * to the completion handler together with appendRecipes.
 */
package com.cyrilio.cuisine.recipes.foodandwine

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import timber.log.Timber
import java.net.URLEncoder

class FoodAndWineRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.foodandwine.com"
    override var headerText = "Food & Wine"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Each space-separated word is URL-encoded on its own and the words are joined with "+",
        // so "beef stew" becomes "beef+stew"; two spaces in a row yield an empty word and so "++".
        val searchTerm = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        var strURL = "$baseUrl/search?q=$searchTerm"

        // instead of a page number, the site takes the number of results to skip (24 per page)
        if (currentPage > 1) {
            // Page 3 gives offset=48, while page 1, or any lower value, adds no offset at all.
            strURL += "&offset=${((currentPage - 1) * 24)}"
        }

        // Dispatchers.Main means completionHandler runs on the main thread.
        uiScope.launch {
            try {
                val doc: Document = downloadHTMLDocument(strURL)

                val recipeElements: Elements? = doc.select("a[class*=mntl-document-card]")
                val fetchedRecipes = ArrayList<ParsedRecipe>()
                for (element in recipeElements!!) {
                    val recipe = ParsedRecipe()
                    // get name
                    val nameElement = element.select("span[class*=card__title-text]").first()
                    if (nameElement != null) {
                        recipe.name = nameElement.text().htmlStripped()
                    }

                    // get url
                    val partialLink = element.attr("href")
                    recipe.importedUrl = partialLink.encodeUrl()

                    // A card is dropped if it lacks either a title or an href, so a card with a
                    // link but no title span never becomes a recipe.
                    if (recipe.name.isNotEmpty() && recipe.importedUrl.isNotEmpty()) {
                        // filter out invalid recipes
                        if (recipe.importedUrl.contains("/recipes/")) {

                            // get image
                            val imageElement = element.select("img[data-src]").first()
                            if (imageElement != null) {
                                val partialImageURL: String = imageElement.attr("data-src")
                                val imageURL: String;
                                // A protocol-relative "//host/x.jpg" gets "https:" prefixed, a
                                // root-relative "/x.jpg" gets baseUrl prepended, and any other
                                // value is stored unchanged.
                                if (partialImageURL.startsWith("//")) {
                                    imageURL = "https:" + partialImageURL
                                } else if (partialImageURL.startsWith("/")) {
                                    imageURL = baseUrl + partialImageURL
                                } else {
                                    imageURL = partialImageURL
                                }
                                recipe.imageUrl = imageURL
                            }

                            // not available from search engine
                            recipe.preparationTime = 0
                            recipe.cookingTime = 0
                            recipe.numRatings = 0
                            recipe.rating = 0.0f

                            fetchedRecipes.add(recipe)
                        }
                    }
                }
                // appendRecipes is true here and is passed as the handler's second argument.
                completionHandler(fetchedRecipes, appendRecipes)
            } catch (e: Exception) {
                // Any failure while downloading or parsing is logged through Timber and reported
                // as an empty list instead of being rethrown, so the handler is still called.
                val exception = Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}")
                Timber.e(exception)
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
