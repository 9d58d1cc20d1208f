/*
 * Searches chicken.ca or poulet.ca for recipes and returns lightweight ParsedRecipe entries, one
 * for each result card. searchRecipes builds a paged search URL from the app's language, downloads
 * it and reads each recipe card's heading, link and thumbnail. Cards without a heading are
 * dropped, and times and ratings are zeroed because cards don't carry them. The callback always
 * receives appendRecipes, both on success and on failure, where the list is empty.
 */
package com.cyrilio.cuisine.recipes.chickendotca

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class ChickenDotCaRecipeSearchEngine: RecipeSearchEngine() {
    /**
     * Both values are fixed from the app's language when the object is created, not re-read per
     * search.
     */
    override var headerText: String = if (LanguageUtils.isAppFrench()) "Poulet.ca" else "Chicken.ca"
    override var baseUrl = if (LanguageUtils.isAppFrench()) ChickenDotCaRecipeParser.frenchHostUrl else ChickenDotCaRecipeParser.hostUrl
    /**
     * Passed through unchanged on every callback.
     */
    override var appendRecipes: Boolean = true

    // Use the main thread for any UI processing
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (recipes: List<ParsedRecipe>, append: Boolean) -> Unit
    ) {
        // The text is form-encoded, so spaces become "+". "lemon chicken" on page 2 gives
        // baseUrl/page/2/?s=lemon+chicken. Double spaces yield "++".
        val formattedSearchText = URLEncoder.encode(searchText, "UTF-8")
        var urlString = baseUrl
        // Page 1 omits the page segment, giving baseUrl/?s=...; page 3 gives
        // baseUrl/page/3/?s=....
        if (currentPage > 1) urlString += "/page/$currentPage"
        urlString += "/?s=$formattedSearchText"

        // Do all of the parsing in a co-routine
        uiScope.launch {
            try {
                // Download and parse the HTML document in a background thread
                val document = downloadHTMLDocument(urlString)

                val recipes = mutableListOf<ParsedRecipe>()
                // Each result is an anchor whose class contains card--cfc_recipe; its href is the
                // recipe link.
                val elements = document.select("a[class*=card--cfc_recipe]")
                for (tempElement in elements) {
                    val parsedRecipe = ParsedRecipe()

                    // Name
                    var element = tempElement.select("h2[class*=card__heading]").first()
                    if (element != null) {
                        parsedRecipe.name = element.text().htmlStripped()
                    }
                    // Cards whose heading is missing or empty are skipped entirely.
                    if (parsedRecipe.name.isNotEmpty()) {
                        // Recipe URL
                        var recipeUrl = tempElement.attr("href")
                        // Protocol-relative and root-relative hrefs are completed, like images.
                        if (recipeUrl.startsWith("//")) {
                            recipeUrl = "https:$recipeUrl"
                        } else if (recipeUrl.startsWith("/")) {
                            // A root-relative href such as "/recipes/x" becomes baseUrl followed
                            // by "/recipes/x".
                            recipeUrl = "$baseUrl$recipeUrl"
                        }
                        parsedRecipe.importedUrl = recipeUrl.encodeUrl()

                        // Image Url
                        element = tempElement.select("img[class*=thumb__image]").first()
                        if (element != null) {
                            var imageUrl = element.attr("src")
                            if (imageUrl.startsWith("//")) {
                                imageUrl = "https:$imageUrl"
                            } else if (imageUrl.startsWith("/")) {
                                imageUrl = baseUrl + imageUrl
                            }
                            parsedRecipe.imageUrl = imageUrl.encodeUrl()
                        }

                        // No cooking time, preparation time, rating or number of ratings...
                        parsedRecipe.cookingTime = 0
                        parsedRecipe.preparationTime = 0
                        parsedRecipe.rating = 0.0F
                        parsedRecipe.numRatings = 0

                        recipes.add(parsedRecipe)
                    }
                }

                // The list is empty when no cards match, which the caller cannot tell apart from a
                // failed download.
                completionHandler(recipes, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                // On failure the callback still runs, with an empty list.
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
