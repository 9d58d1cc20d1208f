/*
 * Searches the recipe site by building a search-results URL from the query and downloading that
 * page in a coroutine on the main dispatcher. Each matching result link then becomes a
 * ParsedRecipe with a name, an absolute page URL and an image URL. Only page 1 is fetched. Any
 * other page, and any error, gives an empty list. Results always go to the completion handler
 * together with appendRecipes.
 */
package com.cyrilio.cuisine.recipes.delish

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import timber.log.Timber
import java.net.URLEncoder

class DelishRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.delish.com"
    override var headerText = "Delish"
    override var appendRecipes = true

    /**
     * The completion handler is called from coroutines started here on the main dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Spaces become "+" for the query string, and each term is form-encoded. Repeated
        // spaces give empty terms: "a  b" becomes "a++b".
        val serpHTMLText = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }

        val serpURLString = baseUrl + "/search/?q=" + serpHTMLText

        // Pages after the first get an empty list right away, without any request.
        if (currentPage == 1) {
            uiScope.launch {
                try {
                    val serpDocument = downloadHTMLDocument(serpURLString)

                    val recipes = arrayListOf<ParsedRecipe>()
                    // Each result card is an anchor whose class attribute contains this token.
                    val elements = serpDocument.select("a[class*=enk2x9t2]")
                    for (i in elements) {
                        val recipe = ParsedRecipe()
                        i.select("h2").first()?.let {
                            recipe.name = it.text().htmlStripped()
                        }

                        // Cards with no h2 text are skipped, so their link and image are never
                        // read.
                        if (recipe.name.isNotEmpty()) {
                            var importedHtmlUrl = i.attr("href")
                            if (importedHtmlUrl.startsWith("//")) {
                                importedHtmlUrl = "https:$importedHtmlUrl"
                            } else if (importedHtmlUrl.startsWith("/")) {
                                importedHtmlUrl = baseUrl + importedHtmlUrl
                            }
                            recipe.importedUrl = importedHtmlUrl.encodeUrl()

                            i.select("img").first()?.let {
                                var imageUrl = it.attr("src")

                                if (imageUrl.startsWith("//")) {
                                    imageUrl = "https:$imageUrl"
                                } else if (imageUrl.startsWith("/")) {
                                    imageUrl = baseUrl + imageUrl
                                }
                                recipe.imageUrl = imageUrl.encodeUrl()
                            }
                            // Search cards give no times or ratings, so these are set to zero.
                            recipe.cookingTime = 0
                            recipe.preparationTime = 0
                            recipe.rating = 0.0f
                            recipe.numRatings = 0
                            recipes.add(recipe)
                        }
                    }

                    completionHandler(recipes, appendRecipes)
                } catch (error: Exception) {
                    // Any exception from the download or parsing is logged here and turned into an
                    // empty result, so it does not escape the coroutine.
                    Timber.e(Exception("Unexpected error reading HTML - $headerText: ${error.localizedMessage}"))
                    completionHandler(emptyList(), appendRecipes)
                }
            }
        } else {
            completionHandler(emptyList(),  appendRecipes)
        }
    }
}
