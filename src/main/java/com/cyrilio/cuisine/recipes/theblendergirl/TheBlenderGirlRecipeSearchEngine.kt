/*
 * Runs a site search and turns the results page into a list of ParsedRecipe entries that carry
 * only a name, a link and an image. The query URL is built first; then, in a coroutine on the main
 * dispatcher, the page is downloaded and each recipe article is read. The list goes to the handler
 * along with appendRecipes. On any error, an empty list is passed instead.
 */
package com.cyrilio.cuisine.recipes.theblendergirl

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class TheBlenderGirlRecipeSearchEngine: RecipeSearchEngine() {

    override var baseUrl: String = "https://www.theblendergirl.com"
    override var headerText: String = "The Blender Girl"
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int,
                               completionHandler: (recipes: List<ParsedRecipe>, append: Boolean) -> Unit) {
        // Spaces become "+" and each word is percent-encoded, so "green smoothie" gives "green+smoothie".
        val searchStr = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        // Page 1 uses the root path, and later pages insert the page number: page 3 for "green
        // smoothie" gives baseUrl + "/page/3/?s=green+smoothie".
        val urlEnd = if (currentPage > 1) "/page/$currentPage/?s=" else "/?s="
        val queryURL = baseUrl + urlEnd + searchStr

        uiScope.launch {

            try {
                val doc = downloadHTMLDocument(queryURL)
                val recipes: MutableList<ParsedRecipe> = arrayListOf()
                doc.select("article[class*=type-recipe]").forEach { element ->
                    val recipe = ParsedRecipe()
                    element.select("h2[class*=entry-title]").first()?.let {
                        recipe.name = it.text().htmlStripped()
                    }

                    // Articles whose name is empty are skipped entirely, with no link or image
                    // read.
                    if (recipe.name.isNotEmpty()) {
                        element.select("a[href]").first()?.let {
                            var importedUrl = it.attr("href")
                            if (importedUrl.startsWith("//")) {
                                importedUrl = "https:" + importedUrl
                            } else if (importedUrl.startsWith("/")) {
                                importedUrl = baseUrl + importedUrl
                            }
                            recipe.importedUrl = importedUrl.encodeUrl()
                        }

                        element.select("img[src]").first()?.let {
                            recipe.imageUrl = it.attr("src").encodeUrl()
                        }

                        // Times and ratings are not read from results and are set to zero.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0

                        recipe.rating = 0f
                        recipe.numRatings = 0

                        recipes.add(recipe)
                    }
                }

                // appendRecipes, which is true, is passed both on success and with the empty list
                // on failure.
                completionHandler(recipes, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }

    }
}
