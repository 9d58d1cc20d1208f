package com.cyrilio.cuisine.recipes.jamieoliver

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.convertHoursSpaceMinsTimeStringToSeconds
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

import java.net.URLEncoder

import timber.log.Timber

/**
 * Recipe Search Engine for finding recipes on Jamie Oliver's website using a simple HTML query
 */

class JamieOliverRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl: String = "https://www.jamieoliver.com"
    override var headerText: String = "Jamie Oliver"
    /**
     * This flag is sent with every callback, including the empty and error ones.
     */
    override var appendRecipes: Boolean = true

    /**
     * Work is launched on the Main dispatcher, so the completion handler runs on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Search for recipes using a HTTP query
     *
     * @param searchText The query to search
     * @param currentPage The page of recipes to search, 1 indexed
     * @param completionHandler Returns the list of recipes found for the selected page
     */
    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Format the search text
        val formattedSearchString = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }

        // Create the search URL
        val searchUrl = "$baseUrl/search/?s=$formattedSearchString"

        // Only the first page is ever downloaded. Later pages return an empty list at once, which
        // ends paging for this engine.
        if (currentPage == 1) {
            uiScope.launch {
                // A failure in the download or in parsing is logged, and the handler gets an empty
                // list instead of partial results.
                try {
                    // Download the search result
                    val soup: Document = downloadHTMLDocument(searchUrl)

                    // Create a list to store recipes found in the searches
                    val list: ArrayList<ParsedRecipe> = ArrayList()

                    // Grab the search results
                    val recipeSoup: Elements = soup.select("div[class*=recipe]")

                    // Retrieve partial recipe info from the search results
                    for (recipeElement in recipeSoup) {
                        val entry = ParsedRecipe()

                        // Grab the name of the recipe
                        var element: Element? = recipeElement.select("h2").first()
                        if (element != null) {
                            entry.name = element.text().htmlStripped()
                        }

                        // Results without a name are dropped before their link, image or time are
                        // read.
                        if (entry.name.isEmpty()) {
                            continue
                        }

                        // retrieve the url of the recipe
                        element = recipeElement.select("a[href]").first()
                        if (element != null) {
                            entry.importedUrl = element.attr("href").encodeUrl()
                        }

                        // Grab the image url for the recipe
                        element = recipeElement.select("img[src]").first()
                        if (element != null) {
                            var imageUrl = element.attr("src")
                            // Not all images are returned as full url, so check if the first two
                            // characters are "//" and prepend "https:" in this case
                            if (imageUrl.startsWith("//")) {
                                imageUrl = "https:".plus(imageUrl)
                            } else if (imageUrl.startsWith("/")) {
                                // Append the search base url if only partial url is available
                                imageUrl = baseUrl.plus(imageUrl)
                            }

                            entry.imageUrl = imageUrl
                        }

                        // Zero is the value when a result has no time span, so those entries
                        // report no time rather than unset values.
                        entry.preparationTime = 0
                        entry.cookingTime = 0

                        // Grab the time taken, split evenly between preparation and cooking
                        var timeSoup: Element? = recipeElement.select("span[class*=time]").first()
                        if (timeSoup != null) {
                            var timeFormatted: String = timeSoup.text()
                            timeFormatted = timeFormatted.htmlStripped()
                            // The remainder goes to cooking, so the two times always add up to the
                            // total. For example, 3601 seconds becomes 1800 preparation and 1801
                            // cooking.
                            val totalSeconds = timeFormatted.convertHoursSpaceMinsTimeStringToSeconds()
                            entry.preparationTime = totalSeconds / 2
                            entry.cookingTime = totalSeconds - entry.preparationTime
                        }

                        // Rating not found
                        entry.numRatings = 0
                        entry.rating = 0F

                        // Add recipe to search recipes
                        list.add(entry)
                    }

                    // Return the parsed recipes
                    completionHandler(list, appendRecipes)

                } catch (exception: Exception) {
                    // Print the scraping error
                    Timber.e(
                        Exception(
                            "Unexpected error reading HTML - $headerText: ${exception.localizedMessage}"
                        )
                    )
                    // Return without any changes
                    completionHandler(
                        emptyList(),
                        appendRecipes
                    )
                }
            }
        } else {
            // No more recipes to add
            completionHandler(
                emptyList(),
                appendRecipes
            )
        }
    }
}
