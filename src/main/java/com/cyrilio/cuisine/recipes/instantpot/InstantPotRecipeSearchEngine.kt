/*
 * Searches the Instant Pot recipe site by building a results-page URL, downloading its HTML in a
 * main-dispatcher coroutine and scraping each item recipe div into a ParsedRecipe. Name, link and
 * image come from the item's title div, first anchor and first image. Nameless items are skipped.
 * The caller gets the list through completionHandler together with appendRecipes, or an empty list
 * if downloading or parsing throws.
 */
package com.cyrilio.cuisine.recipes.instantpot

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class InstantPotRecipeSearchEngine: RecipeSearchEngine() {
    override var baseUrl: String = "https://recipes.instantpot.com"
    override var headerText: String = "Instant Pot"
    override var appendRecipes: Boolean = true
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Searches recipes matching the given text, one results page at a time.
     */
    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (recipes: List<ParsedRecipe>, append: Boolean) -> Unit) {
        // Splits on single spaces only, so "beef stew" becomes "beef-stew", and "a  b" (two
        // spaces) becomes "a--b". Each word is URL-encoded.
        val searchString = searchText.split(" ").joinToString("-") { URLEncoder.encode(it, "UTF-8") }

        // Load from the base URL with search and index parameters
        var searchUrl = "$baseUrl/?search=$searchString"
        // Page 1 omits the index parameter, so "beef stew" on page 1 requests
        // baseUrl/?search=beef-stew while page 3 adds &index=3.
        if (currentPage > 1){
            searchUrl = "$searchUrl&index=$currentPage"
        }

        // searchRecipes returns at once; results arrive later through completionHandler from this
        // coroutine.
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(searchUrl)

                val recipes: ArrayList<ParsedRecipe> = arrayListOf()

                val itemElements = document.select("div[class*=item recipe]")
                // A page with no matching items still reaches the handler, with an empty list.
                if (itemElements != null && itemElements.isNotEmpty()){
                    for (item in itemElements){
                        val recipe = ParsedRecipe()

                        // Recipe name
                        val recipeNameElement = item.select("div[class*=title]").first()
                        recipeNameElement?.let {
                            recipe.name = recipeNameElement.text().htmlStripped()
                        }
                        // Items whose title is missing or strips to empty are dropped before link
                        // or image are read.
                        if (recipe.name.isEmpty()){
                            continue
                        }

                        // Recipe URL
                        val recipeUrlElement = item.select("a[href]").first()
                        recipeUrlElement?.let {
                            var url = recipeUrlElement.attr("href")

                            // Fix urls in case they are partial
                            if (url.startsWith("//")){
                                url = "https:$url"
                            }
                            else if (url.startsWith("/")){
                                // A root-relative "/recipe/x" becomes baseUrl + "/recipe/x".
                                url = "$baseUrl$url"
                            }
                            recipe.importedUrl = url.encodeUrl()
                        }

                        // Recipe image URL
                        val recipeImageElement = item.select("img[src]").first()
                        recipeImageElement?.let {
                            val url = recipeImageElement.attr("src")

                            recipe.imageUrl = url.encodeUrl()
                        }
                        // Times and ratings are not read from the listing and are set to zero.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.rating = 0f
                        recipe.numRatings = 0

                        recipes.add(recipe)
                    }
                }
                completionHandler(recipes, appendRecipes)
            }
            catch (ex: Exception){
                // The error is logged with headerText as its source, then the handler gets an
                // empty list so the caller is not left waiting.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))

                completionHandler(listOf(), appendRecipes)
            }
        }
    }
}
