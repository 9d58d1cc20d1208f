package com.cyrilio.cuisine.recipes.erableduquebec

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import timber.log.Timber
import java.net.URLEncoder

/**
 * Simple search engine to search for recipes on Erable du Québec / Maple from Canada.
 *
 * This class sends a user query off to the site and parses the resulting HTML page to
 * identify search query results.
 */
class ErableDuQuebecRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl: String =  if (LanguageUtils.isAppFrench()) {
        "https://erableduquebec.ca"
    } else {
        "https://maplefromcanada.ca"
    }

    override var headerText = if (LanguageUtils.isAppFrench()) {
        "Érable Du Québec"
    } else {
        "Maple from Canada"
    }

    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Conducts search query on Erable du Québec / Maple from Canada
     * @param searchText text to search for, with spaces
     *        to be replaced by +'s
     */
    override fun searchRecipes(
            searchText: String,
            currentPage: Int,
            completionHandler: (recipes: List<ParsedRecipe>, append: Boolean) -> Unit
    ) {
        // Each word is percent-encoded and spaces become '+', so "maple syrup pie" gives
        // "maple+syrup+pie"; two spaces in a row give "++".
        val queryText = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        val searchUrl = baseUrl + (if (LanguageUtils.isAppFrench()) {
            "/recherche/"
        } else {
            "/search/"
        }) + queryText

        // Page 1, and any lower number, uses the bare search URL. Page 3 gives
        // ".../search/maple+pie/page/3".
        val pageUrl = if (currentPage > 1) {
            "$searchUrl/page/$currentPage"
        } else {
            searchUrl
        }

        // Runs on the Main dispatcher, so completionHandler is called on the main thread.
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(pageUrl)

                val recipes: MutableList<ParsedRecipe> = mutableListOf()

                val recipeCards = doc.select("article[class*=c-recipe-link]")
                for (card in recipeCards) {
                    val recipe = ParsedRecipe()

                    // Recipe title

                    val titleElement = card.select("h3[class*=c-recipe-link_title]").first()
                    titleElement?.let {
                        val title = it.text()
                        recipe.name = title.htmlStripped()
                    }

                    // Skip this recipe card if it's invalid
                    if (recipe.name.isEmpty()) {
                        // A card with no title is dropped, so no result has an empty name.
                        continue
                    }

                    // Recipe URL

                    val urlElement = card.select("a[href]").first()
                    urlElement?.let {
                        var url = it.attr("href")

                        // A protocol-relative link gets "https:". A root-relative link gets
                        // baseUrl. An absolute link is kept as is.
                        if (url.startsWith("//")) {
                            url = "https:$url"
                        } else if (url.startsWith("/")) {
                            url = baseUrl + url
                        }

                        recipe.importedUrl = url.encodeUrl()
                    }

                    // Image URL

                    val imageElement = card.select("img[src]").first()
                    imageElement?.let {
                        var imageUrl = it.attr("src")

                        if (imageUrl.startsWith("//")) {
                            imageUrl = "https:$imageUrl"
                        } else if (imageUrl.startsWith("/")) {
                            imageUrl = baseUrl + imageUrl
                        }

                        recipe.imageUrl = imageUrl.encodeUrl()
                    }

                    // Search cards carry no times or ratings, so these are zeroed.
                    recipe.cookingTime = 0
                    recipe.preparationTime = 0
                    recipe.rating = 0.0f
                    recipe.numRatings = 0

                    recipes.add(recipe)

                }

                // appendRecipes is true, so each page's results are added to the earlier ones.
                completionHandler(recipes, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))

                // Any failure still calls completionHandler exactly once, with an empty list.
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
