/*
 * Searches a recipe site in the app's language and turns each recipe card on the results page into
 * a ParsedRecipe carrying a name, a page link and an image link. searchRecipes builds the query
 * URL, then downloads and parses the page in a coroutine on the Main dispatcher. The coroutine
 * reports back through completionHandler with the list and appendRecipes. Cards without a name are
 * dropped, and times and ratings are left at zero. Any exception is logged and produces an empty
 * list.
 */
package com.cyrilio.cuisine.recipes.boeufcanadien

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

class BoeufCanadienRecipeSearchEngine : RecipeSearchEngine() {

    /**
     * Chosen once, when the object is built, from the app language; root-relative card links are
     * prefixed with it later.
     */
    override var baseUrl: String = if (LanguageUtils.isAppFrench()) "https://fr.canadabeef.ca" else "https://canadabeef.ca"
    override var headerText: String = if (LanguageUtils.isAppFrench()) "Boeuf Canadien" else "Canada Beef"
    /**
     * Handed back with every result, including the empty list after a failure.
     */
    override var appendRecipes: Boolean = true

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun searchRecipes(searchText: String, currentPage: Int, completionHandler: (List<ParsedRecipe>, Boolean) -> Unit) {
        // Spaces become "+" and each word is percent-encoded: "beef stew" gives "beef+stew".
        val encodedSearchText = searchText.split(" ").joinToString("+") { URLEncoder.encode(it, "UTF-8") }
        // The page segment is added only above page 1: English page 3 gives
        // "/all-recipes/3/?cooked_search_s=", while page 1 or 0 gives
        // "/all-recipes/?cooked_search_s=".
        var url = (if(LanguageUtils.isAppFrench()) "/recettes" else "/all-recipes") + if (currentPage > 1) "/${currentPage}/?cooked_search_s=" else "/?cooked_search_s="

        url = "$baseUrl$url${encodedSearchText}"

        uiScope.launch {
            try {

                val doc = downloadHTMLDocument(url)

                val recipes = ArrayList<ParsedRecipe>()
                // "class*=" matches a substring of the class attribute, so cards carrying extra
                // classes still match.
                val recipeTags = doc.select("article[class*=cooked-recipe-card]")

                for (recipeTag in recipeTags) {
                    val recipe = ParsedRecipe()

                    val nameTag = recipeTag.select("a[class*=cooked-recipe-card-title]").first()
                    if (nameTag != null) {
                        recipe.name = nameTag.text().htmlStripped()
                    }

                    // A card is kept only when name holds text at this point.
                    if (recipe.name.isNotEmpty()) {

                        val imageTag = recipeTag.select("a[class*=cooked-recipe-card-image]").first()
                        if (imageTag != null) {
                            var recipeUrl = imageTag.attr("href")
                            // "//host/x" gets "https:" prepended, "/x" gets baseUrl prepended, and
                            // any other href is kept as is.
                            if (recipeUrl.startsWith("//")) {
                                recipeUrl = "https:$recipeUrl"
                            } else if (recipeUrl.startsWith("/")) {
                                recipeUrl = "$baseUrl$recipeUrl"
                            }
                            recipe.importedUrl = recipeUrl.encodeUrl()

                            var css = imageTag.attr("style")
                            // The image comes from the inline style:
                            // "background-image:url(//a/b.jpg);" becomes "//a/b.jpg".
                            css = css.replace("background-image:url(", "").replace(");", "")
                            recipe.imageUrl = css.encodeUrl()
                        }

                        // Search results carry no times or ratings, so these fields are zeroed.
                        recipe.cookingTime = 0
                        recipe.preparationTime = 0
                        recipe.rating = 0f
                        recipe.numRatings = 0

                        // Add Recipe to List
                        recipes.add(recipe)
                    }

                }

                completionHandler(recipes, appendRecipes)

            } catch (e: Exception) {
                // Any exception during download or parsing is logged, and the caller gets an empty
                // list.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(emptyList(), appendRecipes)
            }
        }
    }

}
