/*
 * Imports a recipe from an Epicurious page by reading its embedded JSON-LD metadata and mapping it
 * onto the app's ParsedRecipe model. parseRecipe downloads the page, tries each script tag, and
 * hands the first decoded object typed "Recipe" to convertToParsedRecipe, which calls
 * getCategoriesFromKeywords for categories. Every outcome, success or failure, ends in exactly one
 * completionHandler call, with null meaning nothing could be imported.
 */
package com.cyrilio.cuisine.recipes.epicurious

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebMultiImageInstructionListYieldKeywordListRecipe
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

class EpicuriousRecipeParser : RecipeParser() {

    /**
     * Parsing runs in this main-dispatcher scope, so the completion handler is invoked on the main
     * thread in every path.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    companion object {
        // Stored as importedFrom on each recipe this parser builds.
        const val hostUrl = "https://www.epicurious.com"
    }

    override val headerText: String = "Epicurious"
    override fun parseRecipe(context: Context, url: String,
                             completionHandler: (parsedRecipe: ParsedRecipe?) -> Unit) {
        // The launch returns at once, so callers must wait for the result through
        // completionHandler.
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)
                val scriptTags = document.select("script")
                for (scriptTag in scriptTags) {
                    // Tags of any other type keep this empty string and are skipped by the
                    // isNotEmpty check below.
                    var jsonString = ""
                    if (scriptTag.attr("type") == "application/ld+json") {
                        jsonString = scriptTag.html()
                    }

                    jsonString = jsonString.trim()
                    if (jsonString.isNotEmpty()) {
                        val adapter = MoshiUtils.moshiBuilder.adapter(ParsedWebMultiImageInstructionListYieldKeywordListRecipe::class.java)
                        try {
                            val webRecipe = adapter.fromJson(jsonString)
                            if (webRecipe == null) {
                                // A tag whose JSON decodes to null is skipped rather than ending
                                // the search.
                                continue
                            }
                            // Only the first script whose type is "Recipe" is used; later tags are
                            // never examined.
                            if (webRecipe.type == "Recipe") {
                                val parsedRecipe = convertToParsedRecipe(
                                    context = context,
                                    url = url,
                                    webRecipe = webRecipe
                                )
                                withContext(Dispatchers.Main) {
                                    completionHandler(parsedRecipe)
                                }
                                return@launch
                            }
                        } catch (e: JsonDataException) {
                            // A decode failure is logged and the loop moves on to the next script
                            // tag.
                            Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                        }
                    }

                }
                // Reached only when no script tag produced a Recipe.
                completionHandler(null)
            } catch (e: Exception) {
                // Any other exception, such as a failed download or an error during conversion,
                // ends the whole parse with a null result.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Maps recipe keywords to categories by matching each lowercased keyword against every
     * category's parsingPossibleNotations.
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedWebMultiImageInstructionListYieldKeywordListRecipe): List<RecipeCategory> {
        // A set, so a category matched by several keywords appears only once.
        val categories = mutableSetOf<RecipeCategory>()
        val keywordArray = webRecipe.keywords
        keywordArray.forEach { keyword ->
            categories.addAll(RecipeCategory.allDisplayValues().filter { it.parsingPossibleNotations.contains(keyword.lowercase()) })
        }

        // A recipe with no matching keyword still gets exactly one category, OTHER.
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }

        return categories.toList()
    }

    private fun convertToParsedRecipe(
        context: Context,
        url: String,
        webRecipe: ParsedWebMultiImageInstructionListYieldKeywordListRecipe
    ): ParsedRecipe {
        val parsedRecipe: ParsedRecipe = ParsedRecipe()
        val ingredients = mutableListOf<ParsedIngredient>()
        val steps = mutableListOf<ParsedStep>()

        // Language is always set to English, with no check of the page content.
        parsedRecipe.language = RecipeLanguage.ENGLISH

        // Each ingredient line is HTML-stripped before parsing, and all of them go into one
        // ingredient group.
        webRecipe.recipeIngredient.forEach { ingredientText ->
            ingredients.add(RecipeUtils.parseIngredientText(context, ingredientText.htmlStripped()))
        }

        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Instructions of any other type are dropped; kept steps keep their source order in a
        // single step group.
        webRecipe.recipeInstructions.forEach { recipeInstruction ->
            // Add only "HowToStep" entries
            if (recipeInstruction.type == "HowToStep") {
                val step = ParsedStep()
                step.stepText = recipeInstruction.text.htmlStripped()
                steps.add(step)
            }
        }

        val stepGroup = ParsedStepGroup()
        stepGroup.steps = steps
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        parsedRecipe.portions = Constants.defaultRecipePortions
        // Only the first space-separated token is read: "6 servings" gives 6, while "Makes 6" or
        // an empty yield fails toInt and keeps the default.
        val portionsArray = webRecipe.recipeYield.split(" ")
        if (portionsArray.isNotEmpty()) {
            try {
                parsedRecipe.portions = portionsArray[0].toInt()
            } catch (e: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions // Default 4
            }
        }

        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        // Both PT-style durations are converted to seconds.
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name

        val aggregateRating = webRecipe.aggregateRating
        // Without an aggregateRating, rating and numRatings keep the values ParsedRecipe starts
        // with.
        if (aggregateRating != null) {
            parsedRecipe.rating = aggregateRating.ratingValue.toFloat()
            parsedRecipe.numRatings = aggregateRating.ratingCount
        }

        // Only the first image is used; an empty image list leaves imageUrl unchanged.
        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }
}
