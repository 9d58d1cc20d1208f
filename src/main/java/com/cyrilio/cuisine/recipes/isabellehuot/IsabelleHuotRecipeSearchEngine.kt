/*
 * Builds a search address for the Isabelle Huot site from the user's text, the app language and
 * the page number. It then downloads that page in a coroutine on the main dispatcher and reads
 * each result block into a ParsedRecipe. Results reach the caller only through completionHandler,
 * always with appendRecipes, which is true. On a failure the handler gets an empty list instead.
 */
package com.cyrilio.cuisine.recipes.isabellehuot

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

class IsabelleHuotRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.isabellehuot.com"
    override var headerText = "Isabelle Huot"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (recipes: List<ParsedRecipe>, append: Boolean) -> Unit
    ) {
        // Only spaces are turned into "+", so "poulet au miel" becomes "poulet+au+miel". Repeated
        // spaces give empty terms ("a++b"), and each term is URL-encoded.
        val search = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        var urlText = "${baseUrl}${if (LanguageUtils.isAppFrench()) "" else "/en"}/search?q=${search}"
        // Page 1, or any lower number, sends no page parameter, while page 3 adds "&page=3".
        if (currentPage > 1) {
            urlText += "&page=$currentPage"
        }
        // Because the scope uses Dispatchers.Main, completionHandler is called on the main
        // dispatcher.
        uiScope.launch {
            try {
                val document: Document = downloadHTMLDocument(urlText)
                val recipes = mutableListOf<ParsedRecipe>()
                val elems = document.select("div[class*=grid-search__page]")
                for (elem: Element in elems) {
                    val recipe = ParsedRecipe()
                    // Only the first matching span is read, and a missing one leaves the recipe's
                    // default name.
                    val name = elem.select("span[class*=h4]").first()
                    if (name != null) {
                        recipe.name = name.text().htmlStripped()
                    }
                    val image = elem.select("img[class*=grid-product__image]").first()
                    if (image != null) {
                        // Fill in the width placeholder of the image address
                        var imageUrl = image.attr("data-src").replace("{width}", "540")
                        if (imageUrl.startsWith("//")) {
                            imageUrl = "https:${imageUrl}"
                        } else if (imageUrl.startsWith("/")) {
                            imageUrl = "${baseUrl}${imageUrl}"
                        }
                        recipe.imageUrl = imageUrl.encodeUrl()
                    }
                    val link = elem.select("a[class*=grid-search__page-link]").first()
                    if (link != null) {
                        var url = link.attr("href")
                        if (url.startsWith("//")) {
                            url = "https:${url}"
                        } else if (url.startsWith("/")) {
                            url = "${baseUrl}${url}"
                        }
                        recipe.importedUrl = url.encodeUrl()
                    }
                    // Blocks with no name are dropped even when they have a link or image, and
                    // kept recipes get zero times and ratings since none are read here.
                    if (recipe.name.count() > 0) {
                        recipe.preparationTime = 0
                        recipe.cookingTime = 0
                        recipe.rating = 0.0f
                        recipe.numRatings = 0
                        recipes.add(recipe)
                    }
                }
                completionHandler(recipes, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
