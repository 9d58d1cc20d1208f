/*
 * Searches the site for recipes by building a query URL from the search text and page number, then
 * working inside a coroutine on the main dispatcher. getRecipeJson downloads the page and decodes
 * the first non-empty ld+json script into search results. searchRecipes maps each item into a
 * ParsedRecipe with an absolute URL, the first image and a zeroed rating. The completion handler
 * gets appendRecipes as its flag, and gets an empty list when download or parsing throws.
 */
package com.cyrilio.cuisine.recipes.marmiton

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URLEncoder
import timber.log.Timber

class MarmitonRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.marmiton.org"
    override var headerText = "Marmiton"
    override var appendRecipes = true

    /**
     * Coroutines launch on the main dispatcher, so completionHandler is invoked from that
     * dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        uiScope.launch {
            val recipesList = mutableListOf<ParsedRecipe>()
            try {
                // Spaces become '+' and each term is form-encoded, so repeated spaces give empty
                // terms such as "a++b".
                val searchTextForURL = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
                var urlString = "$baseUrl/recettes/recherche.aspx/?aqt=$searchTextForURL"
                // Page numbers of 1 or below omit the page parameter, so page 0 and page 1 both
                // request the first results page.
                if (currentPage > 1) {
                    urlString = "$urlString&page=$currentPage"
                }
                //Download the JSON that is the metadata for the recipes
                getRecipeJson(urlString)?.let { jsonRecipes ->
                    for (jsonRecipe in jsonRecipes.itemListElement) {
                        val parsedRecipe = ParsedRecipe()
                        parsedRecipe.name = jsonRecipe.name
                        parsedRecipe.importedUrl = baseUrl + jsonRecipe.url
                        // An empty image list leaves imageUrl empty.
                        jsonRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }
                        parsedRecipe.preparationTime = jsonRecipe.prepTime.convertPTTimeStringToSeconds() / 2
                        parsedRecipe.cookingTime = jsonRecipe.prepTime.convertPTTimeStringToSeconds() / 2
                        // Both rating fields are fixed at zero rather than read from the JSON.
                        parsedRecipe.rating = 0.0f
                        parsedRecipe.numRatings = 0

                        recipesList += parsedRecipe
                    }
                }
                completionHandler(recipesList, appendRecipes)
            } catch (exception: Exception) {
                // A failure anywhere above still calls the handler, with an empty list, so the
                // caller always gets a response.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exception.localizedMessage}"))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    internal suspend fun getRecipeJson(urlString: String): ParsedMarmitonSearchResults? {
        try {
            val document = downloadHTMLDocument(urlString)
            // This inner catch covers script selection and parsing, and the outer one covers the
            // download; both log and fall through to return null.
            try {
                document.select("script")
                    .forEach { element ->
                        if (element.attr("type").compareTo("application/ld+json") == 0) {
                            //found JSON metadata object for Recipe(s)
                            var jsonString = element.html()
                            //trim whitespace
                            jsonString = jsonString.trim()
                            // Whitespace-only scripts are skipped, and the scan moves on to the
                            // next script.
                            if (jsonString.isNotEmpty()) {
                                val jsonAdapter = MoshiUtils.moshiBuilder.adapter<ParsedMarmitonSearchResults>(
                                    ParsedMarmitonSearchResults::class.java
                                )
                                val result: ParsedMarmitonSearchResults? = try {
                                    jsonAdapter.fromJson(jsonString)
                                } catch (jsonDataException: JsonDataException) {
                                    //JSON decode failed
                                    Timber.e(Exception("JSON decode failed - $headerText: ${jsonDataException.localizedMessage}"))
                                    null
                                }
                                // This returns from getRecipeJson itself at the first non-empty
                                // ld+json script, even when decoding failed, so later scripts are
                                // never tried.
                                return result
                            }
                        }
                    }
            } catch (exception: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exception.localizedMessage}"))
            }
        } catch (exception: Exception) {
            Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exception.localizedMessage}"))
        }
        // Reached when no script matches, when every matching script is blank, or after a caught
        // exception.
        return null
    }
}
