/*
 * Imports a recipe from one site's web page by decoding the JSON-LD script blocks embedded in its
 * HTML. parseRecipe downloads the page in a main-thread coroutine, decodes each block with Moshi
 * into a sectioned recipe model and passes the first block typed "Recipe" to
 * convertToParsedRecipe. That conversion builds one ingredient group and makes step groups from
 * "HowToSection" entries. When there are no sections, it downloads the page again and reads it
 * with a flat step-list model. Zero preparation or cooking times trigger further downloads that
 * scrape the visible info lists. Each download site catches and logs its own errors, so missing
 * data ends up as null, empty or zero.
 */
package com.cyrilio.cuisine.recipes.mordu

import android.content.Context

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebMultiImageInstructionListRecipe
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class MorduRecipeParser : RecipeParser() {

    /**
     * Coroutines launched here are dispatched on the main thread, and this class never cancels the
     * scope.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Included in every log message this class writes.
     */
    override val headerText: String = "Mordu"

    /**
     * Returns immediately; the result or null arrives later through completionHandler.
     */
    override fun parseRecipe(context: Context,
                             url: String,
                             completionHandler: (recipe: ParsedRecipe?) -> Unit) {
        // Inside launch, this is the CoroutineScope receiver, so the parser instance is captured
        // under another name first.
        val parser = this
        uiScope.launch {
            try {
                val doc = parser.downloadHTMLDocument(url)
                val elements = doc.select("script")
                for (element in elements) {
                    // Only JSON-LD blocks are decoded; other script tags are skipped.
                    if (element.attr("type") == "application/ld+json") {
                        val jsonTxt = element.html().trim()
                        if (jsonTxt != "") {
                            val adapter: JsonAdapter<ParsedWebMorduMultiImageRecipe> = MoshiUtils.moshiBuilder
                                    .adapter(ParsedWebMorduMultiImageRecipe::class.java)
                            try {
                                val rec = adapter.fromJson(jsonTxt)
                                // A block whose JSON is the literal null decodes to null and is
                                // skipped.
                                if (rec == null) {
                                    continue
                                } else if (rec.type == "Recipe") {
                                    val newRecipe = parser.convertToParsedRecipe(context, url, rec)
                                    // uiScope already runs on Main, so the handler runs on the
                                    // main thread either way.
                                    withContext(Dispatchers.Main) {
                                        completionHandler(newRecipe)
                                    }
                                    // Stops the scan, so later blocks and the null callback below
                                    // are skipped.
                                    return@launch
                                }
                            } catch (error: JsonDataException) {
                                // Only a shape mismatch is caught per block. Malformed JSON throws
                                // Moshi's JsonEncodingException, an IOException, which reaches the
                                // outer catch and ends the whole parse with null.
                                Timber.e(Exception("JSON decode failed - $headerText: ${error.localizedMessage}"))
                            }
                        }
                    }
                }
                // Reached when no block decoded to a "Recipe".
                completionHandler(null)
            } catch (error: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${error.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Keywords are split on exactly ", ", so "Dessert, Chocolat" gives two tokens, while
     * "Dessert,Chocolat" stays one token and likely matches nothing. Each token is lowercased and
     * checked against every category's parsing notations.
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedWebMorduMultiImageRecipe): List<RecipeCategory> {
        val categoriesStrings = webRecipe.keywords.split(", ")
        // A set, so a category matched by several keywords appears once; Kotlin's mutableSetOf
        // keeps insertion order.
        val categories = mutableSetOf<RecipeCategory>()
        for (categoryString in categoriesStrings) {
            val filteredCategories = RecipeCategory.allDisplayValues().filter() { cat ->
                cat.parsingPossibleNotations.contains(categoryString.lowercase())
            }
            categories.addAll(filteredCategories)
        }
        // Guarantees the returned list is never empty.
        if (categories.isEmpty())
            categories.add(RecipeCategory.OTHER)

        return categories.toList()
    }

    /**
     * Suspends because the fallback step parsing and the time lookups download the page again.
     */
    private suspend fun convertToParsedRecipe(context: Context,
                                              url: String,
                                              webRecipe: ParsedWebMorduMultiImageRecipe): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        var stepGroups = mutableListOf<ParsedStepGroup>()
        parsedRecipe.language = RecipeLanguage.FRENCH

        // Each ingredient line is HTML-stripped before parsing, and all lines go into a single
        // unnamed group.
        for (webIngredient in webRecipe.recipeIngredient) {
            parsedIngredients.add(RecipeUtils.parseIngredientText(context, webIngredient.htmlStripped()))
        }

        val group = ParsedIngredientGroup()
        group.ingredients = parsedIngredients
        parsedRecipe.ingredientGroups = mutableListOf(group)

        // Set by any "HowToSection", even one with no "HowToStep" items; the fallback is then
        // skipped and that section stays an empty group.
        var foundGroups = false
        for (webInstructionGroup in webRecipe.recipeInstructions) {
            // Entries of other types are ignored by the sectioned model.
            if (webInstructionGroup.type == "HowToSection") {
                val parsedSteps = mutableListOf<ParsedStep>()
                val stepGroup = ParsedStepGroup()
                stepGroup.name = webInstructionGroup.name
                for (webStepItem in webInstructionGroup.itemListElement) {
                    if (webStepItem.type == "HowToStep") {
                        val parsedStep = ParsedStep()
                        parsedStep.stepText = webStepItem.text.htmlStripped()
                        parsedSteps.add(parsedStep)
                    }
                }
                stepGroup.steps = parsedSteps
                stepGroups.add(stepGroup)
                foundGroups = true
            }
        }

        // Without sections, read the flat instruction list from the page itself
        if (!foundGroups) {
            // The page is downloaded again and read with the flat-list model. Every JSON-LD block
            // that decodes with steps adds one unnamed group. Failures are only logged, so the recipe can
            // come back with no steps.
            try {
                val doc = downloadHTMLDocument(url)
                val elements = doc.select("script")
                for (element in elements) {
                    if (element.attr("type") == "application/ld+json") {
                        val jsonTxt = element.html().trim()
                        if (jsonTxt != "") {
                            val adapter: JsonAdapter<ParsedWebMultiImageInstructionListRecipe> = MoshiUtils
                                    .moshiBuilder
                                    .adapter(ParsedWebMultiImageInstructionListRecipe::class.java)
                            try {
                                val rec = adapter.fromJson(jsonTxt)
                                // A fresh list per block, so each block that yields steps becomes
                                // a separate group.
                                val parsedSteps = mutableListOf<ParsedStep>()
                                if (rec != null) {
                                    for (webStep in rec.recipeInstructions) {
                                        if (webStep.type == "HowToStep") {
                                            val parsedStep = ParsedStep()
                                            parsedStep.stepText = webStep.text.htmlStripped()
                                            parsedSteps.add(parsedStep)
                                        }
                                    }
                                    val stepGroup = ParsedStepGroup()
                                    stepGroup.name = ""
                                    stepGroup.steps = parsedSteps
                                    // Blocks that decode but contain no "HowToStep" add nothing.
                                    if (parsedSteps.isNotEmpty()) stepGroups.add(stepGroup)

                                }
                            } catch (error: JsonDataException) {
                                Timber.e(Exception("JSON decode failed - $headerText: ${error.localizedMessage}"))
                            }
                        }
                    }
                }
            } catch (error: Exception) {
                // An error stops scanning the remaining blocks, but groups already added are kept.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${error.localizedMessage}"))
            }
        }

        parsedRecipe.stepGroups = stepGroups
        parsedRecipe.portions = webRecipe.recipeYield
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // A result of 0 counts as missing and triggers the page scrape below.
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()

        parsedRecipe.name = webRecipe.name

        // Non-numeric text such as "abc" gives 0f instead of failing the import.
        parsedRecipe.rating = try {
            webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (_: NumberFormatException) {
            0f
        }

        parsedRecipe.numRatings = try {
            // toInt rejects decimals, so "12.0" gives 0 while "12" gives 12.
            webRecipe.aggregateRating.ratingCount.toInt()
        } catch (_: NumberFormatException) {
            0
        }

        // An empty image list leaves the image URL empty.
        parsedRecipe.imageUrl = webRecipe.image.firstOrNull() ?: ""

        parsedRecipe.importedUrl = url
        // Always the fixed site root from the companion object, whatever host url has.
        parsedRecipe.importedFrom = hostUrl

        // Each lookup downloads the page again, so one import can fetch the page up to four times.
        if (parsedRecipe.preparationTime == 0)
            parsedRecipe.preparationTime = getPreparationTime(url)
        if (parsedRecipe.cookingTime == 0)
            parsedRecipe.cookingTime = getCookingTime(url)

        return parsedRecipe
    }


    /**
     * Matched as a prefix of lowercased paragraph text, so the French label must open the
     * paragraph.
     */
    private suspend fun getPreparationTime(url: String): Int = getTime(url, "préparation")

    private suspend fun getCookingTime(url: String): Int = getTime(url, "cuisson")

    /**
     * Returns the first matching paragraph's time, or 0 when nothing matches or the download or
     * parsing throws. For example, "Préparation : 20 minutes" lowercases to "préparation : 20
     * minutes", matches the prefix and is handed to the worded-time converter.
     */
    private suspend fun getTime(url: String, attribute: String): Int {
        try {
            val doc = downloadHTMLDocument(url)
            val elements = doc.select("ul")

            // Loop through the titled listed items
            for (element in elements) {
                // This is a substring test, so any class attribute containing "recipe-info"
                // qualifies.
                if (element.attr("class").contains("recipe-info")) {
                    val paragraphs = element.select("p")

                    // Find the list time
                    for (paragraph in paragraphs) {
                        val listTime = paragraph.text().htmlStripped().lowercase()
                        if (listTime.startsWith(attribute))
                            // The first match wins; later paragraphs and lists are not read.
                            return listTime.convertTimeWordedStringToSeconds()
                    }

                }
            }
        } catch (error: Exception) {
            Timber.e(Exception("Unexpected error retrieving time info - $headerText: ${error.localizedMessage}"))
        }
        return 0
    }

    companion object {
        /**
         * Stored as importedFrom on every recipe this parser produces.
         */
        const val hostUrl = "https://ici.radio-canada.ca"
    }

}
