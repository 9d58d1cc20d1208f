/*
 * Searches PBS Food for recipes. It builds a search URL from the words and page number, downloads
 * the results page, and makes one ParsedRecipe from each div.item that has a title. Each kept
 * result carries its name, link, image and zeroed times and ratings. The list is sent to the
 * handler together with appendRecipes, and an empty list is sent if anything throws.
 */
package com.cyrilio.cuisine.recipes.pbsfood

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber
import java.net.URLEncoder

class PBSFoodRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://www.pbs.org/food"
    override var headerText = "PBS Food"
    /**
     * Passed unchanged with every result, including the empty list sent on error.
     */
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (recipes: List<ParsedRecipe>, append: Boolean) -> Unit
    ) {
        // Each space-separated word is URL-encoded on its own and joined with "+". For example,
        // "apple pie" becomes "apple+pie", and a double space leaves an empty token, giving
        // "apple++pie".
        val searchString = searchText.split(" ").joinToString(separator = "+") { URLEncoder.encode(it, "UTF-8") }
        // Pages 1 and below use the root path. Page 3 gives "$baseUrl/page/3/?s=apple+pie".
        val pageString = if (currentPage > 1) "/page/${currentPage}/?s=" else "/?s="
        val url = "$baseUrl$pageString$searchString"

        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)
                val parsedRecipes = ArrayList<ParsedRecipe>()
                val articles = document.select("div.item")

                for (article in articles) {
                    val parsedRecipe = ParsedRecipe()

                    article.select("h2.entry-title")
                        .first()?.let {
                            parsedRecipe.name = it.text().htmlStripped()
                        }

                    article.select("a[href]")
                        .first()?.let {
                            parsedRecipe.importedUrl = it.attr("href")
                        }

                    // Items whose name is empty are dropped, and the image and zeroed fields are
                    // filled only for kept items.
                    if (parsedRecipe.name.isNotEmpty()) {
                        article.select("img[src]")
                            .first()?.let {
                            parsedRecipe.imageUrl = it.attr("src")
                        }

                        // The results page gives no times or ratings, so these are set to zero.
                        parsedRecipe.cookingTime = 0
                        parsedRecipe.preparationTime = 0
                        parsedRecipe.rating = 0.toFloat()
                        parsedRecipe.numRatings = 0

                        parsedRecipes.add(parsedRecipe)
                    }

                }
                completionHandler(parsedRecipes, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
