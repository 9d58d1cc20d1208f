/*
 * Builds a search URL from the user's text and page number, downloads that results page in a
 * coroutine on the main dispatcher, and turns each search-result article into a ParsedRecipe. The
 * title block supplies the name and link. An article with no title text is dropped; otherwise its
 * image, star rating and rating count are read. The finished list goes to the completion handler
 * along with the appendRecipes flag, and an empty list is sent instead when anything throws.
 */
package com.cyrilio.cuisine.recipes.cuisineaz

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class CuisineAZRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.cuisineaz.com"

    override var headerText = "Cuisine AZ"

    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (recipes: List<ParsedRecipe>, appendRecipes: Boolean) -> Unit) {
        // Each space-separated word is URL-encoded on its own and the words are joined with
        // hyphens, so "tarte aux pommes" becomes "tarte-aux-pommes".
        var parsedSearchText = searchText.split(" ").joinToString(separator = "-") { URLEncoder.encode(it, "UTF-8") }
        var searchUrl = "${baseUrl}/recettes/recherche_terme.aspx?recherche=${parsedSearchText}"
        // Page 1, and any value below it, adds no page parameter, so the site's default first page
        // is requested.
        if (currentPage > 1) {
            searchUrl += "&page=${currentPage}"
        }

        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(searchUrl)
                val recipes = mutableListOf<ParsedRecipe>()

                doc.select("article[class*=searchResult]").forEach { article ->
                    val recipe = ParsedRecipe()

                    // 1. INFO BLOCK SELECTION -> parsing methods|results
                    article.select("h2[class*=tile_title]").first()?.run {
                        recipe.name = text().htmlStripped()
                        select("a").first()?.let { anchor ->
                            var href = anchor.attr("href")
                            // A protocol-relative link gets an https scheme and a root-relative
                            // link gets the site base. Any other href is kept as it is.
                            if (href.startsWith("//")) {
                                href = "https:${href}"
                            }
                            else if (href.startsWith("/")) {
                                href = "${baseUrl}${href}"
                            }

                            recipe.importedUrl = href.encodeUrl()
                        }
                    }

                    // Recipes are kept only when the title block produced a name, so untitled
                    // articles never reach the list.
                    if (recipe.name.isNotEmpty()) {
                        // 2. IMAGE BLOCK SELECTION -> parsing methods|results
                        article.select("img[src]").first()?.run {
                            // The data-src attribute is preferred, with src used only when
                            // data-src is empty. The result is then made absolute the same way as
                            // the recipe link.
                            var imageUrl = attr("data-src")
                            if (imageUrl.isEmpty()) {
                                imageUrl = attr("src")
                            }
                            if (imageUrl.startsWith("//")) {
                                imageUrl = "https:${imageUrl}"
                            }
                            else if (imageUrl.startsWith("/")) {
                                imageUrl = "${baseUrl}${imageUrl}"
                            }

                            recipe.imageUrl = imageUrl.encodeUrl()
                        }

                        // 3. ADDITIONAL INFO BLOCK SELECTION -> parsing methods|results
                        // 3.1 RATING
                        val fullStars = article.select("span[class=icon-star]")
                        val halfStars = article.select("span[class=icon-half-star]")
                        // Full stars count one and half stars count a half, so 3 full and 1 half
                        // give 3.5.
                        recipe.rating = fullStars.size + 0.5f * halfStars.size

                        // 3.2 NUM RATINGS
                        article.select("span[class*=count]").first()?.run {
                            // Only the first space-separated token is parsed. When that token is
                            // not a plain integer, the count becomes 0 instead of failing the
                            // whole search.
                            val cleaned = text().htmlStripped().split(" ")
                            if (cleaned.isNotEmpty()) {
                                try {
                                    recipe.numRatings = cleaned[0].toInt()
                                } catch (e: NumberFormatException) {
                                    recipe.numRatings = 0
                                }
                            }
                        }

                        // Both times are set to zero for every recipe, since nothing here reads
                        // them from the results page.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0

                        recipes.add(recipe)
                    }
                }

                completionHandler(recipes, appendRecipes)
            }
            catch (e: Exception) {
                // Any failure in downloading or parsing is logged with the header text, and the
                // handler still gets a call with an empty list.
                Timber.e(Exception("Unexpected error reading HTML - ${headerText}: ${e.localizedMessage}"))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
