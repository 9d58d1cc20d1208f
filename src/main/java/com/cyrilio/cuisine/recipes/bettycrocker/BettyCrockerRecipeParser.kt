/*
 * Downloads a recipe page, finds its JSON-LD script blocks and decodes each with Moshi into a
 * BettyCrockerRecipe until one has type "Recipe". That object goes to convertToParsedRecipe, which
 * builds a ParsedRecipe with one ingredient group, one step group, portions, times, rating, image
 * and categories; the categories come from getCategoriesFromKeywords. The result is not returned
 * but passed to completionHandler. The handler gets null when no block matches or when downloading
 * or reading the page throws.
 */
package com.cyrilio.cuisine.recipes.bettycrocker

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

class BettyCrockerRecipeParser : RecipeParser() {

    companion object {
        /**
         * Used both as importedFrom and as the prefix for image paths that start with a single
         * slash.
         */
        const val hostUrl = "https://www.bettycrocker.com"
    }

    /**
     * Work starts on the main dispatcher and resumes there after suspending, so completionHandler
     * is invoked on the main thread on every path.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText = "Betty Crocker"

    override fun parseRecipe(context: Context, url: String, completionHandler: (recipe: ParsedRecipe?) -> Unit) {

        uiScope.launch {

            try {

                val document = downloadHTMLDocument(url)

                //<script type="application/ld+json">
                for (script in document.select("script")) {

                    // A page can carry several JSON-LD blocks, so scanning continues past blocks
                    // that are empty, fail to decode or are not of type Recipe.
                    if (script.attr("type") == "application/ld+json") {

                        val jsonText = script.html().trim()

                        if (jsonText.isEmpty()) continue

                        val adapter = MoshiUtils.moshiBuilder.adapter(BettyCrockerRecipe::class.java)
                        val bettyCrockerRecipe: BettyCrockerRecipe?

                        try {
                            // A JsonDataException, where the JSON does not fit the model, is
                            // logged and the loop moves to the next block. Other failures, such as
                            // malformed JSON syntax, escape to the outer catch and end the search
                            // with null.
                            bettyCrockerRecipe = adapter.fromJson(jsonText)

                            // The first qualifying block wins, and return@launch keeps the
                            // trailing null callback from also running.
                            if (bettyCrockerRecipe != null && bettyCrockerRecipe.type == "Recipe") {
                                val parsedRecipe = convertToParsedRecipe(context, url, bettyCrockerRecipe)
                                withContext(Dispatchers.Main) {
                                    completionHandler(parsedRecipe)
                                }
                                return@launch
                            }
                        } catch (e: JsonDataException) {
                            Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}") )
                        }
                    }
                }
                completionHandler(null)
            } catch(e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}") )
                completionHandler(null)
            }
        }
    }

    /**
     * Keywords are split on single spaces and each is lowercased before lookup. A notation
     * containing a space can therefore never match. Using a set stops a category matched by
     * several keywords from being added twice, and OTHER is used only when nothing matched.
     */
    private fun getCategoriesFromKeywords(webRecipe: BettyCrockerRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()

        //Keywords in JSON are separated by white space
        val keywords = webRecipe.keywords.split(" ")

        for (keyword in keywords) {

            categories.addAll(
                RecipeCategory.allDisplayValues().filter {
                    it.parsingPossibleNotations.contains(keyword.lowercase())
                }
            )
        }

        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }

        return categories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: BettyCrockerRecipe) : ParsedRecipe {

        val parsedRecipe = ParsedRecipe()
        val ingredients = arrayListOf<ParsedIngredient>()
        val steps = arrayListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.ENGLISH

        // Each ingredient line has its HTML stripped before parsing, and all lines go into one
        // unnamed group in source order.
        for (ingredientText in webRecipe.recipeIngredient) {
            val ingredient = RecipeUtils.parseIngredientText(context, ingredientText.htmlStripped())
            ingredients.add(ingredient)
        }

        val parsedIngredientGroup = ParsedIngredientGroup()
        parsedIngredientGroup.ingredients = ingredients
        parsedRecipe.ingredientGroups = mutableListOf(parsedIngredientGroup)

        // Only HowToStep entries become steps, and instructions of any other type are dropped.
        for (instruction in webRecipe.recipeInstructions) {
            if (instruction.type == "HowToStep") {
                val step = ParsedStep()
                step.stepText = instruction.text.htmlStripped()
                steps.add(step)
            }
        }

        val parsedStepGroup = ParsedStepGroup()
        parsedStepGroup.steps = steps

        parsedRecipe.stepGroups = mutableListOf(parsedStepGroup)

        parsedRecipe.portions = Constants.defaultRecipePortions
        // Portions come from the leading number of the yield text. For example, "24 cookies" gives
        // 24, while "about 8" fails toInt and falls back to the default.
        val yieldParts = webRecipe.recipeYield.split(" ")
        if (yieldParts.isNotEmpty()) {
            try {
                parsedRecipe.portions = yieldParts[0].toInt()
            } catch (e: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        // The JSON gives a total time rather than a cooking time, so prep is subtracted from
        // total, never below zero. For example, PT1H total and PT15M prep give 3600 - 900 = 2700 seconds.
        parsedRecipe.cookingTime = (webRecipe.totalTime.convertPTTimeStringToSeconds() - parsedRecipe.preparationTime).coerceAtLeast(0)
        parsedRecipe.name = webRecipe.name
        try {
            // ratingValue is text, so a non-numeric value leaves the rating at 0.
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0.0f
        }
        try {
            parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount
        } catch (e: NumberFormatException) {
            parsedRecipe.numRatings = 0
        }
        parsedRecipe.imageUrl = webRecipe.image
        // The "//" check must come before "/", because a protocol-relative path also starts with a
        // single slash. Protocol-relative paths get "https:" prepended, root-relative paths get
        // hostUrl, and absolute URLs are kept unchanged.
        if (parsedRecipe.imageUrl.startsWith("//")) {
            parsedRecipe.imageUrl = "https:" + parsedRecipe.imageUrl
        } else if (parsedRecipe.imageUrl.startsWith("/")) {
            parsedRecipe.imageUrl = hostUrl + parsedRecipe.imageUrl
        }
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl
        parsedRecipe.videoUrl = webRecipe.video.embedUrl

        return parsedRecipe
    }
}
