/*
 * Searches the site by scraping its HTML results page into lightweight ParsedRecipe entries.
 * searchRecipes builds a "?s=" query from the search text and, for page 1 only, downloads the page
 * on a main-thread coroutine. It then reads each article element, skips blog posts, and keeps
 * entries that have both a name and an image. Every path ends in the completion handler, with
 * appendRecipes passed alongside the list.
 */
package com.cyrilio.cuisine.recipes.mariannelefebvre

import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.URLEncoder

class MarianneLefebvreRecipeSearchEngine : RecipeSearchEngine() {
  override var baseUrl: String = MarianneLefebvreRecipeParser.hostUrl

  override var headerText: String = "Sophie Gagnon"

  override var appendRecipes: Boolean = true

  private val uiScope = CoroutineScope(Dispatchers.Main)

  override fun searchRecipes(
      searchText: String,
      currentPage: Int,
      completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
  ) {
    // Words are joined with "+" for the query, e.g. "tarte aux pommes" gives "tarte+aux+pommes";
    // each word is also form-encoded.
    val searchTags = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
    // For "tarte aux pommes" this gives baseUrl followed by "/?s=tarte+aux+pommes".
    val urlString = "$baseUrl/?s=$searchTags"

    // Multi page search (infinite scroll) is not implemented for this engine
    if (currentPage == 1) {
      uiScope.launch {
        try {
          val doc = downloadHTMLDocument(urlString)
          val recipes = mutableListOf<ParsedRecipe>()

          try {
            val parsedResults = doc.select("article")

            for (parsedRecipe in parsedResults) {
              val recipeItem = ParsedRecipe()

              val classList = parsedRecipe.attr("class")

              // Ignore blog entries
              if (classList.contains("category-blogue-culinaire")) {
                continue
              }

              // The title is the first h2 whose class contains wpex-loop-entry-title. Its text
              // becomes the name, and the first link inside it becomes the import URL.
              val titleElement = parsedRecipe.select("h2[class*=wpex-loop-entry-title]").first()
              titleElement?.run {
                recipeItem.name = this.text().htmlStripped()
                val linkElement = this.select("a[href]").first()
                linkElement?.run {
                  recipeItem.importedUrl = this.attr("href").encodeUrl()
                }
              }

              val imageElement = parsedRecipe.select("img[class*=wp-post-image]").first()
              imageElement?.run { recipeItem.imageUrl = this.attr("src").encodeUrl() }

              // Entries missing a name or an image are dropped, and the import URL is not checked
              // here.
              if (recipeItem.name.isNotEmpty() && recipeItem.imageUrl.isNotEmpty()) {
                // Times and ratings are not read from the listing and are set to zero.
                recipeItem.cookingTime = 0
                recipeItem.preparationTime = 0
                recipeItem.rating = 0.0f
                recipeItem.numRatings = 0

                recipes.add(recipeItem)
              }
            }

            val finalSearchResults = recipes
            completionHandler(finalSearchResults, appendRecipes)
          } catch (e: Exception) {
            // Parsing errors report an empty list, and the outer catch handles download errors the
            // same way.
            Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
            completionHandler(listOf(), appendRecipes)
          }
        } catch (e: Exception) {
          Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
          completionHandler(listOf(), appendRecipes)
        }
      }
    } else {
      // Later pages get an empty list at once, on the calling thread, with no download.
      completionHandler(listOf(), appendRecipes)
    }
  }
}
