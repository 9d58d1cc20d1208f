/*
 * Builds a search URL for the Recettes du Québec site, downloads the results page inside a
 * coroutine on the main dispatcher, and turns each result article into a ParsedRecipe with a name,
 * an absolute link and an image. The completion handler receives the parsed list, or an empty list
 * if any exception is thrown, and in both cases passes appendRecipes as the append flag.
 */
package com.cyrilio.cuisine.recipes.recettesquebec

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import timber.log.Timber

class RecettesQuebecRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://www.recettes.qc.ca"
    override var headerText = "Recettes Du Québec"
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (recipes: List<ParsedRecipe>, shouldAppend: Boolean) -> Unit
    ) {
        val encodedSearchText = URLEncoder.encode(searchText, "utf-8")
        // The %5B and %5D are percent-encoded square brackets, so the query key reads
        // search[query]; only the user text is URL-encoded here.
        var urlString = "$baseUrl/recettes/recherche?search%5Bquery%5D=$encodedSearchText"
        // Page 1 or lower sends no page parameter; for example, currentPage 3 appends
        // &search%5Bpage%5D=3.
        if (currentPage > 1) {
            urlString += "&search%5Bpage%5D=${currentPage}"
        }

        uiScope.launch {
            try {
                val doc: Document = downloadHTMLDocument(urlString)
                val recipes = mutableListOf<ParsedRecipe>()

                for (recipeElement in doc.select("article[class*=result]")) {
                    val recipe = ParsedRecipe()

                    recipeElement.select("h4[class*=title]").first()?.let { titleElement ->
                        recipe.name = titleElement.text().htmlStripped()
                    }

                    // Result articles without a title text are skipped entirely and never reach
                    // the list.
                    if (recipe.name.isNotEmpty()) {
                        recipeElement.select("a[href]").first()?.let { urlElement ->
                            var urlStr = urlElement.attr("href")

                            // Fix URL
                            if (urlStr.startsWith("//")) {
                                urlStr = "https:$urlStr"
                            } else if (urlStr.startsWith("/")) {
                                urlStr = "$baseUrl$urlStr"
                            }

                            recipe.importedUrl = urlStr.encodeUrl()
                        }


                        recipeElement.select("img[src]").first()?.let { imageElement ->
                            var imgString = imageElement.attr("src")
                            if (imgString.startsWith("//")) {
                                imgString = "https:$imgString"
                            } else if (imgString.startsWith("/")) {
                                imgString = "$baseUrl$imgString"
                            }
                            // Check for default image
                            if (imgString.contains("default-recipe.jpg")) {
                                imgString = ""
                            }
                            recipe.imageUrl = imgString.encodeUrl()
                        }

                        // The results page is not read for times or ratings, so these are set to
                        // zero.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.rating = 0.0f
                        recipe.numRatings = 0

                        recipes.add(recipe)
                    }
                }

                completionHandler(recipes, appendRecipes)

            } catch (e: Exception) {
                // The error is logged and an empty list is still delivered, so the caller always
                // gets a callback even when a download or parse fails.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
