/*
 * Builds a Kraft Canada search URL for the current app language and page, then downloads the
 * results page in a coroutine on the main dispatcher. Each matching result block becomes a
 * ParsedRecipe with a name, link, image, rating and rating count, and blocks without a name are
 * dropped. The handler gets the list plus appendRecipes, or an empty list after logging if the
 * download or parsing throws.
 */
package com.cyrilio.cuisine.recipes.kraft

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import com.cyrilio.cuisine.utils.ratingAsFloat
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import timber.log.Timber

class KraftRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.kraftcanada.ca"
    override var headerText = "Kraft"
    override var appendRecipes = true

    /**
     * Coroutines from this scope start on Dispatchers.Main, so completionHandler runs on the main
     * thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String,
                               currentPage: Int,
                               completionHandler: (recipes: List<ParsedRecipe>, appendRecipes: Boolean) -> Unit) {

        val searchPath = if (LanguageUtils.isAppFrench())
            "/fr-ca/search?searchTerm="
        else
            "/search?searchTerm="
        // With English and page 2, the text "mac & cheese" gives baseUrl +
        // "/search?searchTerm=mac+%26+cheese&page=2"; a page of 1 or less adds no page parameter.
        var queryUrl = "$baseUrl$searchPath${URLEncoder.encode(searchText, "utf-8")}"
        if (currentPage > 1) queryUrl += "&page=$currentPage"

        uiScope.launch {

            try {

                val doc = downloadHTMLDocument(queryUrl)

                val recipes = mutableListOf<ParsedRecipe>()

                // The [class*=] selector matches a substring, so any div whose class merely
                // contains the word is visited too.
                val recipeSelector = if (LanguageUtils.isAppFrench())
                    "div[class*=recette]"
                else
                    "div[class*=recipe]"

                for (recipeNode in doc.select(recipeSelector)) {

                    val recipe = ParsedRecipe()

                    run {
                        recipeNode.select("span[data-qa*=qa-recipe-name]").first()?.let {
                            recipe.name = it.text().htmlStripped()
                        }
                    }
                    // Skipping nameless blocks filters out matched divs that are not real result
                    // cards.
                    if (recipe.name.isEmpty()) continue

                    run {
                        recipeNode.select("a[href]").first()?.let {
                            var importedUrl = it.attr("href")
                            // "//host/x" gains "https:", "/recipes/123" is prefixed with baseUrl,
                            // and absolute links are kept as they are.
                            when {
                                importedUrl.startsWith("//") -> importedUrl = "https:$importedUrl"
                                importedUrl.startsWith("/") -> importedUrl = "$baseUrl$importedUrl"
                            }
                            recipe.importedUrl = importedUrl.encodeUrl()
                        }
                    }

                    run {
                        recipeNode.select("img[src]").first()?.let {
                            val imageUrl = it.attr("src")
                            // Only protocol-relative sources are fixed here; a root-relative src
                            // is kept unprefixed.
                            recipe.imageUrl = if (imageUrl.startsWith("//"))
                                "https:$imageUrl"
                            else
                                imageUrl
                        }
                    }

                    // Result cards carry no times, so both are reset to zero.
                    recipe.preparationTime = 0
                    recipe.cookingTime = 0

                    run {
                        recipeNode.select("div[class*=cls_skKrftPrdRating]").first()?.let {
                            // The rating is read from the aria-label text, and an unparsable label
                            // gives 0.
                            try {
                                recipe.rating = it.attr("aria-label").ratingAsFloat()
                            } catch (e: NumberFormatException) {
                                recipe.rating = 0f
                            }
                        }
                    }
                    run {
                        recipeNode.select("span[class*=cls_skKrftPrdRatingCountVal]").first()?.let {
                            try {
                                // The count must be a plain integer: text such as "1,234" throws
                                // and gives 0.
                                val ratings = it.text().htmlStripped().toInt()
                                recipe.numRatings = ratings
                            } catch (e: NumberFormatException) {
                                recipe.numRatings = 0
                            }
                        }
                    }

                    recipes.add(recipe)

                }

                completionHandler(recipes, appendRecipes)

            }
            catch (e: Exception) {

                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)

            }

        }

    }

}
