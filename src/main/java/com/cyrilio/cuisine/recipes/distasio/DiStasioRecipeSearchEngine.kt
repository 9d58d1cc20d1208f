/*
 * Builds a search URL for recipe listings on the configured site, downloads the page on a
 * main-thread coroutine scope, and turns each titled tile into a ParsedRecipe with only a name,
 * link and image. Results go back through the completion handler together with appendRecipes,
 * which is also passed with an empty list on failure.
 */
package com.cyrilio.cuisine.recipes.distasio

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import timber.log.Timber
import java.net.URLEncoder

class DiStasioRecipeSearchEngine: RecipeSearchEngine() {

    override var baseUrl: String = "https://www.joseedistasio.ca"
    override var headerText: String = "di Stasio"
    override var appendRecipes: Boolean = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (recipeSearchResults: List<ParsedRecipe>, canRecurse: Boolean) -> Unit) {

        // Each space-separated word is URL-encoded on its own and the words are joined with
        // underscores, so "tarte aux pommes" becomes "tarte_aux_pommes"; doubled spaces give empty
        // words and doubled underscores.
        val searchString: String = searchText.split(" ").joinToString("_") { URLEncoder.encode(it, "UTF-8") }

        // Page 1 uses the plain search path, while page 3 inserts "/page/3/" before the query.
        val pagingUrlPart: String =
                if (currentPage == 1)
                    "/recettes/?s="
                else "/recettes/page/$currentPage/?s="

        val searchPath = "$baseUrl$pagingUrlPart$searchString&cat=2%2C4"

        uiScope.launch {

            try {

                val doc: Document = downloadHTMLDocument(searchPath)

                val results: MutableList<ParsedRecipe> = mutableListOf()

                // Only the first matching content container is scanned; if there is none, the list
                // stays empty and the handler still receives it.
                doc.select("div[class*=three-cols__content]").first()?.apply {

                    select("div[class*=page]").forEach {

                        val recipeSearchResult = ParsedRecipe()

                        it.select("span[class*=tile-article-condensed__title]").first()?.run {

                            recipeSearchResult.name = text().htmlStripped()

                        }

                        // Tiles without a title are skipped, so link and image are read only for
                        // named entries.
                        if (recipeSearchResult.name.isNotEmpty()) {

                            it.select("a[href]").first()?.run {

                                recipeSearchResult.importedUrl = attr("href")

                            }

                            it.select("img[src]").first()?.run {

                                recipeSearchResult.imageUrl = attr("src")

                            }

                            // Times and ratings are zeroed because the listing tiles give none of
                            // them.
                            recipeSearchResult.cookingTime = 0
                            recipeSearchResult.preparationTime = 0
                            recipeSearchResult.rating = 0f
                            recipeSearchResult.numRatings = 0
                            
                            results.add(recipeSearchResult)
                            
                        }
                        
                    }

                }

                completionHandler(results, appendRecipes)

            }catch (e: Exception) {

                // Download or parsing failures are logged and reported as an empty list rather
                // than thrown.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))

                completionHandler(listOf(), appendRecipes)

            }


        }

    }

}
