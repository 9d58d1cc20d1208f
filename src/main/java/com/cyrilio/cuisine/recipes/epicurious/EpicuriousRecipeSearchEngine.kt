/*
 * Scrapes Epicurious search results into ParsedRecipe objects and passes them to a callback.
 * searchRecipes builds the search URL, then launches a coroutine on the main dispatcher that
 * downloads the results page and reads each recipe card. It also downloads each recipe's own page
 * to find its image. The completionHandler is called once, with the list and appendRecipes; an
 * error on the results page sends an empty list.
 */
package com.cyrilio.cuisine.recipes.epicurious

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class EpicuriousRecipeSearchEngine : RecipeSearchEngine()
{
	override var baseUrl = "https://www.epicurious.com"
	override var headerText = "Epicurious"
	override var appendRecipes = true

	private val uiScope = CoroutineScope(Dispatchers.Main)

	override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit)
	{
		val encodedSearchText = URLEncoder.encode(searchText, "utf-8")
		var urlString = "${baseUrl}/search/${encodedSearchText}"
		// Page 1 uses the bare search URL; for example, page 3 of "pasta" becomes
		// ".../search/pasta?page=3".
		if (currentPage > 1)
		{
			urlString += "?page=${currentPage}"
		}

		uiScope.launch {
			val recipes = mutableListOf<ParsedRecipe>()
			try
			{
				val doc = downloadHTMLDocument(urlString)
				val searchResults = doc.select("article[class*=recipe-content-card]")
				for (item in searchResults)
				{
					val recipe = ParsedRecipe()
					val title = item.select("h4").first()
					title?.let {
						recipe.name = title.text().htmlStripped()
					}
					// Cards with no h4, or with an empty title, are left out of the results.
					if (recipe.name.isEmpty())
						continue
					val linkElement = item.select("a[href]").first()
					linkElement?.let {
						recipe.importedUrl = "${baseUrl}${linkElement.attr("href")}".encodeUrl()
					}

					// Download the recipe page to pull the image
					try 
					{
						val recipeDoc = downloadHTMLDocument(recipe.importedUrl)
						val articleElement = recipeDoc.select("article[data-testid*=RecipePageArticle]").first()
						articleElement?.let {
							val imageElement = articleElement.select("img[class*=responsive-image__image]").first()
							imageElement?.let {
								recipe.imageUrl = it.attr("src").encodeUrl()
							}
						}
					}
					catch (ex: Exception)
					{
						Timber.e(Exception("Unexpected error reading import URL for image source - ${headerText}: ${ex.localizedMessage}"))
						// If a recipe's own page fails to load, the whole recipe is dropped, not
						// just its image.
						continue
					}
					// Times are not read from the card, so both are set to zero.
					recipe.cookingTime = 0
					recipe.preparationTime = 0
					for (details in item.select("dd"))
					{
						val detailsClass = details.attr("class")
						when
						{
							// A rating or review count that fails to parse becomes zero instead of
							// dropping the card.
							detailsClass.contains("rating") -> recipe.rating = try {details.attr("data-rating").toFloat()} catch (ex: NumberFormatException) {0.0f}
							detailsClass.contains("reviews-count") -> recipe.numRatings = try {details.text().htmlStripped().toInt()} catch (ex: NumberFormatException) {0}
						}
					}
					recipes.add(recipe)
				}
			}
			catch (ex: Exception)
			{
				// An error here throws away any recipes already gathered, so the handler gets an
				// empty list.
				Timber.e(Exception("Unexpected error reading HTML - ${headerText}: ${ex.localizedMessage}"))
				completionHandler(listOf<ParsedRecipe>(), appendRecipes)
				return@launch
			}
			completionHandler(recipes, appendRecipes)
		}
	}
}
