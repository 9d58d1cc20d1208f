/*
 * Searches the recipe site at baseUrl by building a search URL, downloading the results page in a
 * coroutine on the main dispatcher, and scraping each recipe card's name, link, image and listed
 * time into ParsedRecipe objects. searchRecipes returns at once, and results arrive later through
 * completionHandler together with appendRecipes. Any exception while downloading or parsing is
 * logged and reported as an empty list.
 */
package com.cyrilio.cuisine.recipes.nytcooking

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

import java.net.URLEncoder

class NYTCookingRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://cooking.nytimes.com"
    override var headerText = "New York Times Cooking"
    /**
     * Passed as the append flag on both the success and the error callback.
     */
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    // Downloads the search results page and parses the recipe cards out of its HTML
    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: ((parsedRecipes: List<ParsedRecipe>, append: Boolean) -> Unit)
    ) {
        // For New York Times, we need to convert spaces in search text to %20
        val searchTextTransformed = URLEncoder.encode(searchText, "UTF-8").replace("+", "%20")

        // The query is percent-encoded, so "chicken soup" on page 3 gives
        // "/search?q=chicken%20soup&page=3". Page 1 and lower omit the page parameter.
        var url = "${baseUrl}/search?q=${searchTextTransformed}"
        if (currentPage > 1) url += "&page=${currentPage}"

        // The body runs on the main thread, so completionHandler is also invoked there.
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)

                val recipes = arrayListOf<ParsedRecipe>()
                // The *= selectors match a substring of the class attribute, so a class such as
                // "recipecard_card_x1" still matches.
                val recipeCardDivs = document.select("div[class*=recipecard]")

                for (recipeCardDiv in recipeCardDivs) {
                    val recipe = ParsedRecipe()
                    // A card with no matching article is skipped without adding anything.
                    val cardElement = recipeCardDiv.select("article[class*=atoms_card]").first() ?: continue
                    val title = cardElement.select("h3[class*=atoms_cardTitle]").first()
                    if (title != null) recipe.name = title.text().htmlStripped()
                    // A card whose stripped title is empty is dropped, so name is the only field a
                    // listed recipe must have.
                    if (recipe.name.isNotEmpty()) {
                        // Extract the recipe url
                        val recipeUrlElement = cardElement.select("a[href]").first()
                        if (recipeUrlElement != null) {
                          var absoluteUrl = recipeUrlElement.attr("href")
                          when {
                            // Handle protocol-relative and server-relative urls
                            absoluteUrl.startsWith("//") -> absoluteUrl = "https:${absoluteUrl}"
                            absoluteUrl.startsWith("/") -> absoluteUrl = "${baseUrl}${absoluteUrl}"
                          }

                          recipe.importedUrl = absoluteUrl.encodeUrl()
                        }

                        // The last matching image is used when a card holds several.
                        val imageElement = cardElement.select("img[class*=cardimage_image]").last()
                        if (imageElement != null) {
                            var absoluteImageUrl = imageElement.attr("src")

                            when {
                                // Handle protocol-relative and server-relative urls
                                absoluteImageUrl.startsWith("//") -> 
                                    absoluteImageUrl = "https:${absoluteImageUrl}"
                                absoluteImageUrl.startsWith("/") -> 
                                    absoluteImageUrl = "${baseUrl}${absoluteImageUrl}"
                            }

                            recipe.imageUrl = absoluteImageUrl.encodeUrl()
                        }

                        val cookTimeElement = cardElement.select("p[class*=recipecard_cookTime]").first()
                        if (cookTimeElement != null) {
                            val htmlContent= cookTimeElement.html()
                            // If the stripped text gives 2700 seconds, preparationTime and
                            // cookingTime each become 1350.
                            val cookTime = htmlContent.htmlStripped().convertTimeWordedStringToSeconds()
                            // Split the listed time evenly between preparation and cooking
                            recipe.preparationTime = cookTime / 2
                            recipe.cookingTime = cookTime / 2
                        }

                        // Ratings are not read from the cards, so they are set to zero.
                        recipe.rating = 0f
                        recipe.numRatings = 0

                        // Add the recipe if required fields set
                        recipes.add(recipe)
                    }
                }

                completionHandler(recipes, appendRecipes)
            } catch (e: Exception) {
                // A failure still reaches the caller, as an empty list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
