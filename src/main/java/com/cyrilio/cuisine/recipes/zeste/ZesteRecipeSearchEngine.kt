/*
 * Turns a Zeste search results page into a list of ParsedRecipe objects for the given query and
 * page. searchRecipes builds the URL, then a Main-dispatcher coroutine downloads the page with
 * downloadHTMLDocument and walks each result block. Only blocks labelled as recipes that have a
 * link or image to resolve are kept, and their URLs are made absolute. The completion handler
 * receives the list with appendRecipes, or an empty list if anything throws.
 */
package com.cyrilio.cuisine.recipes.zeste

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class ZesteRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl: String = "https://www.zeste.ca"
    override var headerText: String = "Zeste"
    override var appendRecipes = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: ((List<ParsedRecipe>, Boolean) -> Unit)
    ) {
        // Form-style encoding, so a space in the query becomes "+" and accented letters become
        // percent-escaped UTF-8.
        val encodedSearchText = URLEncoder.encode(searchText, "utf-8")
        var parseURL = "$baseUrl/recherche?q=$encodedSearchText"
        if(currentPage > 1) {
            parseURL += "&page=$currentPage"
        }
        // The download and parsing run in a coroutine on the Main dispatcher, so completionHandler
        // is also invoked there.
        uiScope.launch {
            try{
                val document = downloadHTMLDocument(parseURL)
                val parsedRecipes = mutableListOf<ParsedRecipe>()

                val recipeDivs = document.select("div[class*=comp-search-result]")
                for (recipeDiv in recipeDivs) {
                    val parsedRecipe = ParsedRecipe()

                    val headerDiv = recipeDiv.select("div[class*=above-title]").first()
                    if(headerDiv != null) {
                        // Only results whose above-title label starts with "Recette" get a name
                        // from the title div; the name check below then decides whether the result
                        // is kept.
                        if(headerDiv.text().htmlStripped().startsWith("Recette")) {
                            val titleDiv = recipeDiv.select("div[class=title]").first()
                            if(titleDiv != null) {
                                parsedRecipe.name = titleDiv.text().htmlStripped()
                            }
                        }
                    }

                    if (parsedRecipe.name.isNotEmpty()) {
                        val recipeElement = recipeDiv.select("a[href]").first()
                        if (recipeElement != null) {
                            var recipeURL = recipeElement.attr("href")
                            if (recipeURL.startsWith("//")) {
                                recipeURL = "https:$recipeURL"
                            } else if (recipeURL.startsWith("/")) {
                                recipeURL = baseUrl + recipeURL
                            }
                            parsedRecipe.importedUrl = recipeURL.encodeUrl()
                        }

                        // The first candidate of the first source's srcset is resolved the same way as the link.
                        val recipeImage = recipeDiv.select("source[srcset]").first()
                        if (recipeImage != null) {
                            // For "a.jpg 1x, b.jpg 2x" the whitespace split yields "a.jpg"; for
                            // "a.jpg, b.jpg" it yields "a.jpg," and removeSuffix drops the comma.
                            var imageURL = recipeImage.attr("srcset").trim().split(Regex("\\s+")).first().removeSuffix(",")
                            if (imageURL.startsWith("//")) {
                                imageURL = "https:$imageURL"
                            } else if (imageURL.startsWith("/")) {
                                imageURL = baseUrl + imageURL
                            }
                            parsedRecipe.imageUrl = imageURL.encodeUrl()
                        }

                        // Result cards carry no timing or rating data, so these are set to zero.
                        parsedRecipe.cookingTime = 0
                        parsedRecipe.preparationTime = 0
                        parsedRecipe.rating = 0f
                        parsedRecipe.numRatings = 0

                        parsedRecipes.add(parsedRecipe)
                    }
                }

                completionHandler(parsedRecipes, appendRecipes)
            }catch (e: Exception){
                // Any failure in download or parsing is logged, and the handler is still called
                // with an empty list so the caller always gets exactly one callback.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(listOf<ParsedRecipe>(), appendRecipes)
            }
        }
    }
}
