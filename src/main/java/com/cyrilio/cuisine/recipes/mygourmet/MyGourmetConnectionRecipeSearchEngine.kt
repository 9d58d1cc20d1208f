/*
 * Searches one recipe website for a query and turns its HTML results page into ParsedRecipe
 * entries. searchRecipes builds a paged search URL, downloads the page in a coroutine through the
 * inherited downloadHTMLDocument, then reads a title, a link and an image from each post block. It
 * passes the list and a more-results flag to the caller's completion handler. Any exception during
 * this work is logged and answered with an empty list.
 */
package com.cyrilio.cuisine.recipes.mygourmet

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class MyGourmetConnectionRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl : String = "https://www.mygourmetconnection.com"
    override var headerText = "My Gourmet Connection"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // Each space-separated word is URL-encoded on its own and the words are joined with "+",
        // so "chicken & rice" becomes "chicken+%26+rice".
        val bareSearchText = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        var urlString = baseUrl
        // Page 1, and any lower value, uses the bare site URL, while page 3 gives
        // "<baseUrl>/page/3/?s=...".
        if (currentPage > 1) {
            urlString += "/page/$currentPage"
        }

        urlString += "/?s=$bareSearchText"

        // The coroutine runs on Dispatchers.Main, so completionHandler is invoked on the main
        // thread.
        uiScope.launch {
            try {
                val theDocument = downloadHTMLDocument(urlString)
                val results = mutableListOf<ParsedRecipe>()

                val theRecipes = theDocument.select("div[class*=each-post]")
                theRecipes.forEach{ theElement ->
                    val recipe = ParsedRecipe()

                    val nameElement = theElement.select("h2[class*=recipe-title]").first()
                    if (nameElement != null) {
                        val name = nameElement.text()
                        recipe.name = name.htmlStripped()
                    }

                    val linkElement = theElement.select("a[href]").first()
                    if (linkElement != null) {
                        val recipeURL = linkElement.attr("href")
                        recipe.importedUrl = recipeURL
                    }

                    // Entries missing either a title or a link are dropped, so results can be
                    // shorter than the number of post blocks.
                    if (recipe.name.isNotEmpty() && recipe.importedUrl.isNotEmpty()) {
                        // Prefer the lazy-loaded image source, fall back to the plain one
                        var imageURL = ""
                        val imageElement = theElement.select("img[data-src]").first()
                        if (imageElement != null) {
                            imageURL = imageElement.attr("data-src")
                        }
                        if (imageURL.isBlank()) {
                            val imageElementSrc = theElement.select("img[src]").first()
                            if (imageElementSrc != null) {
                                imageURL = imageElementSrc.attr("src")
                            }
                        }

                        // A protocol-relative "//host/x.jpg" gets "https:" and a root-relative
                        // "/x.jpg" gets baseUrl in front. Any other value, including an empty one,
                        // is kept unchanged.
                        if (imageURL.startsWith("//")) {
                            imageURL = "https:$imageURL"
                        } else if (imageURL.startsWith("/")) {
                            imageURL = "${baseUrl}$imageURL"
                        }
                        recipe.imageUrl = imageURL

                        // The results page gives no times or ratings, so these fields are set to
                        // zero.
                        recipe.preparationTime = 0
                        recipe.cookingTime = 0
                        recipe.numRatings = 0
                        recipe.rating = 0.0f

                        results.add(recipe)
                    }
                }

                // The flag only mirrors appendRecipes, which is true here, even when this page
                // yielded no recipes.
                val moreResults = appendRecipes
                completionHandler(results, moreResults)
            } catch (error: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${error.localizedMessage}"))
                // A failed download or parse still gets a reply, with an empty list and the same
                // flag.
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
