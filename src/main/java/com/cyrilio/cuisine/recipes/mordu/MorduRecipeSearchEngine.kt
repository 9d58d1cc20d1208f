/*
 * Searches a remote recipe API for a query and page number, turns each returned item into a
 * ParsedRecipe and passes the list to a callback. The query is URL-encoded, the request runs on
 * the IO dispatcher, and the mapping and callback run on the main dispatcher. An unsuccessful
 * response, a null body or a thrown exception is logged and reported as an empty list.
 */
package com.cyrilio.cuisine.recipes.mordu

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.services.searches.MorduApiClient
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class MorduRecipeSearchEngine : RecipeSearchEngine() {
  /**
   * Also turns each item's relative link into an absolute recipe URL.
   */
  val hostUrl = "https://ici.radio-canada.ca"

  override var baseUrl = hostUrl + "/mordu"
  override var headerText = "Mordu"
  override var appendRecipes = true

  private val uiScope = CoroutineScope(Dispatchers.Main)

  override fun searchRecipes(
    searchText: String,
    currentPage: Int,
    completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
  ) {
    // Encoding makes spaces and accents safe in the query, so "pâte brisée" becomes
    // "p%C3%A2te+bris%C3%A9e".
    val keywords = URLEncoder.encode(searchText, "utf-8")

    uiScope.launch {
      try {
        withContext(Dispatchers.IO) {
          val call = MorduApiClient.apiService.getRecipes(keywords, currentPage)

          if (call.isSuccessful && call.body() != null) {
            withContext(Dispatchers.Main) {
              val parsedRecipes = arrayListOf<ParsedRecipe>()
              // If any step of this chain is null, nothing is added and the callback still gets an
              // empty list.
              call.body()?.data?.results?.items?.forEach {
                val parsedRecipe = ParsedRecipe()
                val recipeUrl = hostUrl + it.link.url

                parsedRecipe.name = it.title.htmlStripped()
                // Only a total duration is available, so it is split evenly
                parsedRecipe.preparationTime = it.recipeDuration.duration.tickInSeconds / 2
                // Integer division, so an odd total such as 1801 seconds gives 900 for each half.
                parsedRecipe.cookingTime = it.recipeDuration.duration.tickInSeconds / 2
                parsedRecipe.importedUrl = recipeUrl.encodeUrl()
                // Image URLs are templates: {0} is the width, {1} the aspect ratio
                parsedRecipe.imageUrl = if (it.multimediaItem.media.isVideo) {
                  it.multimediaItem.media.picture.url
                } else {
                  it.multimediaItem.media.url
                }
                  .replace("{0}", "600")
                  .replace("{1}", "1x1")
                // The response has no rating data, so both rating values are zero.
                parsedRecipe.rating = 0f
                parsedRecipe.numRatings = 0

                parsedRecipes.add(parsedRecipe)
              }

              completionHandler(parsedRecipes, appendRecipes)
            }
          } else {
            Timber.e(Exception("Unexpected error reading HTML - $headerText"))
            withContext(Dispatchers.Main) {
              completionHandler(listOf(), appendRecipes)
            }
          }
        }
      } catch (ex: Exception) {
        Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
        // This catch runs in the main-dispatcher scope, so this callback is also on the main
        // thread.
        completionHandler(listOf(), appendRecipes)
      }
    }
  }
}
