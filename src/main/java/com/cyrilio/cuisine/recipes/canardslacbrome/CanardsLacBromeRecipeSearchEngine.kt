/*
 * Scrapes the site's recipe search results page into ParsedRecipe objects. searchRecipes builds a
 * search URL in the app's language from the query, then downloads the page in a coroutine. It
 * reads each product-list-item block for its name, link, image and rating. Only page 1 starts a
 * download. Later pages and any error give the completion handler an empty list, always with
 * appendRecipes.
 */
package com.cyrilio.cuisine.recipes.canardslacbrome

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

import java.net.URLEncoder

class CanardsLacBromeRecipeSearchEngine : RecipeSearchEngine()  {

    override var baseUrl = "https://canardsdulacbrome.com"
    override var headerText = "Canards du Lac Brome"
    override var appendRecipes = true

    /**
     * Search coroutines start on the main dispatcher, so the completion handler is invoked from
     * that context.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // Each space-separated word is URL-encoded on its own and then joined with "+". For
        // example, "magret de canard" becomes "magret+de+canard", and a double space leaves an
        // empty word, as in "a++b".
        val keywords = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        // Both language paths use the same mots-cles query parameter; only the path prefix
        // differs.
        val url = "$baseUrl${if(LanguageUtils.isAppFrench()) "/trouver-une-recette/?mots-cles=" else "/en/find-a-recipe/?mots-cles="}$keywords"

        // Results are fetched as a single page, so any page after the first returns an empty list
        // at once.
        if(currentPage == 1) {
            uiScope.launch {

                try {
                    val document = downloadHTMLDocument(url)
                    val recipes = arrayListOf<ParsedRecipe>()

                    val recipeBricks = document.select("div[class*=product-list-item]")
                    recipeBricks?.forEach { recipeBrick ->

                        val recipe = ParsedRecipe()

                        // Get the recipe name
                        recipeBrick.select("h2").first()?.let {
                            recipe.name = it.text().htmlStripped()
                        }

                        // Get the recipe original URL
                        recipeBrick.select("a[href]").first()?.let {
                            recipe.importedUrl = "${if(it.attr("href").startsWith("//")) "https:" else if(it.attr("href").startsWith("/")) baseUrl else ""}${it.attr("href")}".encodeUrl()
                        }

                        // Blocks with no h2 text are dropped, so no recipe with an empty name
                        // reaches the handler.
                        if(recipe.name.isNotEmpty()) {

                            // Get the recipe image, taken from the inline background-image style
                            recipeBrick.select("div[class*=img-holder]").first()?.let {
                                // Removing the CSS wrapper leaves the bare URL, so
                                // "background-image: url(/img/a.jpg)" gives "/img/a.jpg". That URL
                                // is then resolved the same way as the link.
                                val imageUrl = it.attr("style").replace("background-image: url(", "").replace(")", "").encodeUrl()
                                recipe.imageUrl = "${if(imageUrl.startsWith("//")) "https:" else if(imageUrl.startsWith("/")) baseUrl else ""}$imageUrl".encodeUrl()
                            }

                            // Get the recipe rating
                            recipeBrick.select("span[class*=rating-icons]").first()?.let {
                                // The checks run from high to low, with each half step before its
                                // whole step, because "rating-4-5" also contains "rating-4".
                                // Testing "rating-4" first would turn 4.5 into 4.0. A class with
                                // no matching token leaves the rating unchanged.
                                if(it.attr("class").contains("rating-5")) {
                                    recipe.rating = 5.0F;
                                } else if(it.attr("class").contains("rating-4-5")) {
                                    recipe.rating = 4.5F;
                                } else if(it.attr("class").contains("rating-4")) {
                                    recipe.rating = 4.0F;
                                } else if(it.attr("class").contains("rating-3-5")) {
                                    recipe.rating = 3.5F;
                                } else if(it.attr("class").contains("rating-3")) {
                                    recipe.rating = 3.0F;
                                } else if(it.attr("class").contains("rating-2-5")) {
                                    recipe.rating = 2.5F;
                                } else if(it.attr("class").contains("rating-2")) {
                                    recipe.rating = 2.0F;
                                } else if(it.attr("class").contains("rating-1-5")) {
                                    recipe.rating = 1.5F;
                                } else if(it.attr("class").contains("rating-1")) {
                                    recipe.rating = 1.0F;
                                } else if(it.attr("class").contains("rating-0-5")) {
                                    recipe.rating = 0.5F;
                                }
                            }

                            // Only name, link, image and rating are read from the results page, so
                            // times and rating count are set to zero.
                            recipe.cookingTime = 0
                            recipe.preparationTime = 0
                            recipe.numRatings = 0

                            recipes.add(recipe)
                        }
                    }

                    completionHandler(recipes, appendRecipes)

                } catch (e: Exception) {
                    // A failure in download or parsing is logged, and the handler still gets an
                    // empty list.
                    Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                    completionHandler(listOf(), appendRecipes)
                }

            }
        } else {
            completionHandler(listOf(), appendRecipes)
        }

    }

}
