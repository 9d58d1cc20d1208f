/*
 * Builds a search URL for the site, downloads and parses the results page in a coroutine on the
 * main dispatcher, and turns each recipe card into a ParsedRecipe. The collected list and the
 * appendRecipes flag are passed to the completion handler. Cards with a byline, no title or no
 * rating-count block are dropped. Any exception during download or parsing is logged, and an empty
 * list is delivered instead.
 */
package com.cyrilio.cuisine.recipes.allrecipes

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * All Recipes
 */

class AllRecipesRecipeSearchEngine : RecipeSearchEngine() {

    override var baseUrl = "https://www.allrecipes.com"
    override var headerText = "All Recipes"
    override var appendRecipes = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String,
                               currentPage: Int,
                               completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {

        // The offset steps by 24 per page, so page 3 adds "&offset=48" and page 1 adds no offset
        // at all.
        val searchUrl = "${baseUrl}/search/?q=${URLEncoder.encode(searchText, "utf-8")}" +
                if (currentPage > 1) "&offset=${(currentPage - 1) * 24}" else ""

        // The coroutine runs on Dispatchers.Main, so completionHandler is invoked on the main
        // thread.
        uiScope.launch {
            try {
                val elements = downloadHTMLDocument(searchUrl)
                    .select("a[class*=mntl-card-list-items]")

                val recipes = mutableListOf<ParsedRecipe>()

                elements?.forEach { element ->

                    val recipe = ParsedRecipe()

                    element.select("span[class*=card__title]").first()?.let {
                        recipe.name = it.text().htmlStripped()
                    }

                    // Only cards with no byline element and a non-empty title are turned into
                    // recipes.
                    if (element.select("div[class*=card__byline]").isEmpty() &&
                        recipe.name.isNotEmpty()) {

                        element.select("a[href]").first()?.let {
                            recipe.importedUrl = it.attr("href").encodeUrl()
                        }

                        element.select("img").first()?.let { imgElement ->
                            val imageUrl = imgElement.attr("data-src")
                            when {
                                // A "?url=" parameter holds the real image address and is
                                // URL-decoded. A "//" prefix gets "https:", a "/" prefix gets
                                // baseUrl, and anything else is only encoded.
                                imageUrl.contains("?url=") -> {
                                    // Extract the real image url from the parameter
                                    try {
                                        recipe.imageUrl = URLDecoder.decode(imageUrl.substringAfter("?url="), "utf-8")
                                    } catch (e: UnsupportedEncodingException) {
                                        recipe.imageUrl = ""
                                    }
                                }
                                imageUrl.startsWith("//") -> recipe.imageUrl = ("https:" + imageUrl).encodeUrl()
                                imageUrl.startsWith("/") -> recipe.imageUrl = (baseUrl + imageUrl).encodeUrl()
                                else -> recipe.imageUrl = imageUrl.encodeUrl()
                            }
                        }

                        // Times are zeroed because only the name, link, image and rating data are
                        // read from a card.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0

                        element.select("div[class*=recipe-card-meta__rating-count]").first()?.let {

                            it.select("div[class*=recipe-card-meta__rating-count-number]").first()?.let {
                                try {
                                    // Takes the first space-separated word of the count text, so
                                    // "57 Ratings" gives 57. Text that is not a plain integer
                                    // falls back to 0.
                                    recipe.numRatings = it.html().htmlStripped().split(" ").first()
                                        .htmlStripped().toInt()
                                } catch (e: NumberFormatException) {
                                    recipe.numRatings = 0
                                }
                            }

                            // Star ratings
                            val ratingHalfSvgs = it.select("svg[class*=icon-star-half]")
                            val ratingSvgs = it.select("svg[class*=icon-star]")

                            if (ratingHalfSvgs.size == 1) {
                                // The substring selector "icon-star" also matches half stars, so
                                // the half star is counted in ratingSvgs too. With 4 full stars
                                // and 1 half star, ratingSvgs has 5 entries and the rating is
                                // (5-1)+0.5 = 4.5.
                                recipe.rating = (ratingSvgs.size-1) + 0.5f*ratingHalfSvgs.size
                            } else {
                                recipe.rating = ratingSvgs.size + 0.5f*ratingHalfSvgs.size
                            }

                            // The recipe is added only here, so cards without a rating-count block
                            // never reach the list.
                            recipe.numRatings?.let {
                                recipe.rating?.let {
                                    recipes.add(recipe)
                                }
                            }
                        }
                    }

                }
                completionHandler(recipes, appendRecipes)

            } catch (e: Exception) {
                // Logged with headerText so the failing engine can be identified. The caller still
                // gets a callback with an empty list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: " +
                        e.localizedMessage))
                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
