/*
 * Builds an IGA search URL for the app's language, downloads the results page and turns each
 * result card into a ParsedRecipe with name, recipe URL, image URL and times. Relative links are
 * made absolute, and image URLs lose their query string. Cards without title text are skipped.
 * Results go to completionHandler with appendRecipes; any exception sends an empty list instead.
 */
package com.cyrilio.cuisine.recipes.iga

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

class IGARecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = IGARecipeParser.hostUrl
    override var headerText = "IGA"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {

        // The path follows the app language; both variants carry the same fixed t parameter and
        // end with k= so the encoded search text can be appended.
        val page = if (LanguageUtils.isAppFrench()) "/fr/search?t=%7b1A561499-DF44-4147-B4DD-7AB789834895%7d&k=" else "/en/search?t=%7b1A561499-DF44-4147-B4DD-7AB789834895%7d&k="

        // Form encoding in UTF-8: "pâte brisée" becomes "p%C3%A2te+bris%C3%A9e".
        val encodedSearchText = URLEncoder.encode(searchText, "utf-8")

        var urlString = "$baseUrl$page$encodedSearchText"

        // Page 1 or lower uses the bare URL; page 2 appends "&page=2".
        if (currentPage > 1)
            urlString += "&page=$currentPage"

        uiScope.launch {

            try {

                val doc = downloadHTMLDocument(urlString)

                val recipes = mutableListOf<ParsedRecipe>()

                for (e in doc.select("div[class*=item-block__container]")) {

                    val recipe = ParsedRecipe()

                    // The title link is the first anchor in the card whose class contains
                    // js-gtm-name-track.
                    val recipeTitle = e.select("a[class*=js-gtm-name-track]").first()

                    if (recipeTitle != null) {

                        // Get recipe title and url
                        val recipeName = recipeTitle.text().htmlStripped()

                        recipe.name = recipeName

                        var recipeUrl = recipeTitle.attr("href")

                        recipeUrl = if (recipeUrl.startsWith("//"))
                            "https:".plus(recipeUrl)
                        else if (recipeUrl.startsWith("/"))
                            baseUrl.plus(recipeUrl)
                        else
                            recipeUrl

                        recipe.importedUrl = recipeUrl.encodeUrl()
                    }

                    // Skips cards with no title link or empty title text; nothing else from such a
                    // card is used.
                    if (recipe.name.isEmpty())
                        continue

                    // Get recipe image without its query string, url encoded

                    val imageElement = e.select("img[src]").first()

                    if (imageElement != null) {

                        var imageUrlString = imageElement.attr("src")

                        imageUrlString = if (imageUrlString.startsWith("//"))
                            "https:".plus(imageUrlString)
                        else
                            imageUrlString

                        // Everything after the first "?" is dropped, so "a.jpg?w=300" becomes
                        // "a.jpg".
                        val imageUrlStringSub = imageUrlString.split("?").first()

                        try {

                            // Try decoding the URL in case it's already encoded

                            var urlDecodedString = URLDecoder.decode(imageUrlStringSub, "utf-8")

                            // Decoding first turns "%20" into a space before encodeUrl runs; a
                            // malformed percent sequence throws IllegalArgumentException, which
                            // this catch does not take, so the outer catch ends the whole search
                            // with an empty list.
                            urlDecodedString = urlDecodedString.encodeUrl()

                            recipe.imageUrl = urlDecodedString

                        } catch (e: UnsupportedEncodingException) {

                            // Error decoding URL

                            recipe.imageUrl = imageUrlStringSub.encodeUrl()
                        }
                    }

                    // Get recipe duration, some results return preparation time, others return total time we need to solve for.

                    for (preparationElement in e.select("label")) {

                        val preparationElementText = preparationElement.text().htmlStripped()

                        // The time value sits in the next sibling element of the label's parent;
                        // labels are matched in French and English.
                        if (preparationElementText.startsWith("Préparation") || preparationElementText.startsWith("Preparation time")) {

                            preparationElement.parent()?.nextElementSibling()?.let {
                                recipe.preparationTime = it.text().htmlStripped().convertTimeWordedStringToSeconds()
                            }

                        } else if (preparationElementText.startsWith("Temps total :") || preparationElementText.startsWith("Total time:")) {

                            preparationElement.parent()?.nextElementSibling()?.let {
                                // Cooking time is the total minus whatever preparationTime holds
                                // at this point: prep 900 s and total 2700 s give 1800 s, but if
                                // the total label comes first, the subtraction uses the earlier
                                // value.
                                recipe.cookingTime = it.text().htmlStripped().convertTimeWordedStringToSeconds() - recipe.preparationTime
                            }
                        }
                    }

                    // No rating is read from search results, so both fields are zeroed.
                    recipe.rating = 0.0f

                    recipe.numRatings = 0

                    recipes += recipe
                }

                completionHandler(recipes, appendRecipes)

            } catch(e: Exception) {

                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))

                completionHandler(emptyList(), appendRecipes)
            }
        }
    }
}
