/*
 * Builds a site search URL, downloads the results page inside a main-dispatcher coroutine, and
 * turns its JSON-LD script blocks into ParsedRecipe objects for the completion handler. Only page
 * 1 is fetched. Each block is decoded with Moshi into SusanCooksVeganSearchEngineRecipe, and
 * entries with an empty headline are dropped. Every path calls the handler exactly once and passes
 * appendRecipes back with the list.
 */
package com.cyrilio.cuisine.recipes.susancooksvegan

import android.text.Html
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.utils.MoshiUtils
import com.squareup.moshi.JsonDataException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class SusanCooksVeganRecipeSearchEngine : RecipeSearchEngine() {
    override var baseUrl = "https://www.susancooksvegan.com"

    override var headerText =
        "Susan Cooks Vegan"

    override var appendRecipes = true

    private val uiScope = CoroutineScope(
        Dispatchers.Main
    )

    override fun searchRecipes(
        searchText: String,
        currentPage: Int,
        completionHandler: (List<ParsedRecipe>, Boolean) -> Unit
    ) {
        val pageString = when {
            currentPage > 1 -> "/page/$currentPage/?s="
            else -> "/?s="
        }

        val encodedSearchText =
            URLEncoder.encode(
                searchText,
                "utf-8"
            )

        val urlString = "$baseUrl$pageString$encodedSearchText"

        if (currentPage == 1) {
            // The handler is invoked from this coroutine, on the main dispatcher.
            uiScope.launch {
                try {
                    val document =
                        downloadHTMLDocument(
                            urlString
                        )

                    val rawRecipes =
                        ArrayList<SusanCooksVeganSearchEngineRecipe?>()

                    val validRecipes =
                        ArrayList<ParsedRecipe>()

                    document.select("script").forEach {
                        if (it.attr("type") == "application/ld+json") {
                            val json = it.html().trim()
                            if (json.isNotEmpty()) {
                                val adapter = MoshiUtils.moshiBuilder.adapter(SusanCooksVeganSearchEngineRecipe::class.java)
                                // Only JsonDataException is caught per block; Moshi's
                                // malformed-JSON error is an IOException, reaches the outer catch
                                // and empties the whole result.
                                try {
                                    // fromJson can return null; such entries are kept here and
                                    // skipped by the null check below.
                                    rawRecipes.add(adapter.fromJson(json))
                                } catch (e: JsonDataException) {
                                    val exception = Exception("JSON decode failed - $headerText: ${e.localizedMessage}")
                                    Timber.e(exception)
                                }

                            }
                        }
                    }

                    rawRecipes
                        .forEach { rawRecipe ->
                            rawRecipe?.let { recipe ->
                                if (recipe.headline.isNotEmpty()) {
                                    val parsedRecipe = ParsedRecipe()
                                    // Html.fromHtml decodes entities in the headline, so "&amp;"
                                    // becomes "&".
                                    parsedRecipe.name = Html.fromHtml(recipe.headline, Html.FROM_HTML_MODE_LEGACY).toString()
                                    parsedRecipe.imageUrl = recipe.image.url
                                    parsedRecipe.importedUrl = recipe.url
                                    // The JSON-LD entry carries no times or ratings, so these are
                                    // set to zero.
                                    parsedRecipe.cookingTime = 0
                                    parsedRecipe.preparationTime = 0
                                    parsedRecipe.rating = 0f
                                    parsedRecipe.numRatings = 0

                                    validRecipes.add(parsedRecipe)
                                }
                            }
                        }

                    completionHandler.invoke(validRecipes, appendRecipes)

                } catch (e: Exception) {
                    val exception = Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}")
                    Timber.e(exception)
                    // A failure anywhere still yields one callback, with an empty list.
                    completionHandler.invoke(emptyList(), appendRecipes)
                }
            }
        } else {
            // Only the first page is fetched; later pages return an empty list.
            completionHandler.invoke(emptyList(), appendRecipes)
        }
    }
}
