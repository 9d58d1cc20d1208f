/*
 * Imports a recipe from a web page. parseRecipe downloads the HTML and decodes each JSON-LD script
 * block with Moshi into ParsedMarmitonRecipe. It hands the first block typed "Recipe" to
 * convertToParsedRecipe, which fills a ParsedRecipe with one ingredient group, one step group,
 * portions, categories, times, rating, image and video. getCategoriesFromKeywords maps the keyword
 * text onto RecipeCategory values. The result, or null, reaches the caller through a completion
 * handler run from a coroutine on the main dispatcher.
 */
package com.cyrilio.cuisine.recipes.marmiton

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

class MarmitonRecipeParser : RecipeParser() {
    companion object {
        /**
         * Stored as importedFrom on every converted recipe, while importedUrl keeps the page
         * actually read.
         */
        const val hostUrl = "https://www.marmiton.org"
    }

    /**
     * Each parseRecipe call launches one coroutine here, so both completionHandler calls,
     * including the one in the outer catch, run on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText: String = "Marmiton"

    /**
     * Returns at once; completionHandler is called later with the converted recipe, or with null
     * when no block qualifies or when the download or conversion throws.
     */
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)

                val jsonElements = doc.select("script")

                var result: ParsedRecipe? = null

                for (jsonElement in jsonElements) {
                    // Every JSON-LD script block is tried in turn until one whose type is "Recipe"
                    // is found, and other types are passed over.
                    if (jsonElement.attr("type").compareTo("application/ld+json") == 0) {
                        val jsonText = jsonElement.html().trim()

                        if (jsonText.isNotEmpty()) {
                            // The adapter is built again for each candidate block from the shared
                            // Moshi builder.
                            val jsonAdapter = MoshiUtils.moshiBuilder.adapter(ParsedMarmitonRecipe::class.java)

                            try {
                                val webRecipe = jsonAdapter.fromJson(jsonText)

                                // A block that decodes but has another type leaves result null,
                                // and the scan goes on.
                                if (webRecipe != null && webRecipe.type == "Recipe") {
                                    result = convertToParsedRecipe(context, url, webRecipe)
                                    // Stops at the first recipe block, so any later recipe blocks
                                    // on the page are ignored.
                                    break
                                }
                            } catch (e: JsonDataException) {
                                // A malformed block is logged, and the loop then goes on to the
                                // next block.
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            }
                        }
                    }
                }

                withContext(Dispatchers.Main) {
                    completionHandler(result)
                }
            } catch (e: Exception) {
                // Only JsonDataException is caught inside the loop, so any other exception from
                // the download or from conversion ends the whole scan here without trying later
                // blocks.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))

                completionHandler(null)
            }
        }
    }

    /**
     * Builds a fresh ParsedRecipe from the decoded JSON; the language is always set to French,
     * whatever the page contains.
     */
    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedMarmitonRecipe): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()

        val parsedIngredients = arrayListOf<ParsedIngredient>()
        val parsedSteps = arrayListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.FRENCH

        // Ingredients
        for (ingredientRaw in webRecipe.recipeIngredient) {
            val ingredientText = ingredientRaw.htmlStripped()
            // Markup is stripped first, so parseIngredientText only sees plain text.
            val parsedIngredient = RecipeUtils.parseIngredientText(context, ingredientText)

            parsedIngredients.add(parsedIngredient)
        }

        val parsedIngredientGroups = ParsedIngredientGroup()
        parsedIngredientGroups.ingredients = parsedIngredients

        // All ingredients, in page order, go into a single group.
        parsedRecipe.ingredientGroups = mutableListOf(parsedIngredientGroups)

        // Instructions
        for (instructionRaw in webRecipe.recipeInstructions) {
            // Only entries typed HowToStep, compared case-insensitively, with non-empty text
            // become steps; others are skipped.
            if (instructionRaw.text.isNotEmpty() && instructionRaw.type.compareTo(
                    "HowToStep",
                    true
                ) == 0
            ) {
                val parsedStep = ParsedStep()

                parsedStep.stepText = instructionRaw.text.htmlStripped()

                parsedSteps.add(parsedStep)
            }
        }

        val parsedStepGroup = ParsedStepGroup()
        parsedStepGroup.steps = parsedSteps

        parsedRecipe.stepGroups = mutableListOf(parsedStepGroup)

        // Portions
        parsedRecipe.portions = Constants.defaultRecipePortions

        // Parse the leading number of the yield text
        try {
            // Only the text before the first space is read, so "4 personnes" gives 4, while
            // "quatre personnes" or an empty yield throws and falls back to the default.
            parsedRecipe.portions =
                webRecipe.recipeYield.split(" ").first().toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.portions = Constants.defaultRecipePortions
        }

        // Parse and map categories
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // Times
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        // Both times are stored as the seconds returned by convertPTTimeStringToSeconds.
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()

        // Title
        parsedRecipe.name = webRecipe.name

        // Rating
        webRecipe.aggregateRating?.let { aggregateRating ->
            try {
                // If the conversion throws NumberFormatException, the rating becomes 0; ratings
                // stay unset when aggregateRating is null.
                parsedRecipe.rating = aggregateRating.ratingValue.toFloat()
            } catch (e: NumberFormatException) {
                parsedRecipe.rating = 0f
            }

            try {
                parsedRecipe.numRatings = aggregateRating.reviewCount
            } catch (e: NumberFormatException) {
                parsedRecipe.numRatings = 0
            }
        }

        // Take the first image
        if (webRecipe.image.isNotEmpty()) {
            // Only the first image URL is kept, and imageUrl is left untouched when the list is
            // empty.
            parsedRecipe.imageUrl = webRecipe.image.first()
        }

        // Video
        parsedRecipe.videoUrl = webRecipe.video.contentUrl

        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    /**
     * Splits keywords on exactly ", " and lowercases each one, then adds every category whose
     * parsingPossibleNotations contains it; the set drops categories matched by several keywords.
     * For example, "Dessert, gâteau" checks "dessert" and "gâteau", while "a,b" stays a single
     * keyword.
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedMarmitonRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()

        val keywords = webRecipe.keywords.split(", ")

        for (keyword in keywords) {
            val matchingCategories = RecipeCategory.allDisplayValues().filter { type ->
                type.parsingPossibleNotations.contains(keyword.lowercase())
            }

            categories.addAll(matchingCategories)
        }

        // Guarantees at least one category: with no match, OTHER is the only one returned.
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }

        return categories.toList()
    }
}
