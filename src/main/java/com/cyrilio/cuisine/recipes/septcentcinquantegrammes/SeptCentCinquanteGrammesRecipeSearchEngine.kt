/*
 * Searches the 750g site for recipes by building a results-page URL from the search text and page
 * number, then downloading that page in a coroutine on the main dispatcher. Each recipe card is
 * turned into a ParsedRecipe with its name, link, image, star rating and vote count. The list is
 * passed to the completion handler together with the appendRecipes flag. Any exception in the
 * download or parsing is logged, and the handler then receives an empty list, so callers always
 * get exactly one callback.
 */
package com.cyrilio.cuisine.recipes.septcentcinquantegrammes

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder
import timber.log.Timber
import kotlin.math.max

class SeptCentCinquanteGrammesRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl: String = "https://www.750g.com"
    override var headerText: String = "750g"
    override var appendRecipes: Boolean = true

    /**
     * Coroutines started here run on the main dispatcher, so completionHandler is invoked on that
     * thread in both the success and error paths.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Splits on single spaces only, so repeated spaces yield empty terms and consecutive "+".
        // Each term is form-encoded as UTF-8.
        val query = searchText.split(" ").joinToString(separator = "+") { URLEncoder.encode(it, "UTF-8") }
        var absoluteString = "$baseUrl/recherche/?q=$query"
        // Page 1 or lower leaves the page parameter out, while page 3 appends "&page=3".
        if (currentPage > 1) {
            absoluteString += "&page=$currentPage"
        }

        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(absoluteString)
                val parsedRecipes = mutableListOf<ParsedRecipe>()
                // Each card matched by this selector may add at most one recipe, and the results
                // keep the page order.
                for (item in doc.select("article[class*=card-recipe]")) {
                    ParsedRecipe().apply {
                        val title = item.select("a[class*=card-link]").firstOrNull()
                        if (title != null) {
                            val titleText = title.text()
                            name = titleText.htmlStripped()
                            var recipeUrl = title.attr("href")
                            if (recipeUrl.startsWith("//")) {
                                recipeUrl = "https:$recipeUrl"
                            } else if (recipeUrl.startsWith("/")) {
                                recipeUrl = "$baseUrl$recipeUrl"
                            }
                            importedUrl = recipeUrl.encodeUrl()
                        }
                        // The name is set only from the card link, so a card is kept only when
                        // that link gave a non-empty title.
                        if (name.length > 0) {
                            val image = item.select("img[src]").firstOrNull()
                            if (image != null) {
                                // The image URL is read from the data-src attribute of the first
                                // image that has a src.
                                var imageUrl = image.attr("data-src")
                                if (imageUrl.startsWith("//")) {
                                    imageUrl = "https:$imageUrl"
                                } else if (imageUrl.startsWith("/")) {
                                    imageUrl = "$baseUrl$imageUrl"
                                }
                                this.imageUrl = imageUrl.encodeUrl()
                            }
                            val halfStars = item.select("span[class*=rating-note--is-half]")
                            val rating = item.select("svg[class*=u-icon-star-v2]")
                            val ratingEmpty = item.select("svg[class*=u-icon-star-v2--disabled]")
                            // Filled stars are the star icons minus the disabled ones. Each
                            // half-star marker adds 0.5 and removes one whole star once. For
                            // example, 5 icons, 1 disabled and 1 half marker give 4 + 0.5 - 1 =
                            // 3.5.
                            var ratingCompute = rating.size.toFloat() - ratingEmpty.size.toFloat()
                            ratingCompute += 0.0f
                            if (halfStars.size > 0) {
                                ratingCompute += 0.5f * halfStars.size
                                ratingCompute -= 1.0f
                            }
                            // The result is clamped so the rating is never negative.
                            this.rating = max(0.0f, ratingCompute)
                            val votes = item.select("span[class*=rating-votes]").firstOrNull()
                            if (votes != null) {
                                // Only the first space-separated word of the vote text is parsed,
                                // so "12 votes" gives 12.
                                val votesText = votes.text().htmlStripped().split(" ")
                                if (votesText.size >= 1) {
                                    try {
                                        // If that word is not an integer, numRatings is set to 0
                                        // instead of the exception ending the search.
                                        numRatings = votesText[0].toInt()
                                    } catch (exception: NumberFormatException) {
                                        numRatings = 0
                                    }
                                }
                            }
                            // The result cards give no timing data, so both times are set to zero.
                            cookingTime = 0
                            preparationTime = 0
                            parsedRecipes.add(this)
                        }
                    }
                }
                completionHandler.invoke(parsedRecipes, this@SeptCentCinquanteGrammesRecipeSearchEngine.appendRecipes)
            } catch (e: Exception) {
                // The exception is wrapped with the site's header text so the log shows which
                // engine failed.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler.invoke(
                    emptyList(),
                    this@SeptCentCinquanteGrammesRecipeSearchEngine.appendRecipes
                )
            }
        }
    }

}
