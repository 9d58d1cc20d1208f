/*
 * Imports a recipe from a 750g page by downloading its HTML and reading the schema.org JSON-LD
 * embedded in its script tags. Each application/ld+json block is decoded with Moshi into
 * ParsedWebImageDefInstructionsRecipe, and the first block typed "Recipe" is converted into a
 * ParsedRecipe and passed to completionHandler. Null decodes, JsonDataException, pages without
 * such a block and any other exception report null instead. Conversion puts all ingredients and
 * all steps into one group each, and fills portions, keyword-based categories, times and ratings.
 */
package com.cyrilio.cuisine.recipes.septcentcinquantegrammes

import android.content.Context

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebImageDefInstructionsRecipe
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class SeptCentCinquanteGrammesRecipeParser : RecipeParser() {

    /**
     * The work is launched on the main dispatcher, so the handler runs on the main thread whenever
     * it is called from this scope.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Also used as the site label in the error log messages below.
     */
    override val headerText: String = "750g"

    override fun parseRecipe(
            context: Context,
            url: String,
            completionHandler: (recipe: ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                // Records whether a callback has already been made, so the check after the loop
                // can report null for pages with no usable JSON-LD block.
                var handled = false
                for (meta in doc.select("script")) {
                    // compareTo returning 0 means an exact, case-sensitive match on the type
                    // attribute.
                    if (meta.attr("type").compareTo("application/ld+json") == 0) {
                        val jsonGroup = meta.html().trim()
                        if (jsonGroup.isNotEmpty()) {
                            val adapter = MoshiUtils.moshiBuilder.adapter(ParsedWebImageDefInstructionsRecipe::class.java)
                            try {
                                val webRecipe = adapter.fromJson(jsonGroup)
                                if (webRecipe != null) {
                                    // Blocks of other schema types, such as breadcrumbs, are
                                    // skipped and the loop moves on to the next script.
                                    if (webRecipe.type.compareTo("Recipe") == 0) {
                                        val parsedRecipe = convertToParsedRecipe(context, url, webRecipe)
                                        handled = true
                                        withContext(Dispatchers.Main) {
                                            completionHandler(parsedRecipe)
                                        }
                                    }
                                } else {
                                    handled = true
                                    completionHandler(null)
                                }
                            } catch (e2: JsonDataException) {
                                // The site label is included so the failing parser can be
                                // identified in the logs.
                                Timber.e(Exception("JSON decode failed - $headerText: ${e2.localizedMessage}"))
                                handled = true
                                completionHandler(null)
                            }
                        }
                    }
                }
                if (!handled) {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Splits keywords on exactly ", ". Each keyword is lowercased and matched against the
     * parsingPossibleNotations of every display category. The set removes categories matched by
     * more than one keyword. For example, "Dessert, Gâteau" is checked as "dessert" and "gâteau".
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedWebImageDefInstructionsRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()
        val keywords = webRecipe.keywords.split(", ")
        if (keywords.isNotEmpty()) {
            // This website is using keywords instead of a category
            for (keyword in keywords) {
                val matchedCategories = RecipeCategory
                        .allDisplayValues()
                        .filter { it.parsingPossibleNotations.contains(keyword.lowercase()) }
                categories.addAll(matchedCategories)
            }
        }
        if (categories.isEmpty()) {
            // The returned list is never empty; recipes with no matching keyword get OTHER.
            categories.add(RecipeCategory.OTHER)
        }
        return categories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedWebImageDefInstructionsRecipe): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()

        // Parse ingredients
        val outputIngredients = mutableListOf<ParsedIngredient>()
        val outputSteps = mutableListOf<ParsedStep>()
        // Every recipe from this site is tagged French, whatever its content.
        parsedRecipe.language = RecipeLanguage.FRENCH

        for (ingredient in webRecipe.recipeIngredient) {
            // HTML is stripped before parsing, so markup does not end up in quantities or names.
            outputIngredients.add(RecipeUtils.parseIngredientText(context, ingredient.htmlStripped()))
        }
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = outputIngredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Parse preparation Steps
        val stepsSeparatedBySteps = webRecipe.recipeInstructions.split("Étape 1 :", "Étape 2 :", "Étape 3 :", "Étape 4 :", "Étape 5 :",
                "Étape 6 :", "Étape 7 :", "Étape 8 :", "Étape 9 :", "Étape 10 :",
                "Étape 11 :", "Étape 12 :", "Étape 13 :", "Étape 14 :", "Étape 15 :",
                "Étape 16 :", "Étape 17 :", "Étape 18 :", "Étape 19 :", "Étape 20 :"
        )
        for (step in stepsSeparatedBySteps) {
            // Drops the blank segment that comes before "Étape 1" and any other empty ones.
            if (step.isNotBlank()) {
                val parsedStep = ParsedStep()
                parsedStep.stepText = step.htmlStripped()
                outputSteps.add(parsedStep)
            }
        }
        val stepGroup = ParsedStepGroup()
        stepGroup.steps = outputSteps
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        // Parse meta data
        parsedRecipe.portions = Constants.defaultRecipePortions
        // Takes the first token as the count. "4 personnes" and "4-6 personnes" both give 4, while
        // "Pour 4" fails to parse and falls back to the default.
        val portions = webRecipe.recipeYield.split(" ", "-")
        if (portions.isNotEmpty()) {
            try {
                parsedRecipe.portions = portions[0].toInt()
            } catch (e: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }

        // Parse Categories
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // Parse time
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        // When cookTime is zero, it is derived as total minus preparation, clamped at zero. For
        // example, a total of 3600 s with 900 s of preparation gives 2700 s.
        if (parsedRecipe.cookingTime == 0) {
            parsedRecipe.cookingTime = max(0, webRecipe.totalTime.convertPTTimeStringToSeconds() - parsedRecipe.preparationTime)
        }

        // General info
        parsedRecipe.name = webRecipe.name
        try {
            // Non-numeric rating values fall back to 0 instead of failing the import.
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0f
        }
        try {
            parsedRecipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.numRatings = 0
        }
        parsedRecipe.imageUrl = webRecipe.image.url
        parsedRecipe.importedUrl = url
        // Records the site root rather than the recipe page, which is kept in importedUrl.
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    companion object {
        const val hostUrl = "https://www.750g.com"
    }
}
