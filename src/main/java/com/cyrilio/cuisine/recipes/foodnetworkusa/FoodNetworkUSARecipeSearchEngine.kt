/*
 * Runs a search on the Food Network site and turns each HTML result block into a ParsedRecipe.
 * searchRecipes builds the search URL, then downloads and parses the page in a coroutine on the
 * Main dispatcher. Results with no headline are dropped; the rest get a link, image, times, star
 * rating and rating count when those elements exist. Every outcome ends in one completionHandler
 * call with appendRecipes, and any exception yields an empty list.
 */
package com.cyrilio.cuisine.recipes.foodnetworkusa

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

class FoodNetworkUSARecipeSearchEngine: RecipeSearchEngine() {

    override var headerText: String = "Food Network"
    override var baseUrl: String = "https://www.foodnetwork.com"
    override var appendRecipes: Boolean = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // Each space-separated word is URL-encoded and the words are joined with hyphens, so
        // "chicken soup" becomes "chicken-soup".
        val query = searchText.split(" ").joinToString("-") { URLEncoder.encode(it, "UTF-8") }

        var url = "$baseUrl/search/$query-"
        // Page 1 or lower gets no suffix, so page 2 of "chicken soup" requests
        // "/search/chicken-soup-/p/2".
        if (currentPage > 1) { url += "/p/$currentPage" }

        // The completion handler is invoked from this coroutine, which runs on the Main
        // dispatcher.
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                val recipesList = mutableListOf<ParsedRecipe>()

                val recipeElements = doc.select("section[class*=o-RecipeResult]")
                for (recipeElement in recipeElements) {
                    val recipe = ParsedRecipe()

                    recipeElement.select("h3[class*=m-MediaBlock__a-Headline]").first()?.let { nameElement ->
                        recipe.name = nameElement.text().htmlStripped()
                    }

                    // A result with no headline text is never added to the list, so its other
                    // fields are not read.
                    if (recipe.name.isNotEmpty()) {
                        recipeElement.select("a[href]").first()?.let { linkElement ->
                            var urlString = linkElement.attr("href")
                            // Protocol-relative links ("//host/path") get an https scheme before
                            // encoding.
                            if (urlString.startsWith("//")) { urlString = "https:$urlString" }
                            recipe.importedUrl = urlString.encodeUrl()
                        }

                        recipeElement.select("img[src]").first()?.let { imageElement ->
                            var urlString = imageElement.attr("src")
                            if (urlString.startsWith("//")) { urlString = "https:$urlString" }
                            recipe.imageUrl = urlString.encodeUrl()
                        }

                        recipeElement.select("dd[class*=o-RecipeInfo__a-Description a-Description]").first()?.let { infoElement ->
                            val info = infoElement.text().htmlStripped()
                            // Only a total time is listed; split it evenly between cooking and preparation
                            val totalTime = info.convertTimeWordedStringToSeconds()
                            // The listed time is a total. An odd value leaves the extra second in
                            // preparation, so 61 seconds gives 30 cooking and 31 preparation.
                            recipe.cookingTime = totalTime / 2
                            recipe.preparationTime = totalTime - recipe.cookingTime
                        }

                        recipe.rating = try {
                            // The rating is the number of full-star elements, so four full stars
                            // give 4.0.
                            recipeElement.select("div[class*=gig-rating-star gig-rating-star-full]").size.toFloat()
                        } catch (e: NumberFormatException) {
                            0f
                        }

                        recipeElement.select("span[class*=gig-rating-ratingsum]").first()?.let { ratingsSumElement ->
                            val ratingsSum = ratingsSumElement.text().htmlStripped()
                            // The count is taken from the first space-separated token, so "123
                            // Reviews" gives 123. A non-numeric token gives 0, and a missing
                            // element leaves numRatings unchanged.
                            val numberOfRatings = ratingsSum.split(" ")
                            recipe.numRatings = try {
                                Integer.parseInt(numberOfRatings[0])
                            } catch (e: NumberFormatException) {
                                0
                            }
                        }

                        recipesList.add(recipe)
                    }
                }

                completionHandler(recipesList, appendRecipes)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
