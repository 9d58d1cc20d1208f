package com.cyrilio.cuisine.recipes.elleatable

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeInfoType
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class ElleATableRecipeSearchEngine : RecipeSearchEngine() {

  override var baseUrl = "https://www.elle.fr"
  override var headerText: String = "Elle À Table"
  override var appendRecipes: Boolean = true

  // Define a new coroutine scope for this class
  private val uiScope = CoroutineScope(Dispatchers.Main)

  /// Searches for recipes using the specified search text and updates the completion handler with the results.
  override fun searchRecipes(
    searchText: String,
    currentPage: Int,
    completionHandler: (recipes: List<ParsedRecipe>, appendRecipes: Boolean) -> Unit
  ) {
    // Each space becomes one "%20", so "two  words" becomes "two%20%20words";
    // other characters are URL-encoded.
    val modSearchText = searchText.split(" ").joinToString("%20") { URLEncoder.encode(it, "UTF-8") }
    var urlString = "$baseUrl/recherche/simple?searchText=$modSearchText"
    // Page 1 and any lower value use the bare search URL with no page parameter.
    if (currentPage > 1) {
      urlString += "&page=$currentPage"
    }

    // This runs on the main dispatcher, so the completion handler is invoked there on both the
    // success and the error path.
    uiScope.launch {
      try {
        val doc = downloadHTMLDocument(urlString)
        val parsedRecipes = mutableListOf<ParsedRecipe>()

        // Get all recipes listed on page
        val recipeElements = doc?.select("div[id*=Elle_listing_infini_item]")
        // A null document yields an empty list passed to the handler rather than an error.
        recipeElements?.let {
          for (recipeElement in it) {
            // Create a ParsedRecipe object for each recipe
            val parsedRecipe = ParsedRecipe()

            // Name and imported url
            recipeElement.select("a[href]").first()?.let { anchorElement ->
              parsedRecipe.name = anchorElement.text().htmlStripped()
              parsedRecipe.importedUrl = anchorElement.attr("href").encodeUrl()
            }
            // Ignore recipes without names
            if (parsedRecipe.name.isNotEmpty()) {
              // Image url
              recipeElement.select("img[src]").first()?.let { imgElement ->
                parsedRecipe.imageUrl = imgElement.attr("data-src").encodeUrl()
              }
              // Time
              val listElements = recipeElement.select("li")
              for (listElement in listElements) {
                val spanElements = listElement.select("span")
                // Reset for each list item so an icon in one item never labels the spans of the
                // next.
                var recipeInfoType: RecipeInfoType = RecipeInfoType.Ignore
                // Icon spans set the type; a later text span in the same item is read as
                // preparation time only after a clock icon, and as cooking time only after an oven icon.
                for (spanElement in spanElements) {

                  if (spanElement.hasClass("icon-elle_cuisine-horloge")) {
                    recipeInfoType = RecipeInfoType.PreparationTime
                  } else if (spanElement.hasClass("icon-elle_w08_four")) {
                    recipeInfoType = RecipeInfoType.CookingTime
                  } else if (recipeInfoType == RecipeInfoType.PreparationTime) {
                    parsedRecipe.preparationTime = spanElement.html().htmlStripped().convertTimeWordedStringToSeconds()
                  } else if (recipeInfoType == RecipeInfoType.CookingTime) {
                    parsedRecipe.cookingTime = spanElement.html().htmlStripped().convertTimeWordedStringToSeconds()
                  }
                }
              }
              // Ratings
              // Not provided by source; set default values
              parsedRecipe.rating = 0F
              parsedRecipe.numRatings = 0
              // Add recipe to the list of parsed recipes
              parsedRecipes.add(parsedRecipe)
            }
          }
        }
        // Update the completion handler with the list of parsed recipes
        completionHandler(parsedRecipes, appendRecipes)
      } catch (e: Exception) {
        // Log an error and return an empty list if an exception occurred
        Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        // The handler is always called, so callers get an empty page instead of no response.
        completionHandler(emptyList(), appendRecipes)
      }
    }
  }
}
