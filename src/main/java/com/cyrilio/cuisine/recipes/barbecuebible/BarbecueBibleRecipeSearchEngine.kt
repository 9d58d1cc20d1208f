/*
 * Searches Barbecue Bible for recipes by building a results URL from the query and page number,
 * downloading that page and turning each article card into a lightweight ParsedRecipe holding only
 * name, link and image. Work runs in a coroutine on the main dispatcher. Results always go back
 * with appendRecipes, which is true; on any exception an empty list is returned instead.
 */
package com.cyrilio.cuisine.recipes.barbecuebible

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder
import timber.log.Timber

class BarbecueBibleRecipeSearchEngine : RecipeSearchEngine()
{

    override var baseUrl = BarbecueBibleRecipeParser.hostUrl
    override var headerText = "Barbecue Bible"
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, appendRecipe: Boolean) -> Unit)
    {
        // Spaces become "+" and each word is percent-encoded; "pulled pork" gives "pulled+pork", and doubled spaces give "++".
        val encodedSearchTerm = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        // Page 1, and any value below it, uses the root search path; page 3 gives baseUrl +
        // "/page/3/?posttype=recipe&s=pulled+pork".
        var pageReference = "/?posttype=recipe&s="
        if (currentPage > 1) {
            pageReference = "/page/$currentPage/?posttype=recipe&s="
        }
        val searchUrlString = baseUrl + pageReference + encodedSearchTerm

        // The completion handler runs inside this coroutine, on the main dispatcher.
        uiScope.launch {
            try {
                var recipesFound = java.util.ArrayList<ParsedRecipe>()

                val document = downloadHTMLDocument(searchUrlString)

                // Parse each recipe and add to recipesFound
                val recipeCardElems = document.select("article")
                // Every article element on the page is treated as one result card, in page order.
                for (recipeCardElem in recipeCardElems) {
                    val parsedRecipe = ParsedRecipe()

                    val recipeNameElem = recipeCardElem.select("h2").first()
                    if (recipeNameElem != null) {

                        // Fill recipe name and url
                        parsedRecipe.name = recipeNameElem.text().htmlStripped()

                        val recipeUrlElem = recipeNameElem.select("a[href]").first()
                        if (recipeUrlElem != null) {
                            parsedRecipe.importedUrl = recipeUrlElem.attr("href").encodeUrl()
                        }

                    }
                    // A card is kept only when a non-empty name was read from its h2; cards
                    // without one are dropped.
                    if (parsedRecipe.name.isNotEmpty()) {

                        // Fill recipe image URL
                        val recipeImageUrlElem = recipeCardElem.select("img[class*=post_img]").first()
                        if (recipeImageUrlElem != null) {
                            parsedRecipe.imageUrl = recipeImageUrlElem.attr("src").encodeUrl()
                        }

                        // Cards are not read for times or ratings, so these fields are zeroed
                        // explicitly.
                        parsedRecipe.cookingTime = 0
                        parsedRecipe.preparationTime = 0
                        parsedRecipe.rating = 0.0F
                        parsedRecipe.numRatings = 0

                        recipesFound.add(parsedRecipe)
                    }
                }

                // Return found recipes
                completionHandler(recipesFound, appendRecipes)

            } catch (e: Exception) {

                // Errors are logged and turned into an empty list, passed with the same
                // appendRecipes flag as a successful search.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(listOf(), appendRecipes)

            }
        }
    }

}
