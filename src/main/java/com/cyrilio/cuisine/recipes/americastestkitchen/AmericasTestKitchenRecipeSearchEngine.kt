/*
 * Scrapes America's Test Kitchen search result pages into ParsedRecipe objects. searchRecipes
 * builds the query URL, then in a coroutine on the main dispatcher fetches the page with
 * downloadHTMLDocument. It reads each result card's title, link, image and rating fields. The
 * finished list goes to the completion handler along with appendRecipes, which is false here. If
 * anything in the coroutine throws, the handler gets an empty list instead.
 */
package com.cyrilio.cuisine.recipes.americastestkitchen

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class AmericasTestKitchenRecipeSearchEngine : RecipeSearchEngine() {

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override var headerText = "America's Test Kitchen"

    override var baseUrl = "https://www.americastestkitchen.com"

    override var appendRecipes = false

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Each word is encoded on its own and the words are joined with %20, so spaces never
        // become URLEncoder's "+". For example, "beef stew" becomes "beef%20stew", and a double
        // space leaves an empty piece, giving "%20%20".
        val searchPhrases = searchText.split(" ").joinToString("%20") { URLEncoder.encode(it, "UTF-8") }
        var urlPath = "$baseUrl/search?q=$searchPhrases"
        // Page 1 or lower sends no p parameter, so the first page uses the bare search URL.
        if (currentPage > 1) {
            urlPath += "&p=$currentPage"
        }
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(urlPath)
                val resultElements = doc.select("li[data-qa*=resultCard]")
                val parsedRecipes = mutableListOf<ParsedRecipe>()
                resultElements.forEach {
                    val parsedRecipe = ParsedRecipe()
                    it.select("h3[data-qa*=resultCardTitle]").first()?.let { name ->
                        parsedRecipe.name = name.text().htmlStripped()
                    }
                    // Cards with no title text are skipped entirely, so the list can be shorter
                    // than the number of cards.
                    if (parsedRecipe.name.isNotEmpty()) {
                        it.select("a[href]").first()?.let { url ->
                            var href = url.attr("href")
                            if (href.startsWith("//")) {
                                href = "https:$href"
                            } else if (href.startsWith("/")) {
                                href = "$baseUrl$href"
                            }
                            parsedRecipe.importedUrl = href.encodeUrl()
                        }
                        it.select("img[data-qa*=resultCardImage]").first()?.let { img ->
                            var imgUrl = img.attr("src")
                            // Resolve protocol-relative and site-relative image paths
                            if (imgUrl.startsWith("//")) {
                                imgUrl = "https:$imgUrl"
                            } else if (imgUrl.startsWith("/")) {
                                imgUrl = "$baseUrl$imgUrl"
                            }
                            parsedRecipe.imageUrl = imgUrl.encodeUrl()
                        }
                        // Both times are fixed at zero because nothing in the card is read for
                        // them.
                        parsedRecipe.cookingTime = 0
                        parsedRecipe.preparationTime = 0
                        it.select("span[data-qa*=resultCardRatingAvg]").first()?.let { rat ->
                            try {
                                // Text that is not a number, such as an empty span, leaves a
                                // rating of 0.
                                parsedRecipe.rating = rat.html().htmlStripped().toFloat()
                            } catch (e: NumberFormatException) {
                                parsedRecipe.rating = 0f
                            }
                        }
                        it.select("span[data-qa*=resultCardRatingCount]").first()?.let { cnt ->
                            try {
                                // "(123)" is stripped to "123" and parsed as 123, while "(1,234)"
                                // still holds a comma, fails to parse and falls back to 0.
                                val ratVal = cnt.html().htmlStripped().replace("(", "").replace(")", "").toInt()
                                parsedRecipe.numRatings = ratVal
                            } catch (e: NumberFormatException) {
                                parsedRecipe.numRatings = 0
                            }
                        }
                        parsedRecipes.add(parsedRecipe)
                    }
                }
                completionHandler(parsedRecipes, appendRecipes)
            } catch (e: Exception) {
                // A failed download or parse is logged and then reported to the caller as an empty
                // result.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
