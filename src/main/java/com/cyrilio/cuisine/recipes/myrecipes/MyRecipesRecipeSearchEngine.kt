/*
 * Scrapes a recipe site's search results page into ParsedRecipe objects and hands them to a
 * callback. searchRecipes builds the query URL from the search words and page number. It then
 * downloads the page in a coroutine on the main dispatcher and walks each result block. Only
 * results with both a title and a link are kept, and their image URLs are made absolute. The
 * callback runs once per call: with the collected list, or with an empty list after any exception
 * is logged.
 */
package com.cyrilio.cuisine.recipes.myrecipes

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class MyRecipesRecipeSearchEngine : RecipeSearchEngine() {

	override var baseUrl = "https://www.myrecipes.com"
	override var headerText = "My Recipes"
	override var appendRecipes: Boolean = true

	private val uiScope = CoroutineScope(Dispatchers.Main)

	override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (recipes: List<ParsedRecipe>, appendRecipes: Boolean) -> Unit) {

		// Each word is encoded on its own and joined with "+", so "chicken pie" becomes
		// "chicken+pie". Repeated spaces leave empty words, so "a  b" gives "a++b".
		val searchString = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }

		var urlString = "$baseUrl/search?q=$searchString"
		// The page parameter is left off for page 1 and below.
		if (currentPage > 1)
			urlString += "&page=$currentPage"

		var recipes = listOf<ParsedRecipe>()

		uiScope.launch {
			try {
				val doc = downloadHTMLDocument(urlString)

				// 1. Select all results
				val searchResults = doc.select("div.searchResult")

				for (searchResult in searchResults) {

					val recipe = ParsedRecipe()

					val someName = searchResult.select("span[class*=searchResult__titleLinkText]")
					someName.first()?.let { name -> recipe.name = name.text().htmlStripped() }

					val linkElements = searchResult.select("a[class*=searchResult__image-link]")
					linkElements.first()?.let { link -> recipe.importedUrl = link.attr("href").encodeUrl() }

					// A result missing either its title or its link is dropped entirely.
					if (recipe.name.isNotEmpty() && recipe.importedUrl.isNotEmpty()) {
						val someImage = searchResult.select("img[src]")
						someImage.first()?.let { image ->
							var url = image.attr("src")
							// A protocol-relative "//host/x.jpg" gets "https:" in front. A
							// root-relative "/x.jpg" becomes baseUrl plus the path. Any other
							// value is kept unchanged.
							if (url.startsWith("//")) url = "https:$url"
							else if (url.startsWith("/")) url = "$baseUrl$url"
							recipe.imageUrl = url
						}
						// Not read from the search results
						recipe.preparationTime = 0
						recipe.cookingTime = 0
						recipe.numRatings = 0
						recipe.rating = 0f

						recipes = recipes.plus(recipe)
					}
				}

				completionHandler(recipes, appendRecipes)
			} catch (e: Exception) {

				Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
				// The callback still runs on failure, so callers always get an answer.
				completionHandler(emptyList(), appendRecipes)
			}
		}
	}
}
