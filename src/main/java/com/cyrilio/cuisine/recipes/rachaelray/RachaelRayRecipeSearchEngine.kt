/*
 * Builds a search URL for the Rachael Ray site that is limited to recipe content. It downloads the
 * page in a coroutine on the main dispatcher and turns each search-result article into a
 * ParsedRecipe. The results go to the completion handler together with appendRecipes. If an
 * exception occurs, it logs the error and sends an empty list instead.
 */
package com.cyrilio.cuisine.recipes.rachaelray

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import timber.log.Timber
import java.net.URLEncoder

class RachaelRayRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.rachaelrayshow.com"
    override var headerText = "Rachael Ray"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // The search text is URL-encoded as UTF-8. The fixed filter parameter after it limits
        // results to the recipe content type.
        var url = "$baseUrl/search?keywords=${URLEncoder.encode(searchText, "UTF-8") }&f%5B0%5D=content_type%3Arecipe"
        // the site's page index is zero-based
        if (currentPage > 1) {
            // For example, currentPage 2 adds page=1. Page 1 or lower adds no page parameter.
            url += "&page=${currentPage - 1}"
        }

        // The coroutine runs on Dispatchers.Main, so the completion handler is invoked on the main
        // thread.
        uiScope.launch {
            var parsedDocument: Document? = null
            try {
                parsedDocument = downloadHTMLDocument(url)

                val recipeNodes = parsedDocument.select("article[class*=search-result]")

                val parsedRecipes: MutableList<ParsedRecipe> = mutableListOf()

                for (recipeNode in recipeNodes) {
                    var recipe = ParsedRecipe()

                    recipeNode.select("h3").first()?.let { recipe.name = it.text().htmlStripped() }
                    // Articles with no h3 heading, or with empty heading text, are skipped
                    // entirely.
                    if (recipe.name.isNotEmpty()) {
                        // Each link containing "/recipes" overwrites importedUrl, so the last
                        // matching link wins. Because baseUrl is prepended, the href is treated as
                        // site-relative.
                        for (aTag in recipeNode.select("a[href]")) {
                            val href = aTag.attr("href")
                            if (href.contains("/recipes")) {
                                recipe.importedUrl = baseUrl + href
                            }
                        }
                        val recipeNodeImage = recipeNode.select("img[src]").first()
                        if (recipeNodeImage != null) {
                            var srcUrl = recipeNodeImage.attr("src")
                            if (srcUrl.startsWith("//")) {
                                srcUrl = "https:$srcUrl"
                            } else if (srcUrl.startsWith("/")){
                                srcUrl = "$baseUrl$srcUrl"
                            }
                            recipe.imageUrl = srcUrl
                        }
                        // Timing and rating are not read from the result card, so they are set to
                        // zero.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.numRatings = 0
                        recipe.rating = 0.0f

                        parsedRecipes.add(recipe)
                    }
                }
                completionHandler.invoke(parsedRecipes, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler.invoke(listOf(), appendRecipes)
            }
        }
    }

}
