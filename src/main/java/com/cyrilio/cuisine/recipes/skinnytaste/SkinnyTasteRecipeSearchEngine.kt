/*
 * Searches the recipe site for a query and turns each result on the page into a ParsedRecipe
 * holding a name, a link and an image. searchRecipes builds the URL from the search words and the
 * page number. It then downloads the results page in a coroutine on the main dispatcher and reads
 * each post article. The recipes, or an empty list if anything fails, go to the completion handler
 * together with the appendRecipes flag.
 */
package com.cyrilio.cuisine.recipes.skinnytaste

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

class SkinnyTasteRecipeSearchEngine: RecipeSearchEngine() {
    override var baseUrl: String = "https://www.skinnytaste.com"
    override var headerText: String = "Skinny Taste"

    /**
     * Passed unchanged to every completionHandler call, on success and on failure alike.
     */
    override var appendRecipes: Boolean = true

    /**
     * completionHandler is always invoked from a coroutine launched in this Main-dispatcher scope.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Build the search URL.
        val queryParam = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        var searchUrl = baseUrl
        // Page 1 has no page segment; for example, "chicken soup" on page 2 gives baseUrl +
        // "/page/2/?s=chicken+soup".
        if (currentPage > 1) searchUrl += "/page/$currentPage"
        searchUrl += "/?s=${queryParam}"

        // Perform the search.
        uiScope.launch {
            try {
                // Download the HTML document of the search results.
                val document: Document = downloadHTMLDocument(searchUrl)

                // Proceed with the found recipes.
                val result = ArrayList<ParsedRecipe>()
                // Each article whose class contains "post" is one candidate; only the first
                // matching title, link and image inside it are used.
                for (element: Element in document.select("article[class*=post]")) {
                    var parsedRecipe = ParsedRecipe()

                    // Get the recipe name.
                    val nameElement = element.select("h2[class*=title]").first()
                    // Without a title the name keeps its default, and the entry is skipped below
                    // even if a link was found.
                    nameElement?.let {
                        parsedRecipe.name = it.text().htmlStripped()
                    }

                    // Get the recipe URL.
                    val linkElement = element.select("a[href]").first()
                    linkElement?.let {
                        parsedRecipe.importedUrl = it.attr("href").encodeUrl()
                    }

                    // Skip if no name was found.
                    if (parsedRecipe.name.isEmpty()) continue

                    // Get the recipe image URL.
                    val imageElement = element.select("img[src]").first()
                    imageElement?.let {
                        parsedRecipe.imageUrl = it.attr("src").encodeUrl()
                    }

                    // Times and rating fields are set to zero for every search result.
                    parsedRecipe.preparationTime = 0
                    parsedRecipe.cookingTime = 0
                    parsedRecipe.apply {
                        rating = 0.0F
                        numRatings = 0
                    }

                    // Add the parsed recipe.
                    result.add(parsedRecipe)
                }

                // Return the resulting recipes.
                completionHandler(result, appendRecipes)
            } catch (exception: Exception) {
                // Download and parse errors are logged rather than rethrown, so the caller still
                // gets a callback.
                Timber.e(Exception("Unexpected error reading HTML - ${headerText}: ${exception.localizedMessage}"))
                // Return an empty result.
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
