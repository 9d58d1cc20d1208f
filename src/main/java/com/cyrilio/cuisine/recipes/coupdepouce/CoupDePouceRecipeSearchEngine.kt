/*
 * Builds a search URL for the site, downloads the results page inside a coroutine on the main
 * dispatcher, and turns each result article into a ParsedRecipe with a name, a link and an image.
 * The list goes to the completion handler together with appendRecipes. Any exception is logged and
 * an empty list is passed instead, so the handler is called once either way.
 */
package com.cyrilio.cuisine.recipes.coupdepouce

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class CoupDePouceRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.coupdepouce.com"
    override var headerText = "Coup De Pouce"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {

        // The text is form-encoded, each space becoming '+', so "soupe aux pois" gives "soupe+aux+pois". %5B
        // and %5D are the encoded brackets of search[query].
        var urlString = baseUrl + "/recettes/recherche?search%5Bquery%5D=" + URLEncoder.encode(searchText, "UTF-8")
        // Page 1 adds no page parameter; page 3 appends &search%5Bpage%5D=3.
        if (currentPage > 1) urlString += "&search%5Bpage%5D=$currentPage"

        // The completion handler is called from inside this coroutine on Dispatchers.Main.
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(urlString)

                val results: MutableList<ParsedRecipe> = ArrayList()

                // If no matching section is found, results stays empty and the handler still gets
                // an empty list rather than an error.
                val searchResults = doc.select("section[id*=search-results]").first()
                if (searchResults != null) {
                    for (item in searchResults.select("article[class*=result]")) {
                        val recipe = ParsedRecipe()

                        val titleElt = item.select("h4[class*=title]").first()
                        if (titleElt != null) {
                            val title = titleElt.text()
                            recipe.name = title.htmlStripped()
                        }

                        // Articles whose title is missing or blank are skipped entirely.
                        if (recipe.name.isNotEmpty()) {
                            val linkElement = item.select("a[href]").first()
                            if (linkElement != null) {
                                val partialURL = linkElement.attr("href")
                                // The href is appended directly to baseUrl.
                                recipe.importedUrl = (baseUrl + partialURL).encodeUrl()
                            }

                            val sourceElement = item.select("source[srcset]").first()
                            if (sourceElement != null) {
                                // Keeps only the first srcset candidate, so "a.jpg, b.jpg 2x"
                                // splits into "a.jpg," and then becomes "a.jpg".
                                val imageURLString = sourceElement.attr("srcset").trim().split(Regex("\\s+")).first().removeSuffix(",")
                                recipe.imageUrl = imageURLString.encodeUrl()
                            }

                            // Nothing is read for times or ratings here, so they are explicitly
                            // set to zero.
                            recipe.cookingTime = 0
                            recipe.preparationTime = 0
                            recipe.rating = 0f
                            recipe.numRatings = 0

                            results.add(recipe)
                        }
                    }
                }

                completionHandler(results, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
