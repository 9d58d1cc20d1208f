/*
 * Searches the recipe site for the app's language and turns its HTML search results into
 * ParsedRecipe objects. searchRecipes builds a search URL from the text, page number and language,
 * then launches a coroutine that downloads the page with downloadHTMLDocument. It walks each
 * search-result list item and passes the collected recipes, with the appendRecipes flag, to the
 * completion handler. On failure it logs the error and passes an empty list instead.
 */
package com.cyrilio.cuisine.recipes.lesoeufs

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

internal class LesOeufsRecipeSearchEngine : RecipeSearchEngine() {
    /**
     * The host is picked once, when the engine is created, from the app language.
     */
    override var baseUrl: String = if (LanguageUtils.isAppFrench()) "https://www.lesoeufs.ca" else "https://www.eggs.ca"
    override var headerText: String = if (LanguageUtils.isAppFrench()) "Les Oeufs" else "Eggs.ca"
    override var appendRecipes: Boolean = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (parsedRecipes: List<ParsedRecipe>, appendRecipes: Boolean) -> Unit
    ) {
        // Each space-separated word is encoded on its own and joined with "+", so "apple pie"
        // gives "apple+pie" and a double space gives an empty word, as in "a++b".
        val search = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }

        //Les Oeufs: https://www.lesoeufs.ca/recherche/SOLRSearchForm?terms=pie

        var url = baseUrl + (if (LanguageUtils.isAppFrench()) {
            "/recherche/SOLRSearchForm?terms="
        } else {
            "/search/SOLRSearchForm?terms="
        }) + search + "&facet=Recipe"
        if (LanguageUtils.isAppFrench()) {
            url += "&locale=fr-CA"
        }
        // Page 1 sends no page parameter; page 3 appends "&page=3".
        if (currentPage > 1) {
            url += "&page="+currentPage
        }

        // The download and parsing run on the main dispatcher, so the completion handler is called
        // on that dispatcher too.
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                val recipes = mutableListOf<ParsedRecipe>()
                val possibleRecipes = doc.select("li[class*=search-result]")
                for ((_, possibleRecipe) in possibleRecipes.withIndex()) {
                    val recipe = ParsedRecipe()

                    val titleHTML = possibleRecipe.select("span[class*=search-result__title]").first()
                    if (titleHTML != null) {
                        recipe.name = titleHTML.text().htmlStripped()
                    }

                    val urlHTML = possibleRecipe.select("a[href]").first()
                    if (urlHTML != null) {
                        var thisUrl = urlHTML.attr("href")
                        if (thisUrl.startsWith("//")) {
                            thisUrl = "https:$thisUrl"
                        } else if (thisUrl.startsWith("/recettes") || thisUrl.startsWith("/recipes")) {
                            thisUrl = "$baseUrl$thisUrl"
                        }
                        recipe.importedUrl = thisUrl.encodeUrl()
                    }

                    if (recipe.name.isNotEmpty()) {
                        // If it didn't have title text, then it is a bogus search result
                        val thumbnailElement = possibleRecipe.select("img[src]").first()
                        if (thumbnailElement != null) {
                            var thumbnailUrl = thumbnailElement.attr("src")
                            if (thumbnailUrl.startsWith("//")) {
                                thumbnailUrl = "https:$thumbnailUrl"
                            } else if (thumbnailUrl.startsWith("/assets")) {
                                thumbnailUrl = "$baseUrl$thumbnailUrl"
                            }
                            recipe.imageUrl = thumbnailUrl.encodeUrl()
                        }

                        // Search results give no timing or rating data, so these are set to zero.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.numRatings = 0

                        recipes.add(recipe)
                    }
                }

                completionHandler(recipes, appendRecipes)
            } catch (e: Exception) {
                // Any exception from the download or parsing ends up here, and the caller still
                // receives an empty result list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: " + e.localizedMessage))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
