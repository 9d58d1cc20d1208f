/*
 * Builds a site search URL from a free-text query and a page number, then downloads that results
 * page in a coroutine on the main dispatcher. Each search-result block becomes a ParsedRecipe with
 * a name, a link and an image. The list goes to completionHandler together with appendRecipes. If
 * the download or the parsing throws, the handler receives an empty list instead.
 */
package com.cyrilio.cuisine.recipes.butterballcanada

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class ButterballCanadaRecipeSearchEngine: RecipeSearchEngine() {

    override var baseUrl = "https://www.butterball.ca"
    /**
     * Also used as the label in the error log message when a search fails.
     */
    override var headerText = "Butterball Canada"
    /**
     * Passed unchanged as the second argument of the completion handler, on success and on failure
     * alike.
     */
    override var appendRecipes = true

    /**
     * Coroutines launched in this scope use the main dispatcher, so the completion handler runs
     * there.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {

        // Build URL
        val search = searchText.split(" ").joinToString(separator = "+") { URLEncoder.encode(it, "UTF-8") }

        // The query was split on single spaces, each word URL-encoded and the words joined with
        // '+', so "roast turkey" becomes roast+turkey and a double space yields "++".
        var url = baseUrl
        // Page 1, 0 or a negative page uses the bare site URL, while page 3 inserts /page/3 before
        // the query.
        if (currentPage > 1) {
            url += "/page/$currentPage"
        }

        if (LanguageUtils.isAppFrench()) {
            url += "/?lang=fr&s=$search"
        }
        else {
            url += "/?s=$search"
        }

        uiScope.launch {
            // Parse our HTML file
            try {
                // The download sits inside the try so network and parsing errors reach the catch
                // below.
                val doc = downloadHTMLDocument(url)

                // Create our list
                val resultsList: MutableList<ParsedRecipe> = ArrayList<ParsedRecipe>()

                // Grab the info
                val resultsDiv = doc.select("div[class*=search-result]")
                for (el in resultsDiv) {
                    // New recipe
                    val recipe = ParsedRecipe()

                    // Name
                    val nameEl = el.select("h4[class*=list-group-item-heading]").first()
                    if (nameEl != null) {
                        // The heading text includes the text of its nested span, and removeSuffix
                        // drops that text only when the name ends with it exactly; otherwise the
                        // name is kept unchanged.
                        var name = nameEl.text().htmlStripped()
                        val nameSuffixEl = nameEl.select("span").first()
                        if (nameSuffixEl != null) {
                            val nameSuffix = nameSuffixEl.text()
                            name = name.removeSuffix(nameSuffix)
                        }
                        recipe.name = name.trim()
                    }
                    // Link
                    val linkEl = el.select("a[class*=list-group-item]").first()
                    if (linkEl != null) {
                        // Protocol-relative links get "https:" and root-relative links get baseUrl
                        // in front, while absolute links are kept as they are.
                        var link = linkEl.attr("href")
                        if (link.startsWith("//"))
                            link = "https:$link"
                        else if (link.startsWith("/"))
                            link = "$baseUrl$link"
                        recipe.importedUrl = link.encodeUrl()
                    }

                    // A result is kept only when its name is not empty; otherwise the image lookup
                    // is skipped and the recipe is discarded.
                    if (recipe.name.isNotEmpty()) {

                        // Image
                        val imageEl = el.select("img[src]").first()
                        if (imageEl != null) {
                            var imageUrl = imageEl.attr("src")
                            if (imageUrl.startsWith("//"))
                                imageUrl = "https:$imageUrl"
                            else if (imageUrl.startsWith("/"))
                                imageUrl = "$baseUrl$imageUrl"
                            recipe.imageUrl = imageUrl.encodeUrl()
                        }

                        // Set times and rating
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.rating = 0f
                        recipe.numRatings = 0

                        // Add to our list
                        resultsList.add(recipe)
                    }

                }

                completionHandler(resultsList, appendRecipes)
            }
            catch (e: Exception) {
                // The original exception is wrapped in a new one that carries the site name, and
                // the caller still gets a callback with an empty list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
