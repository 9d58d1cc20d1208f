/*
 * Builds a site search URL from the query text and page number and downloads it on a main-thread
 * coroutine. Each result tile link is turned into a lightweight ParsedRecipe holding a name, a
 * link and an image, with times and ratings zeroed. The list is passed to the completion handler
 * together with appendRecipes. A failure is logged and reported as an empty list with the same
 * flag.
 */
package com.cyrilio.cuisine.recipes.kpourkatrine

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jsoup.nodes.Document

import java.net.URLEncoder

import timber.log.Timber

class KPourKatrineRecipeSearchEngine: RecipeSearchEngine() {
    override var baseUrl: String = "https://www.kpourkatrine.com"
    override var headerText: String = "K Pour Katrine"
    /**
     * Passed back with every result, including failures, so the caller can tell whether to append
     * the page.
     */
    override var appendRecipes: Boolean = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // Splits on single spaces, so "tarte aux pommes" becomes "tarte+aux+pommes". Doubled
        // spaces leave empty terms ("a++b"). Each term is URL-encoded.
        val strArray = searchText.split(" ")
        val encodedSearchTerms = strArray.joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        val searchPath = if (currentPage > 1) "/fr/page/${currentPage}/?s=" else "/fr/?s="

        val url = "${baseUrl}${searchPath}${encodedSearchTerms}&cat=40"

        uiScope.launch {
            try {
                // Download the data
                val docHTML: Document = downloadHTMLDocument(url)

                val parsedRecipeList = mutableListOf<ParsedRecipe>()


                // Each anchor whose class contains tile-article__wrapper yields one recipe, in
                // page order, even if its title or image is missing.
                docHTML.select("a[class*=tile-article__wrapper]").forEach { it ->
                    val recipe = ParsedRecipe()

                    // Get title
                    it.select("div[class*=tile-article__title]").first()?.let { el ->
                        recipe.name = el.text().htmlStripped()
                    }

                    // Recipe URL
                    recipe.importedUrl =  it.attr("href").encodeUrl()

                    // Get the recipe image
                    it.select("img[src]").first()?.let { el ->
                        var imgUrl = el.attr("src")
                        imgUrl = if (imgUrl.startsWith("//"))
                            "https:$imgUrl"
                        else if (imgUrl.startsWith("/"))
                            "$baseUrl$imgUrl"
                        else
                            imgUrl

                        recipe.imageUrl = imgUrl.encodeUrl().replace("%25C5%2593", "œ")
                    }

                    // Default times and rating
                    recipe.cookingTime = 0
                    // Tiles carry no times or ratings, so zeros are filled in until the full page
                    // is parsed.
                    recipe.preparationTime = 0
                    recipe.rating = 0.0f
                    recipe.numRatings = 0

                    // Add parsed recipe to list
                    parsedRecipeList.add(recipe)

                }

                // Return results
                completionHandler(parsedRecipeList, appendRecipes)

            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))

                // An empty list, rather than null, signals a failed search.
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
