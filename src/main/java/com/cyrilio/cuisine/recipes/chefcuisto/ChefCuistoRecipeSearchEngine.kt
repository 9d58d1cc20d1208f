/*
 * Searches the Chef Cuisto site by building a search URL from the query text and page number,
 * downloading that page and turning each recipe article into a ParsedRecipe holding a name, link
 * and image. Articles without a name are dropped. The results, or an empty list after any
 * exception, go to the completion handler together with appendRecipes, from a coroutine on the
 * main dispatcher.
 */
package com.cyrilio.cuisine.recipes.chefcuisto

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class ChefCuistoRecipeSearchEngine: RecipeSearchEngine() {


    override var baseUrl: String = "https://chefcuisto.com"
    override var headerText: String = "Chef Cuisto"
    /**
     * Passed to the handler with every result list, including the empty one sent on failure.
     */
    override var appendRecipes: Boolean = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {

        // Each term is percent-encoded and spaces become "+". Consecutive spaces produce
        // empty tokens, for example "a++b".
        val searchCleaned = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        // For example, the query pâte brisée becomes the path /recherche/p%C3%A2te+bris%C3%A9e.
        var searchURLString = "$baseUrl/recherche/$searchCleaned"
        // Page 1, or any lower value, uses the bare search path, while page 3 appends /page/3.
        if (currentPage > 1) {
            searchURLString += "/page/$currentPage"
        }

        uiScope.launch {
            try {
                val document = downloadHTMLDocument(searchURLString)

                val parsedRecipes = mutableListOf<ParsedRecipe>()

                for (element in document.select("article[class*=type-recettes]")) {
                    val parsedRecipe = ParsedRecipe()

                    val recipeName = element.select("h2[class*=entry-title]").first()
                    if (recipeName != null) {
                        parsedRecipe.name = recipeName.text().htmlStripped()
                    }

                    // Only articles whose name is non-empty at this point are kept in the results.
                    if (parsedRecipe.name.isNotEmpty()) {
                        val recipeLink = element.select("a[rel*=bookmark]").first()
                        if (recipeLink != null) {
                            var fullURL = recipeLink.attr("href")
                            if (fullURL.startsWith("//")) {
                                fullURL = "https:$fullURL"
                            }
                            // Links and image sources get the same https prefix for
                            // protocol-relative values and then pass through encodeUrl.
                            parsedRecipe.importedUrl = fullURL.encodeUrl()
                        }

                        val recipeImage = element.select("img[class*=wp-post-image]").first()
                        if (recipeImage != null) {
                            var imageURLString = recipeImage.attr("src")
                            if (imageURLString.startsWith("//")) {
                                imageURLString = "https:$imageURLString"
                            }
                            parsedRecipe.imageUrl = imageURLString.encodeUrl()
                        }
                        // Times and ratings are set to zero here rather than read from the result
                        // card.
                        parsedRecipe.cookingTime = 0
                        parsedRecipe.preparationTime = 0
                        parsedRecipe.rating = 0f
                        parsedRecipe.numRatings = 0
                        parsedRecipes.add(parsedRecipe)
                    }
                }

                completionHandler(parsedRecipes, appendRecipes)
            } catch (e: Exception) {
                val error = Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}")
                Timber.e(error)
                // A failed download or parse still calls the handler, with no recipes and the
                // usual append flag.
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
