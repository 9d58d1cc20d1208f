/*
 * Searches the Canadian HelloFresh catalogue one page at a time and turns the returned items into
 * ParsedRecipe objects. searchRecipes starts on the main dispatcher, fetches an access token and
 * then a search page on the IO dispatcher, and builds the recipes. It hands them to the completion
 * handler back on the main thread. A failed request or a thrown exception gives the handler an
 * empty list instead.
 */
package com.cyrilio.cuisine.recipes.hellofresh

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.hellofresh.HelloFreshApiClient
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class HelloFreshRecipeSearchEngine : RecipeSearchEngine() {

	override var baseUrl = "https://www.hellofresh.ca"

	override var headerText = "Hello Fresh"

	override var appendRecipes = true

	private val uiScope = CoroutineScope(Dispatchers.Main)

	override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
		uiScope.launch {
			val recipes = arrayListOf<ParsedRecipe>()
			try {
				val completed = withContext(Dispatchers.IO) {
					// Words are joined with %20, so "beef stew" is sent as "beef%20stew".
					val urlEncodedString = searchText.split(" ").joinToString("%20")
					val apiService = HelloFreshApiClient.apiService

					val accessTokenResponse = apiService.getAccessToken()
					if(!accessTokenResponse.isSuccessful || accessTokenResponse.body() == null){
						return@withContext false
					}

					val locale = if(LanguageUtils.isAppFrench()){
						"fr-CA"
					} else {
						"en-CA"
					}

					// Pages start at 1 and hold 16 items, so page 1 skips 0 and page 3 skips 32.
					val skip = (currentPage - 1) * 16

					val accessToken = accessTokenResponse.body()?.access_token ?: return@withContext false
					val searchResponse = apiService.getSearchItems("Bearer $accessToken", "CA", locale, urlEncodedString, skip, 16)
					if(searchResponse.isSuccessful && searchResponse.body() != null){
						// The recipes are built and handed over on the main thread, and true is
						// then returned so the empty-list branch below is skipped.
						withContext(Dispatchers.Main){
							searchResponse.body()?.items?.forEach {
								val parsedRecipe = ParsedRecipe()
								parsedRecipe.name = it.name ?: ""
								parsedRecipe.importedUrl = "https://www.hellofresh.ca/recipes/${it.slug}-${it.id}?locale=$locale"
								parsedRecipe.imageUrl = "https://img.hellofresh.com/ar_1,w_256,q_auto,f_auto,c_fill,fl_lossy/hellofresh_s3${it.imagePath}"
								parsedRecipe.rating = 0.0f
								parsedRecipe.numRatings = 0
								parsedRecipe.preparationTime = (it.prepTime ?: "").convertPTTimeStringToSeconds()
								// Cooking time is total time minus prep time, floored at 0; a
								// 1800-second total with 600 seconds of prep gives 1200.
								parsedRecipe.cookingTime = ((it.totalTime ?: "").convertPTTimeStringToSeconds() - parsedRecipe.preparationTime).coerceAtLeast(0)
								recipes.add(parsedRecipe)
							}

							completionHandler(recipes, appendRecipes)
						}
						true
					} else {
						false
					}
				}
				// False means the token or search request failed, or the body was missing.
				if(!completed){
					completionHandler(emptyList(), appendRecipes)
				}
			} catch (err: Exception) {
				Timber.e(Exception("Unexpected error reading HTML - $headerText: ${err.localizedMessage}"))
				completionHandler(emptyList(), appendRecipes)
			}
		}
	}
}
