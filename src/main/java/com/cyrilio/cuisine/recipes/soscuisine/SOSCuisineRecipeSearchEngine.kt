/*
 * Builds a search URL for the SOS Cuisine site, choosing the French or English search path from
 * the app language, then downloads the results page in a coroutine on the main dispatcher. Each
 * result block becomes a ParsedRecipe, and blocks without a heading name are dropped. Rating,
 * review count and times start at zero and stay zero when their elements are missing or
 * unparseable. The list is passed to completionHandler together with appendRecipes, and an empty
 * list is passed instead if downloading or parsing throws.
 */
package com.cyrilio.cuisine.recipes.soscuisine

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class SOSCuisineRecipeSearchEngine: RecipeSearchEngine() {
    override var baseUrl: String = "https://www.soscuisine.com"
    override var headerText: String = "SOS Cuisine"
    override var appendRecipes: Boolean = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Each space-separated word is URL-encoded on its own and the words are joined with "+",
        // so "pizza sauce" becomes "pizza+sauce"; repeated spaces yield empty words, giving
        // "pizza++sauce".
        val searchString = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        var urlString = baseUrl
        if (LanguageUtils.isAppFrench()) { urlString += "/recette/recherche/?lang=fr&search=" }
        else { urlString += "/recipe/search/?search=" }
        urlString += searchString
        // Pages 1 and below use the bare search URL; page 3 appends "&resultPage=3".
        if (currentPage > 1) { urlString += "&resultPage=$currentPage" }

        // Because uiScope uses Dispatchers.Main, completionHandler runs on the main dispatcher.
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(urlString)
                val recipes = mutableListOf<ParsedRecipe>()
                doc.select("div[class*=single-result]").forEach {
                    val rd = ParsedRecipe()
                    it.select("h2").first()?.let { el -> rd.name = el.text().htmlStripped() }
                    it.select("a[href]").first()?.let { el ->
                        var href = el.attr("href")
                        // Protocol-relative and site-relative links are made absolute
                        if (href.startsWith("//")) { href = "https:${href}" }
                        else if (href.startsWith("/")) { href = "${baseUrl}${href}" }
                        rd.importedUrl = href.encodeUrl()
                    }
                    // A block with no heading text is skipped entirely, even if it has a link.
                    if (rd.name.isNotEmpty()) {
                        it.select("img[src]").first()?.let { el -> rd.imageUrl = el.attr("src").encodeUrl() }
                        // Defaults are set first so that a missing stars, review or duration
                        // element leaves zero rather than any earlier value.
                        rd.preparationTime = 0
                        rd.cookingTime = 0
                        rd.rating = 0f
                        rd.numRatings = 0
                        try {
                            // The title text has "/5" removed before parsing, so "4.5/5" gives
                            // 4.5.
                            it.select("div[class*=stars]").first()?.let {el -> rd.rating = el.attr("title").replace("/5","").toFloat() }
                        }
                        catch(_: NumberFormatException) { rd.rating = 0f }
                        try {
                            // Parentheses are removed before parsing, so "(12)" gives 12.
                            it.select("span[class*=nbOfReviews]").first()?.let {el -> rd.numRatings = el.html().htmlStripped().replace("(","").replace(")","").toInt() }
                        }
                        catch(_: NumberFormatException) { rd.numRatings = 0 }
                        it.select("div[class*=result-duration]").first()?.let {el ->
                            // Only a total duration is listed; split it between preparation and cooking
                            val time = el.html().htmlStripped().convertTimeWordedStringToSeconds()
                            // Integer division puts any odd second into cooking time, so 61
                            // seconds gives 30 preparation and 31 cooking, and the two always add
                            // up to the total.
                            rd.preparationTime = time/2
                            rd.cookingTime = time - rd.preparationTime
                        }
                        recipes.add( rd )
                    }
                }
                completionHandler(recipes, appendRecipes)
            } catch (ex: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
