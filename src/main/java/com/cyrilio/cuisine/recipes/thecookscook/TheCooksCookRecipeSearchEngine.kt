/*
 * Runs a keyword search on The Cook's Cook and turns each result section of the returned page into
 * a lightweight ParsedRecipe holding a name, page URL and image URL. searchRecipes builds the
 * search address, adding a page segment when needed. It downloads the page in a main-dispatcher
 * coroutine and keeps only sections that have both a title and a link under the recipes path. The
 * callback always receives the appendRecipes flag, with an empty list when anything throws.
 */
package com.cyrilio.cuisine.recipes.thecookscook

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class TheCooksCookRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl: String = "https://thecookscook.com"
    override var headerText: String = "The Cook's Cook"
    /**
     * Passed as the append argument with every callback, on success and on failure.
     */
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (parsedRecipes: List<ParsedRecipe>, append: Boolean) -> Unit
    ) {
        // Spaces become "+", so "beef stew" gives "beef+stew". Other reserved characters are
        // percent-encoded, and repeated spaces leave "++".
        val formattedSearchText = URLEncoder.encode(searchText, "UTF-8")
        var searchUrl = baseUrl
        if (currentPage > 1) {
            searchUrl += "/page/$currentPage"
        }
        searchUrl += "/?s=${formattedSearchText}"

        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(searchUrl)

                val parsedRecipes = mutableListOf<ParsedRecipe>()

                // Every section element is a candidate result, and sections that are not recipes
                // are dropped by the check further down.
                for (element in doc.select("section")) {
                    val recipe = ParsedRecipe()

                    // Recipe name
                    var linkFound = false
                    var rootElement = element.select("h1").first()
                    if (rootElement != null) {
                        recipe.name = rootElement.text().htmlStripped()
                    }

                    // Recipe URL
                    rootElement = element.select("a[href*=https://thecookscook.com/recipes/]").first()
                    if (rootElement != null) {
                        var recipeUrl = rootElement.attr("href")
                        if (recipeUrl.startsWith("//")) {
                            recipeUrl = "https:$recipeUrl"
                        } else if (recipeUrl.startsWith("/")) {
                            recipeUrl = "$baseUrl$recipeUrl"
                        }
                        // Taken from the section's first link under the recipes path, the same one
                        // matched under urlPrefix.
                        recipe.importedUrl = recipeUrl.encodeUrl()
                    }

                    // Check for valid recipe URL
                    var urlPrefix = "https://thecookscook.com/recipes/"
                    // This is the same selector as in the URL step above, so linkFound is true
                    // exactly when importedUrl was set.
                    rootElement = element.select("a[href*=$urlPrefix]").first()
                    if (rootElement != null) {
                        linkFound = true
                    }

                    // A name alone is not enough: sections without a recipes link are skipped, as
                    // are linked sections whose h1 is missing or empty.
                    if (recipe.name.isNotEmpty() && linkFound) {
                        // Recipe image URL
                        rootElement = element.select("img[src]").first()
                        if (rootElement != null) {
                            var imageUrl = rootElement.attr("src")
                            if (imageUrl.startsWith("//")) {
                                imageUrl = "https:$imageUrl"
                            } else if (imageUrl.startsWith("/")) {
                                imageUrl = "$baseUrl$imageUrl"
                            }
                            recipe.imageUrl = imageUrl.encodeUrl()
                        }

                        // Search results carry no times or ratings, so these are zeroed rather
                        // than given the recipe defaults.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.rating = 0.0f
                        recipe.numRatings = 0

                        parsedRecipes.add(recipe)
                    }
                }
                completionHandler(parsedRecipes, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                // A failure reports an empty list rather than skipping the callback.
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
