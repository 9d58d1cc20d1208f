/*
 * Searches the Trois Fois Par Jour site and turns each result tile of the returned HTML page into
 * a ParsedRecipe. searchRecipes builds a paged search URL in the app's language, then launches a
 * coroutine on the main dispatcher. That coroutine downloads the page, reads the name, link and
 * image of every titled article tile, and passes the list to completionHandler. Any exception is
 * logged and reported as an empty list, with appendRecipes passed as the append flag in both
 * cases.
 */
package com.cyrilio.cuisine.recipes.troisfoisparjour

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import timber.log.Timber

/**
 * Parser for site https://www.troisfoisparjour.com/
 */
class TroisFoisParJourRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.troisfoisparjour.com"
    override var headerText = "Trois Fois Par Jour"
    /**
     * Passed unchanged as the append flag of every completionHandler call, on success and on
     * error.
     */
    override var appendRecipes = true

    /**
     * Work launched here runs on Dispatchers.Main, so completionHandler is invoked on the main
     * thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (recipes: List<ParsedRecipe>, append: Boolean) -> Unit) {
        val words = searchText.split(" ")
        // Each space-separated word is URL-encoded on its own and the words are joined with "+",
        // so "pain perdu" becomes "pain+perdu".
        val queryText = words.joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        // Page 1 or lower uses the plain search path; for example, French page 2 gives
        // "/fr/recettes/page/2/?s=", which yields
        // ".../fr/recettes/page/2/?s=pain+perdu&post_type=recette".
        val pageIndicator = if (currentPage > 1) {
            val text = if (LanguageUtils.isAppFrench()) "/fr/recettes/page/" else "/en/recipes/page/"
            text + "$currentPage/?s="
        } else {
            val text = if (LanguageUtils.isAppFrench()) "/fr/recettes/?s=" else "/en/recipes/?s="
            text
        }
        var urlString = "$baseUrl$pageIndicator$queryText&post_type=recette"
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(urlString)

                val recipes = mutableListOf<ParsedRecipe>()

                val elements = doc.select("article[class*=tile-article__single]")
                elements.forEach { element ->
                    val recipe = ParsedRecipe()
                    element.select("div[class*=tile-article__single--title]").first()?.let {
                        recipe.name = it.text().htmlStripped()
                    }
                    // Tiles without a title are skipped, so they never reach the result list.
                    if (recipe.name.isNotEmpty()) {
                        element.select("a[href]").first()?.let {
                            urlString = it.attr("href")
                            // Protocol-relative "//host/x" gets "https:" prepended, and
                            // root-relative "/x" is prefixed with baseUrl; absolute links are
                            // kept.
                            urlString = if (urlString.startsWith("//")) "https:$urlString" else if (urlString.startsWith("/")) baseUrl + urlString else urlString
                            urlString = urlString.encodeUrl()
                            recipe.importedUrl = urlString
                        }
                        element.select("img[src]").first()?.let {
                            urlString = it.attr("src")
                            urlString = if (urlString.startsWith("//")) "https:$urlString" else if (urlString.startsWith("/")) baseUrl + urlString else urlString
                            urlString = urlString.encodeUrl()
                            recipe.imageUrl = urlString
                        }
                        // Times and ratings are fixed at zero for every result, since only the
                        // title, link and image are read from the tile.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.rating = 0F
                        recipe.numRatings = 0

                        recipes.add(recipe)
                    }
                }

                completionHandler(recipes, appendRecipes)
            } catch(exception: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exception.localizedMessage}"))
                // Still calls the handler with an empty list, so the caller gets a reply even when
                // download or parsing fails.
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
