/*
 * Builds a search URL for this site from the query, the app language and the page number,
 * downloads the results page in a coroutine on the main dispatcher, and turns each recipe tile
 * into a ParsedRecipe. Each ParsedRecipe holds only the link, the name and a thumbnail if one is
 * found. Tiles with no title text are dropped. The completion handler receives the list together
 * with appendRecipes. If any exception occurs, it gets an empty list after the error is logged.
 */
package com.cyrilio.cuisine.recipes.lecoupdegrace

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.net.URLEncoder

import timber.log.Timber

class LeCoupDeGraceRecipeSearchEngine() : RecipeSearchEngine() {
    override var baseUrl = "https://lecoupdegrace.ca"
    override var headerText = "Le Coup De Grâce"
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText : String,
                               currentPage : Int,
                               completionHandler : (recipes : List<ParsedRecipe>, appendRecipes : Boolean) -> Unit) {
        // Spaces become '+', so "tarte au sucre" is sent as "tarte+au+sucre". Other reserved
        // characters are percent-encoded.
        val encodedSearchString = URLEncoder.encode(searchText, "UTF-8")

        var urlString = baseUrl
        if (!LanguageUtils.isAppFrench())
            urlString += "/en"
        if (currentPage > 1)
            urlString += "/page/${currentPage.toString()}"
        urlString += "/?s=" + encodedSearchString

        uiScope.launch {
            try {
                var doc = downloadHTMLDocument(urlString)

                val recipes = mutableListOf<ParsedRecipe>()
                // "class*=" matches any element whose class attribute contains the substring, so
                // tiles that carry extra classes still match.
                for (section in doc.select("section[class*=page-archive__content]")) {
                    for (recipeLink in section.select("a[class*=tile-recipe__wrapper]")) {
                        var recipe = ParsedRecipe()

                        val url = recipeLink.attr("href")
                        recipe.importedUrl = url.encodeUrl()

                        // Title
                        val title = recipeLink.select("div[class*=tile-recipe__title]").first()
                        if (title != null) {
                            recipe.name = title.text().htmlStripped()
                        }

                        // A tile whose title div is missing or has empty text never gets a name
                        // and is skipped entirely.
                        if (recipe.name.isNotEmpty()) {
                            // Thumbnail Image
                            val preview: String?
                            val image = recipeLink.select("img[class*=tile-recipe__image--recipe-el]").first()
                            if (image != null) {
                                // data-lazy-srcset lists candidates as "url width, url width".
                                // Splitting on spaces and taking the first token yields the first
                                // candidate's URL. A missing attribute gives an empty string here.
                                val imgSrc = image.attr("data-lazy-srcset")
                                preview = imgSrc.split(" ").first()
                                preview?.let {
                                    var imageUrl = preview
                                    if (preview.startsWith("//"))
                                        imageUrl = "https:$preview"
                                    else if (preview.startsWith("/"))
                                        imageUrl = baseUrl + preview

                                    recipe.imageUrl = imageUrl.encodeUrl()
                                }
                            }

                            // Results tiles are not read for times or ratings, so these are set to
                            // zero.
                            recipe.preparationTime = 0
                            recipe.cookingTime = 0
                            recipe.rating = 0.0f
                            recipe.numRatings = 0

                            recipes.add(recipe)
                        }
                    }
                }

                completionHandler(recipes, appendRecipes)
            } catch (e: Exception) {
                // On any failure the handler still receives a result, an empty list, so the caller
                // is not left waiting.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
