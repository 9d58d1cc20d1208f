/*
 * Downloads a recipe page, reads its JSON-LD script blocks and turns the first block typed
 * "Recipe" into a ParsedRecipe, which it delivers through a callback. parseRecipe runs in a
 * main-dispatcher coroutine and decodes each block with a Moshi adapter. It passes a matching
 * block to convertToParsedRecipe, which builds one ingredient group and one step group and derives
 * portions, times, rating, categories and image URL. The handler gets null when no block matches
 * or when an exception other than a per-block decode error is thrown.
 */
package com.cyrilio.cuisine.recipes.pillsbury

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebImageStepsRatingStringsRecipe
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
import java.util.Locale

class PillsburyRecipeParser: RecipeParser() {
    override val headerText = "Pillsbury"

    companion object {
        const val hostUrl = "https://www.pillsbury.com"
    }

    /**
     * Every parse is launched in this scope, so the completion handler runs on the main
     * dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Returns at once; the result arrives later through completionHandler, which is reached once
     * on every path shown.
     */
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)

                // Script elements are visited in document order, so an earlier Recipe block wins
                // over later ones.
                for (element in document.select("script")) {
                    // Check if it's a JSON-LD script
                    if (element.attr("type") == "application/ld+json") {
                        val jsonText = element.html().trim()

                        if (jsonText.isNotEmpty()) {
                            val jsonAdapter = MoshiUtils.moshiBuilder.adapter(ParsedWebImageStepsRatingStringsRecipe::class.java)

                            try {
                                // fromJson yields null for a JSON null literal; such a block is
                                // skipped like a non-Recipe one.
                                val webRecipe = jsonAdapter.fromJson(jsonText)

                                if (webRecipe != null) {
                                    // Only blocks whose type is "Recipe" produce a result, and
                                    // the first such block calls the handler.
                                    if (webRecipe.type == "Recipe") {
                                        val recipe = convertToParsedRecipe(context, url, webRecipe)

                                        withContext(Dispatchers.Main) {
                                            completionHandler(recipe)
                                        }
                                        // Leaving the coroutine here keeps the loop from going on
                                        // and calling the handler a second time with null below.
                                        return@launch
                                    }
                                }

                            } catch (exception: JsonDataException) {
                                // Only a decode mismatch in one block is logged and skipped; the
                                // loop then tries the next script, while other exceptions reach
                                // the outer catch.
                                Timber.e(Exception("JSON decode failed - $headerText: ${exception.localizedMessage}"))
                            }
                        }
                    }
                }

                // Reached when no script block decoded to a "Recipe" type.
                completionHandler(null)
            } catch (exception: Exception) {
                // Covers download failures and any exception thrown while converting a matched
                // block.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exception.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Each space-separated keyword is lowercased with the root locale and matched against every
     * category's notations. The set drops duplicates and keeps first-insertion order, so the
     * returned list lists categories in keyword order.
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedWebImageStepsRatingStringsRecipe): List<RecipeCategory> {
        val resultCategories = mutableSetOf<RecipeCategory>()

        // Keywords string is split on spaces
        val keywords = webRecipe.keywords.split(" ")

        for (keyword in keywords) {
            val matchingCategories = RecipeCategory.allDisplayValues().filter {
                it.parsingPossibleNotations.contains(keyword.lowercase(Locale.ROOT))
            }

            resultCategories.addAll(matchingCategories)
        }

        // If the keywords didn't map to any of our categories, default to other
        if (resultCategories.isEmpty()) {
            resultCategories.add(RecipeCategory.OTHER)
        }

        return resultCategories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedWebImageStepsRatingStringsRecipe): ParsedRecipe {
        val newRecipe = ParsedRecipe()

        val parsedIngredients = mutableListOf<ParsedIngredient>()
        val parsedSteps = mutableListOf<ParsedStep>()

        newRecipe.language = RecipeLanguage.ENGLISH

        // All ingredients go into a single unnamed group, each stripped of HTML before the text
        // parser sees it.
        for (ingredient in webRecipe.recipeIngredient) {
            val parsedIngredient = RecipeUtils.parseIngredientText(context, ingredient.htmlStripped())
            parsedIngredients.add(parsedIngredient)
        }

        val ingredientGroup = ParsedIngredientGroup()

        ingredientGroup.ingredients = parsedIngredients
        newRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Only entries typed "HowToStep" become steps; any other instruction type is dropped.
        for (instruction in webRecipe.recipeInstructions) {
            if (instruction.type == "HowToStep") {
                val parsedStep = ParsedStep()

                parsedStep.stepText = instruction.text.htmlStripped()
                parsedSteps.add(parsedStep)
            }
        }

        val stepGroup = ParsedStepGroup()

        stepGroup.steps = parsedSteps

        newRecipe.stepGroups = mutableListOf(stepGroup)

        newRecipe.portions = Constants.defaultRecipePortions // Default

        // A yield of "12 servings" splits to "12" and gives 12 portions; a first word such as
        // "Makes" fails toInt and keeps the default.
        val portions = webRecipe.recipeYield.split(" ")

        if (portions.isNotEmpty()) {
            try {
                newRecipe.portions = portions[0].toInt()
            } catch (error: NumberFormatException) {
                // Yield doesn't start with an integer, defaults to 4 portions
                newRecipe.portions = Constants.defaultRecipePortions
            }
        }

        newRecipe.categories = getCategoriesFromKeywords(webRecipe)
        // A missing total time or one shorter than the prep time would otherwise give a negative
        // cooking time.
        newRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        // Cooking time is the total time minus the prep time, never below zero. A total of 3600
        // seconds with 900 seconds of prep gives 2700.
        newRecipe.cookingTime = (webRecipe.totalTime.convertPTTimeStringToSeconds() - newRecipe.preparationTime).coerceAtLeast(0)

        newRecipe.name = webRecipe.name

        try {
            // Ratings arrive as strings; "4.5" gives 4.5f, and text that isn't a number gives 0.
            newRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            newRecipe.rating = 0f
        }

        try {
            // Like the rating, a count that doesn't parse as an integer, such as "1.2k", falls
            // back to 0.
            newRecipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            newRecipe.numRatings = 0
        }

        newRecipe.imageUrl = webRecipe.image

        // Protocol-relative or root-relative image paths get the scheme or host prepended
        if (newRecipe.imageUrl.startsWith("//")) {
            // Absolute URLs that already carry a scheme match neither prefix and stay unchanged.
            newRecipe.imageUrl = "https:" + newRecipe.imageUrl
        } else if (newRecipe.imageUrl.startsWith("/")) {
            newRecipe.imageUrl = hostUrl + newRecipe.imageUrl
        }

        newRecipe.importedUrl = url
        // The source is recorded as the site host, while importedUrl keeps the exact page address.
        newRecipe.importedFrom = hostUrl

        return newRecipe
    }
}
