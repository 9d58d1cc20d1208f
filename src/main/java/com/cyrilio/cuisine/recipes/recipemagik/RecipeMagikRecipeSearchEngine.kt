/*
 * Builds a search URL for the site from the query and page number, downloads that results page in
 * a coroutine on the main dispatcher, and turns each matching article element into a ParsedRecipe.
 * Each recipe gets a name, a link and a thumbnail, and its time and rating fields are set to zero.
 * The list is passed to completionHandler along with appendRecipes. If anything throws, the error
 * is logged and the handler gets an empty list instead.
 */
package com.cyrilio.cuisine.recipes.recipemagik

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

import timber.log.Timber

import java.net.URLEncoder

class RecipeMagikRecipeSearchEngine: RecipeSearchEngine() {

    override var baseUrl = "https://www.recipemagik.com"
    override var headerText = "Recipe Magik"

    override var appendRecipes: Boolean = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
            searchText: String,
            currentPage: Int,
            completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Each space-separated word is URL-encoded on its own and then joined with '+', so "pasta
        // al forno" becomes "pasta+al+forno"; two spaces in a row leave an empty word, giving
        // "++".
        val component = searchText.split(" ").joinToString(separator = "+") { URLEncoder.encode(it, "UTF-8") }

        var urlPath = baseUrl
        if (currentPage > 1) {
            urlPath += "/page/$currentPage"
        }
        urlPath += QUERY_COMPONENT
        urlPath += component

        // Parsing and the completionHandler call both run on Dispatchers.Main, so the handler may
        // touch UI state directly.
        uiScope.launch {
            try {
                val recipeListHTML: Document = downloadHTMLDocument(urlPath)
                val parsedRecipeArray = arrayListOf<ParsedRecipe>()

                for (article: Element in recipeListHTML.select(ARTICLE_SELECTOR)) {
                    val parsedRecipe = ParsedRecipe()

                    val titleElement = article.select(TITLE_ELEMENT_SELECTOR).first()
                    titleElement?.text()?.let { result ->
                        parsedRecipe.name = result.htmlStripped()
                    }

                    val linkElement = article.select(LINK_ELEMENT_SELECTOR).first()
                    linkElement?.attr(LINK_ATTRIBUTE)?.let { urlString ->
                        var safeUrlString = urlString
                        when {
                            // The "//" check must come before "/", because a protocol-relative URL
                            // also starts with "/" and would otherwise get baseUrl prepended.
                            urlString.startsWith("//") -> safeUrlString = "https:$urlString"
                            urlString.startsWith("/") -> safeUrlString = baseUrl + urlString
                        }
                        val safeURL = safeUrlString.encodeUrl()
                        parsedRecipe.importedUrl = safeURL
                    }

                    // name will be empty if the title element is not found
                    if (parsedRecipe.name.isNotEmpty()) {
                        val imageElement = article.select(IMAGE_ELEMENT_SELECTOR).first()
                        imageElement?.let { element ->
                            var thumbnailUrlString = element.attr("data-src")
                            // jsoup returns an empty string for a missing attribute, so images
                            // without a lazy-load data-src fall back to plain src.
                            if (thumbnailUrlString.isEmpty())
                                thumbnailUrlString = element.attr("src")
                            when {
                                thumbnailUrlString.startsWith("//") -> thumbnailUrlString = "https:$thumbnailUrlString"
                                thumbnailUrlString.startsWith("/") -> thumbnailUrlString = baseUrl + thumbnailUrlString
                            }
                            val safeURL = thumbnailUrlString.encodeUrl()
                            parsedRecipe.imageUrl = safeURL
                        }
                    }

                    // Articles without a title are dropped here, along with any link already
                    // parsed. Time and rating fields are not read from this page, so they are set
                    // to zero.
                    if (parsedRecipe.name.isNotEmpty()) {
                        parsedRecipe.cookingTime = 0
                        parsedRecipe.preparationTime = 0
                        parsedRecipe.rating = 0.toFloat()
                        parsedRecipe.numRatings = 0
                        parsedRecipeArray.add(parsedRecipe)
                    }
                }
                completionHandler(parsedRecipeArray, appendRecipes)
            } catch (ex: Exception) {
                // The message is wrapped in a new Exception with headerText, so the log shows
                // which site failed.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }

    companion object {
        private const val QUERY_COMPONENT: String = "/?s="

        /**
         * Matches article elements whose class attribute contains "post" anywhere.
         */
        private const val ARTICLE_SELECTOR: String = "article[class*=post]"
        private const val IMAGE_ELEMENT_SELECTOR: String = "img"
        private const val LINK_ELEMENT_SELECTOR: String = "a[href]"
        private const val TITLE_ELEMENT_SELECTOR: String = "h2[class*=entry-title]"

        private const val LINK_ATTRIBUTE: String = "href"
    }

}
