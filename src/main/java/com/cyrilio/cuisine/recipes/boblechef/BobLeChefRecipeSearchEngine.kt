/*
 * Searches Bob Le Chef by fetching the site's search page for the query and turning each recipe
 * article into a summary ParsedRecipe with name, link and image. Only page 1 is fetched; later
 * pages and errors give the handler an empty list. Every call to the handler passes appendRecipes
 * as its second argument.
 */
package com.cyrilio.cuisine.recipes.boblechef

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class BobLeChefRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.boblechef.com"

    override var headerText = "Bob Le Chef"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        // Spaces become '+', for example "tarte aux pommes" gives "tarte+aux+pommes". Other
        // reserved characters are percent-encoded.
        val searchPath = URLEncoder.encode(searchText, "UTF-8")
        val pageUrl = "$baseUrl/?s=$searchPath"

        // Only the first page is requested; any other page number returns an empty list below
        // without a download.
        if (currentPage == 1) {
            uiScope.launch {
                try {
                    val document = downloadHTMLDocument(pageUrl)

                    val parsedRecipes = arrayListOf<ParsedRecipe>()
                    // The *= selector matches articles whose class attribute contains
                    // category-recettes anywhere; articles without it are ignored.
                    val articleList = document.select("article[class*=category-recettes]")

                    for (article in articleList) {
                        val parsedRecipe = ParsedRecipe()

                        article.select("h2[class*=entry-title]").first()?.let {
                            parsedRecipe.name = it.text().htmlStripped()
                        }

                        // Articles without a non-empty entry-title heading are dropped, so every
                        // returned recipe has a name.
                        if (parsedRecipe.name.isNotEmpty()) {
                            // The first link in the article is taken as the recipe page.
                            article.select("a[href]").first()?.let {
                                parsedRecipe.importedUrl = it.attr("href").encodeUrl()
                            }
                            article.select("img[src]").first()?.let {
                                // Make protocol-relative and root-relative image URLs absolute
                                var imageUrl = it.attr("src")
                                if (imageUrl.startsWith("//")) {
                                    imageUrl = "https:$imageUrl"
                                } else if (imageUrl.startsWith("/")) {
                                    imageUrl = baseUrl + imageUrl
                                }
                                parsedRecipe.imageUrl = imageUrl.encodeUrl()
                            }
                            // Search results carry no timing or rating data, so these are zeroed.
                            parsedRecipe.cookingTime = 0
                            parsedRecipe.preparationTime = 0
                            parsedRecipe.rating = 0.0f
                            parsedRecipe.numRatings = 0

                            parsedRecipes.add(parsedRecipe)
                        }
                    }

                    // Runs on the main dispatcher, as uiScope is bound to Dispatchers.Main.
                    completionHandler(parsedRecipes, appendRecipes)

                } catch (e: Exception) {
                    Timber.e(
                        Exception(
                            "Unexpected error reading HTML - " +
                                    "$headerText: ${e.localizedMessage}"
                        )
                    )
                    completionHandler(listOf(), appendRecipes)
                }
            }
        } else {
            completionHandler(listOf(), appendRecipes)
        }
    }

}
