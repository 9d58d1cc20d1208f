/*
 * Imports a recipe from a Cuisine AZ web page by reading its JSON-LD script blocks and mapping the
 * first one that holds a recipe into a ParsedRecipe. parseRecipe downloads the page, walks its
 * script tags in document order and decodes each JSON-LD block into CuisineAZRecipe with Moshi. It
 * stops at the first block whose first recipes entry has type "Recipe", and hands that entry to
 * convertToParsedRecipe. convertToParsedRecipe fills one ingredient group, one step group,
 * portions, categories, times, video, rating and image. The result, or null when nothing matches
 * or an error occurs, reaches completionHandler once.
 */
package com.cyrilio.cuisine.recipes.cuisineaz

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CuisineAZRecipeParser: RecipeParser() {

    /**
     * The scope runs on Dispatchers.Main, so the launched body and completionHandler run on the
     * main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    override val headerText = "Cuisine AZ"

    companion object {
        const val hostUrl = "https://www.cuisineaz.com"
    }

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> (Unit)) {
        uiScope.launch {
            try {
                // URL can be downloaded to a HTML document, proceed with parsing of the website
                val htmlDocument = downloadHTMLDocument(url)
                for (element in htmlDocument.select("script")) {
                    // A compareTo result of zero means an exact, case-sensitive match, so scripts
                    // of any other type are skipped.
                    if (0 == element.attr("type").compareTo("application/ld+json")) {
                        val jsonString = element.html().trim()
                        if (jsonString.isNotEmpty()) {
                            val jsonAdapter = MoshiUtils.moshiBuilder.adapter(CuisineAZRecipe::class.java)
                            try {
                                val webRecipe = jsonAdapter.fromJson(jsonString)

                                webRecipe?.recipes?.firstOrNull()?. let {
                                    // Only the first entry of recipes is checked. A block with an
                                    // empty list is skipped like a null one.
                                    if (0 == it.type.compareTo("Recipe")) {
                                        val recipe = convertToParsedRecipe(context, url, it)
                                        // The scope already runs on Main, so this switch keeps the
                                        // handler on the main thread either way.
                                        withContext(Dispatchers.Main) {
                                            completionHandler(recipe)
                                        }
                                        // Ending the coroutine here keeps the null call after the
                                        // loop from also firing.
                                        return@launch
                                    }
                                } ?: continue
                            } catch (jsonDataException: JsonDataException) {
                                // A block that fails to decode is logged and the loop moves on to
                                // the next script tag.
                                Timber.e(Exception("JSON decode failed - $headerText: ${jsonDataException.localizedMessage}"))
                                continue
                            }
                        }
                    }
                }
                // Reached only when no script block produced a recipe.
                completionHandler(null)
            } catch (exception: Exception) {
                // Any other failure, such as a failed download, is logged and reported as null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exception.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Splits recipeCategory on ", " and lowercases each keyword before matching it against every
     * category's notations. For example, "Plat, Dessert" is checked as "plat" and "dessert". The
     * set drops a category that several keywords match.
     */
    private fun getCategoriesFromKeywords(webRecipe: AZRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()
        val keywords = webRecipe.recipeCategory.split(", ")
        if (keywords.isNotEmpty()) {
            for (keyword in keywords) {
                val foundCategories = RecipeCategory.allDisplayValues().filter {
                    it.parsingPossibleNotations
                        .contains(keyword.lowercase())
                }
                categories.addAll(foundCategories)
            }
        }
        if (categories.isEmpty()) {
            // The fallback keeps the returned list from ever being empty.
            categories.add(RecipeCategory.OTHER)
        }
        return categories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: AZRecipe): ParsedRecipe {
        val importedRecipe = ParsedRecipe()
        val parsedIngredientGroup = ParsedIngredientGroup()
        val parsedIngredients = ArrayList<ParsedIngredient>()
        val parsedStepGroup = ParsedStepGroup()
        val parsedSteps = ArrayList<ParsedStep>()

        importedRecipe.language = RecipeLanguage.FRENCH

        for (ingredientItem in webRecipe.recipeIngredient) {
            // HTML is stripped from each ingredient before it is parsed.
            parsedIngredients.add(RecipeUtils.parseIngredientText(context, ingredientItem.htmlStripped()))
        }
        parsedIngredientGroup.ingredients = parsedIngredients
        // All ingredients go into a single group, because the source data is a flat list.
        importedRecipe.ingredientGroups = mutableListOf(parsedIngredientGroup)

        for (stepItem in webRecipe.recipeInstructions) {
            val parsedStep = ParsedStep()
            parsedStep.stepText = stepItem.htmlStripped()
            parsedSteps.add(parsedStep)
        }
        parsedStepGroup.steps = parsedSteps
        importedRecipe.stepGroups = mutableListOf(parsedStepGroup)

        importedRecipe.portions = Constants.defaultRecipePortions
        val recipeYieldPortions = webRecipe.recipeYield.split(" ")
        if (recipeYieldPortions.isNotEmpty()) {
            try {
                // Only the first space-separated token is read, so "4 personnes" gives 4, while
                // "quatre personnes" throws and keeps the default.
                importedRecipe.portions = recipeYieldPortions[0].toInt()
            } catch (exception: NumberFormatException) {
                importedRecipe.portions = Constants.defaultRecipePortions
            }
        }
        importedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        importedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        importedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        importedRecipe.name = webRecipe.name
        // The direct contentUrl is preferred, and embedUrl is used only when contentUrl is empty.
        if (webRecipe.video.contentUrl.isNotEmpty()) {
            importedRecipe.videoUrl = webRecipe.video.contentUrl
        } else {
            importedRecipe.videoUrl = webRecipe.video.embedUrl
        }
        try {
            // The comma is swapped for a dot to handle the French decimal style, so "4,5" becomes
            // 4.5f. Any other unparseable value gives 0.
            importedRecipe.rating = webRecipe.aggregateRating.ratingValue.replace(",", ".").toFloat()
        } catch (exception: NumberFormatException) {
            importedRecipe.rating = 0.0f
        }
        try {
            // reviewCount must be a bare integer. A value such as "12 avis" falls back to 0.
            importedRecipe.numRatings = Integer.parseInt(webRecipe.aggregateRating.reviewCount)
        } catch (exception: NumberFormatException) {
            importedRecipe.numRatings = 0
        }
        // An empty image list leaves imageUrl empty.
        webRecipe.image.firstOrNull()?.let { importedRecipe.imageUrl = it }
        importedRecipe.importedUrl = url
        // importedFrom records the site root, while importedUrl keeps the exact page.
        importedRecipe.importedFrom = hostUrl

        return importedRecipe
    }
}
