/*
 * Downloads a recipe page, finds the first JSON-LD block that decodes to a web recipe whose type
 * is "Recipe", and converts it into a ParsedRecipe for completionHandler. parseRecipe walks the
 * page's script tags in document order and tries each candidate block with a Moshi adapter.
 * convertToParsedRecipe builds the result, and getCategoriesFromKeywords maps the comma-separated
 * category text onto RecipeCategory values. The handler gets null when no block yields a recipe or
 * the download fails.
 */
package com.cyrilio.cuisine.recipes.foodnetworkcanada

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

class FoodNetworkCanadaRecipeParser : RecipeParser() {

    override val headerText: String = "Food Network Canada"

    /**
     * Work launched here runs on the main dispatcher, so completionHandler is invoked on the main
     * thread on every path.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Each comma-separated keyword is trimmed and lowercased, then matched against every display
     * category's parsingPossibleNotations. For example, "Dessert, Baking" is checked as "dessert"
     * and "baking". The set drops a category matched by more than one keyword.
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedWebMultiImageInstructionListYieldKeywordListRecipe): List<RecipeCategory> {

        val possibleCategories = mutableSetOf<RecipeCategory>()
        val keywords = webRecipe.recipeCategory.split(",")

        for (keyword in keywords) {

            val newCategories = RecipeCategory.allDisplayValues().filter {
                it.parsingPossibleNotations.contains(keyword.trim().lowercase())
            }
            possibleCategories.addAll(newCategories)
        }

        // A recipe always leaves with at least one category.
        if (possibleCategories.isEmpty()) {
            possibleCategories.add(RecipeCategory.OTHER)
        }

        return possibleCategories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedWebMultiImageInstructionListYieldKeywordListRecipe): ParsedRecipe {

        val parsedRecipe = ParsedRecipe()

        val ingredientList = mutableListOf<ParsedIngredient>()
        val stepList = mutableListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.ENGLISH

        // Every ingredient goes into a single unnamed group.
        for (ingredient in webRecipe.recipeIngredient) {
            ingredientList.add(RecipeUtils.parseIngredientText(context, ingredient.htmlStripped()))
        }
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredientList
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        for (instruction in webRecipe.recipeInstructions) {

            // Only entries whose type is exactly "HowToStep" (case-sensitive) become steps; any
            // other type is dropped.
            if (instruction.type.compareTo("HowToStep") != 0) continue

            val parsedStep = ParsedStep()
            parsedStep.stepText = instruction.text.htmlStripped()

            stepList.add(parsedStep)
        }
        val stepGroup = ParsedStepGroup()
        stepGroup.steps = stepList
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        parsedRecipe.portions = Constants.defaultRecipePortions
        // Only the first space-separated word counts. "4 servings" gives 4 portions; "Makes 12"
        // fails toInt and falls back to the default.
        val yieldArray = webRecipe.recipeYield.split(" ")
        if (yieldArray.isNotEmpty()) {
            try {
                parsedRecipe.portions = yieldArray[0].toInt()
            } catch (_: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }

        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        // The times are ISO 8601 duration strings such as "PT1H30M", which the helper converts to
        // seconds.
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name
        // Ratings are not taken from the page and start at zero.
        parsedRecipe.rating = 0f
        parsedRecipe.numRatings = 0
        // An empty image list leaves imageUrl empty.
        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {

            try {
                val htmlDocument = downloadHTMLDocument(url)

                val scripts = htmlDocument.select("script")
                for (script in scripts) {

                    // Only script tags whose type attribute is exactly "application/ld+json" are
                    // tried.
                    if (script.attr("type").compareTo("application/ld+json") != 0) continue

                    val jsonData = script.html().trim()

                    if (jsonData.isNotEmpty()) {

                        val webRecipeAdapter = MoshiUtils.moshiBuilder
                            .adapter(ParsedWebMultiImageInstructionListYieldKeywordListRecipe::class.java)
                        try {

                            val webRecipe = webRecipeAdapter.fromJson(jsonData)
                            // A null decode is skipped and scanning goes on.
                            if (webRecipe == null) {
                                continue // Check if more json data available
                            }
                            // Valid JSON-LD blocks of other types are skipped so a later block can
                            // still supply the recipe.
                            if (webRecipe.type.compareTo("Recipe") != 0) continue

                            val parsedRecipe = convertToParsedRecipe(context, url, webRecipe)

                            withContext(Dispatchers.Main) {
                                completionHandler(parsedRecipe)
                            }
                            // Returning here stops the scan at the first recipe and keeps the
                            // handler from also receiving null below.
                            return@launch
                        } catch (ex: JsonDataException) {
                            // A block that does not decode is logged, then the loop moves on to the
                            // next script.
                            Timber.e(Exception("JSON decode failed - $headerText: ${ex.localizedMessage}"))
                        }
                    }
                }
                // Reached only when no script block produced a recipe.
                completionHandler(null)
            } catch (ex: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    companion object {
        /**
         * Stored as importedFrom on every recipe this parser builds.
         */
        const val hostUrl = "https://www.foodnetwork.ca"
    }
}
