/*
 * Searches a recipe website by building a paged search URL, downloading the results page in a
 * coroutine on the main dispatcher, and turning each matching article element into a ParsedRecipe.
 * searchRecipes returns before any results arrive, and the caller receives them only through
 * completionHandler, along with the appendRecipes flag. If download or parsing throws, the error
 * is logged and the handler gets an empty list instead.
 */
package com.cyrilio.cuisine.recipes.thegirlwhoateeverything

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.net.URLEncoder

import timber.log.Timber

class TheGirlWhoAteEverythingRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.the-girl-who-ate-everything.com"
    override var headerText = "The Girl Who Ate Everything"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {

        val searchWords = searchText.split(" ")
        // Each word is URL-encoded on its own and joined with "+", so "chicken pot pie" becomes
        // "chicken+pot+pie". Consecutive spaces yield empty words, so "a  b" becomes "a++b".
        val formattedSearchText = searchWords.joinToString(separator = "+") { URLEncoder.encode(it, "UTF-8") }

        var urlString = baseUrl
        // Page 1 uses the bare site root, while page 2 gives ".../page/2/?s=chicken+pot+pie".
        if (currentPage > 1) {
            urlString = "$urlString/page/$currentPage"
        }
        urlString += "/?s=$formattedSearchText"

        // The completion handler is called from this coroutine on the main dispatcher.
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(urlString)

                val articleElements = document.select("article[class*=item]")
                val recipes = mutableListOf<ParsedRecipe>()
                for (articleElement in articleElements) {
                    val recipe = ParsedRecipe()
                    // A recipe keeps an empty name or URL when its title element or link element
                    // is missing.
                    val titleElement = articleElement.select("h2[class*=title]").first()
                    titleElement?.let {
                        recipe.name = it.text().htmlStripped()
                    }
                    val urlElement = articleElement.select("a[href]").first()
                    urlElement?.let {
                        recipe.importedUrl = it.attr("href")
                    }

                    // keep only entries that have both a name and a URL
                    if (recipe.name.isNotEmpty() && recipe.importedUrl.isNotEmpty()) {
                        val imageElement = articleElement.select("img[src]").first()
                        imageElement?.let {
                            var imageURLString = it.attr("src")
                            // A protocol-relative source gets an "https:" prefix, and a
                            // root-relative source gets the site base URL in front of it.
                            if (imageURLString.startsWith("//")) {
                                imageURLString = "https:$imageURLString"
                            } else if (imageURLString.startsWith("/")) {
                                imageURLString = baseUrl + imageURLString
                            }
                            recipe.imageUrl = imageURLString
                        }
                        // Search results carry no times or ratings, so these are zero.
                        recipe.preparationTime = 0
                        recipe.cookingTime = 0
                        recipe.numRatings = 0
                        recipe.rating = 0f
                        recipes.add(recipe)
                    }
                }
                completionHandler(recipes, appendRecipes)
            }
            catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(mutableListOf(), appendRecipes)
            }
        }
    }
}
