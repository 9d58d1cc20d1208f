/*
 * Scrapes one page of a recipe website's search results and turns each result card into a
 * ParsedRecipe with a name, link and image. searchRecipes builds the page URL from the search text
 * and page number. It then launches a coroutine that fetches the HTML through
 * downloadHTMLDocument, selects the article cards and fills in the recipes. The completion handler
 * gets the list together with the appendRecipes flag, or an empty list if any exception is thrown.
 */
package com.cyrilio.cuisine.recipes.rebelrecipes

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder
import timber.log.Timber

class RebelRecipesRecipeSearchEngine: RecipeSearchEngine() {
    override var baseUrl = "https://www.rebelrecipes.com"
    override var headerText = "Rebel Recipes"
    /**
     * Passed unchanged to the completion handler with every result list, on success and on error
     * alike.
     */
    override var appendRecipes = true

    /**
     * Bound to the main dispatcher, so the card parsing and the completion handler run on the main
     * thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        //
        // Encode the search word
        //
        val search = URLEncoder.encode(searchText, "UTF-8")

        //
        // Create the search link
        //
        var link = "$baseUrl/?s=$search"
        // Page 1 and any page number below 2 use the plain query URL, while later pages insert a
        // page segment; for example, page 3 with "soup" gives baseUrl/page/3/?s=soup.
        if (currentPage > 1)
            link = "$baseUrl/page/$currentPage/?s=$search"

        //
        // Launch a coroutine to do the scraping
        //
        uiScope.launch {
            // Failures in the download or in parsing all fall through to the catch below.
            try {
                //
                // 1. Get the link and create a Jsoup document
                //
                val doc = downloadHTMLDocument(link)

                //
                // 2. Get all the search results
                //
                val elements = doc.select("article[class*=elementor-post]")

                //
                // 3a. Create a results array (empty)
                //
                val results = mutableListOf<ParsedRecipe>()

                //
                // 3b. Step through each of the recipe groups
                //
                for (currElement in elements) {
                    //
                    // Get the recipe name
                    //
                    var recipe = ParsedRecipe()
                    // Only the first title per card is read; without one, the name stays at
                    // ParsedRecipe's default.
                    val header = currElement.select("h2[class*=elementor-post__title]").first()
                    if (header != null)
                        recipe.name = header.text().htmlStripped()

                    //
                    // A valid recipe requires a name
                    //
                    if (recipe.name.isNotEmpty()) {
                        //
                        // Get the URL of the recipe
                        //
                        val linkEl = currElement.select("a[href]").first()
                        if (linkEl != null) {
                            var url = linkEl.attr("href")
                            // Protocol-relative links such as //host/path are given an https
                            // scheme before encoding.
                            if (url.startsWith("//"))  {
                                url = "https:$url"
                            }

                            recipe.importedUrl = url.encodeUrl()
                        }

                        //
                        // Get the recipe image
                        //
                        val imageEl = currElement.select("img[src]").first()
                        if (imageEl != null) {
                            var url = imageEl.attr("src")
                            if (url.startsWith("//")) {
                                url = "https:$url"
                            }
                            recipe.imageUrl = url.encodeUrl()
                        }

                        // Search cards supply no timing or rating data, so these fields are
                        // zeroed.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.rating = 0f
                        recipe.numRatings = 0

                        //
                        // Add the recipe to the results
                        //
                        results.add(recipe)
                    }
                }

                completionHandler(results, appendRecipes)

            } catch (e: Exception) {
                // The error is logged with the site's header text, and the caller then receives an
                // empty list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
