/*
 * Searches the site by downloading its search results page and decoding the JSON embedded in its
 * script tags, turning each feed item into a ParsedRecipe. Only page 1 is fetched; any later page
 * gets an empty list at once. The work runs in a main-thread coroutine scope. The completion
 * handler is called once per request with the recipes and the append flag.
 */
package com.cyrilio.cuisine.recipes.tasty

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.squareup.moshi.JsonDataException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class TastyRecipeSearchEngine : RecipeSearchEngine() {

	override var baseUrl: String = "https://www.tasty.co"
	override var headerText: String = "Tasty"
	override var appendRecipes: Boolean = true

	// - RecipeSearchEngine

	private val uiScope = CoroutineScope(Dispatchers.Main)

	override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
		// Form encoding turns spaces into plus signs, so "apple pie" becomes "apple+pie".
		val encodedSearchText = URLEncoder.encode(searchText, "utf-8")
		val searchUrl = "$baseUrl/search?q=${encodedSearchText}"
		if (currentPage == 1) {
			uiScope.launch {
				try {
					val document = downloadHTMLDocument(searchUrl)
					val searchRecipes = mutableListOf<ParsedRecipe>()
					val scripts = document.select("script")
					for (script in scripts) {
						// Only JSON script blocks are decoded, and every block that decodes adds
						// its items to the same list.
						if (script.attr("type") == "application/json") {
							val json = script.html().trim()
							if (json.isNotEmpty()) {
								val tastySearchEngineRecipesAdapter = MoshiUtils.moshiBuilder.adapter(TastySearchEngineRecipes::class.java)
								try {
									tastySearchEngineRecipesAdapter.fromJson(json)?.let { tastyRecipes ->
										tastyRecipes.props.pageProps.initialFeed.items.forEach {
											ParsedRecipe().apply {
												name = it.name
												cookingTime = it.times.cook_time.iso.convertPTTimeStringToSeconds()
												preparationTime = it.times.prep_time.iso.convertPTTimeStringToSeconds()
												imageUrl = it.thumbnail_url
												importedUrl = "$baseUrl/recipe/${it.slug}"
												// The feed items carry no rating, so both rating
												// fields are set to zero.
												rating = 0.0F
												numRatings = 0
											}.also { parsedRecipe ->
												searchRecipes.add(parsedRecipe)
											}
										}
									}
								} catch (error: Exception) {
									// A JSON shape mismatch skips only this block; other errors
									// are rethrown to the outer catch, which returns an empty
									// list.
									when (error) {
										is JsonDataException -> {
											Timber.e(Exception("JSON decode failed - $headerText: ${error.localizedMessage}"))
										}
										else -> throw error
									}
								}
							}
						}
					}

					completionHandler(searchRecipes, appendRecipes)
				} catch (error: Exception) {
					Timber.e(Exception("Unexpected error reading HTML - $headerText: ${error.localizedMessage}"))
					completionHandler(emptyList(), appendRecipes)
				}
			}
		} else {
			completionHandler(emptyList(), appendRecipes)
		}
	}

}
