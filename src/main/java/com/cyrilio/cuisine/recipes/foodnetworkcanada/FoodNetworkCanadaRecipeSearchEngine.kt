/*
 * Searches the site by fetching one page of search results and turning each recipe card into a
 * ParsedRecipe with name, link and image. searchRecipes builds the URL from the text and page
 * number, then downloads and scans the page in a main-dispatcher coroutine. It hands the list to
 * completionHandler along with appendRecipes, or an empty list if anything throws.
 */
package com.cyrilio.cuisine.recipes.foodnetworkcanada

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class FoodNetworkCanadaRecipeSearchEngine : RecipeSearchEngine() {

    override var headerText = "Food Network Canada"
    override var baseUrl = "https://www.foodnetwork.ca"
    /**
     * Passed with every completion, including the empty list on failure.
     */
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit,
    ) {
        // The text is percent-encoded for use as a path segment, e.g. "apple pie" becomes
        // "apple%20pie".
        val escapedSearch = URLEncoder.encode(searchText, "UTF-8").replace("+", "%20")

        var searchUrl = "$baseUrl/search/$escapedSearch"
        // Page 1 (or lower) uses the bare search URL. Page 3 for "apple pie" gives
        // ".../search/apple%20pie/?page=3".
        if (currentPage > 1) {
            searchUrl += "/?page=$currentPage"
        }

        uiScope.launch {
            try {
                val htmlDocument = downloadHTMLDocument(searchUrl)

                val parsedRecipeList = mutableListOf<ParsedRecipe>()

                // The class selector matches any class attribute containing "ce_recipe" as a
                // substring.
                for (recipeDiv in htmlDocument.select("div[class*=ce_recipe]")) {

                    val parsedRecipe = ParsedRecipe()

                    recipeDiv.select("h2[class*=post-block__title]").first()?.text()?.let {
                        parsedRecipe.name = it.htmlStripped()
                    }
                    // Cards without a title are skipped entirely.
                    if (parsedRecipe.name.isEmpty()) {
                        continue
                    }

                    // The card's first link is taken as the recipe URL.
                    recipeDiv.select("a[href]").first()?.attr("href")?.let {
                        parsedRecipe.importedUrl = it.encodeUrl()
                    }

                    recipeDiv.select("img[src]").first()?.attr("src")?.let {
                        // Protocol-relative sources starting with "//" get "https:" prefixed. Site
                        // paths starting with "/static" get baseUrl prefixed. Anything else is
                        // used unchanged.
                        val imgrl = when {
                            it.startsWith("//") -> "https:$it"
                            it.startsWith("/static") -> "$baseUrl$it"
                            else -> it
                        }
                        parsedRecipe.imageUrl = imgrl.encodeUrl()
                    }

                    // Result cards carry no times or ratings, so these are zeroed.
                    parsedRecipe.cookingTime = 0
                    parsedRecipe.preparationTime = 0
                    parsedRecipe.rating = 0f
                    parsedRecipe.numRatings = 0

                    parsedRecipeList.add(parsedRecipe)
                }

                completionHandler(parsedRecipeList, appendRecipes)
            } catch (ex: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
