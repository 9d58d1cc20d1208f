/*
 * Downloads a recipe web page, decodes its JSON-LD script blocks in page order and turns the first
 * block whose type is exactly "Recipe" into the app's ParsedRecipe, handing it to
 * completionHandler. Blocks that decode to null, carry another type or fail with JsonDataException
 * are skipped; if none qualifies, or any other exception is thrown, the handler gets null.
 * convertToParsedRecipe fills a single ingredient group and a single step group, then derives
 * portions, allergen flags, categories and times from the decoded fields, with
 * getCategoriesFromKeywords matching the keyword list against category notations.
 */
package com.cyrilio.cuisine.recipes.jamieoliver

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
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class JamieOliverRecipeParser: RecipeParser() {
    override val headerText: String = "Jamie Oliver"
    companion object {
        const val hostUrl = "https://www.jamieoliver.com"
    }
    /**
     * Work in parseRecipe is launched on the main dispatcher, so completionHandler runs on the
     * main thread on every path.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val htmlContent = downloadHTMLDocument(url)
                var jsonStr = ""
                val scriptEls = htmlContent.select("script")

                for (scriptEl in scriptEls) {
                    // compareTo == 0 is an exact, case-sensitive match, so only script tags whose
                    // type attribute is exactly application/ld+json are decoded.
                    if (scriptEl.attr("type").compareTo("application/ld+json") == 0) {
                        jsonStr = scriptEl.html().trim()
                        if (jsonStr.isNotEmpty()) {
                            val moshi = MoshiUtils.moshiBuilder
                            val jsonRecipeAdapter = moshi.adapter(ParsedJamieOliverRecipe::class.java)
                            try {
                                val parsedJamieOliverRecipe: ParsedJamieOliverRecipe? =
                                    jsonRecipeAdapter.fromJson(jsonStr)
                                if (parsedJamieOliverRecipe == null) {
                                    continue
                                } else if (parsedJamieOliverRecipe.type.compareTo("Recipe") == 0) {
                                    val parsedRecipe = convertToParsedRecipe(context, url, parsedJamieOliverRecipe)
                                    withContext(Dispatchers.Main) {
                                        completionHandler(parsedRecipe)
                                    }
                                    // Stops after the first matching block, so the handler is
                                    // called only once; without this the trailing
                                    // completionHandler(null) would also run.
                                    return@launch
                                }
                            } catch (ex: JsonDataException) {
                                // Only JsonDataException is handled per block; other failures,
                                // such as Moshi's JsonEncodingException for malformed syntax,
                                // reach the outer catch and end the whole parse with null.
                                Timber.e(Exception("JSON decode failed - $headerText: ${ex.localizedMessage}"))
                                continue
                            }
                        }
                    }
                }
                // Reached when no block qualifies, including pages with no application/ld+json
                // script at all.
                completionHandler(null)
            } catch (ex: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun getCategoriesFromKeywords(webRecipe: ParsedJamieOliverRecipe): List<RecipeCategory> {
        val result = mutableSetOf<RecipeCategory>()
        // Keywords are split on exactly ", " and each token is lowercased with Locale.ROOT before
        // matching; the set stops a category matched by several keywords from appearing twice.
        val categoriesAsString = webRecipe.keywords.split(", ")
        if (categoriesAsString.isNotEmpty()) {
            categoriesAsString.forEach { categoryAsString ->
                 RecipeCategory.allDisplayValues().filter { recipeCategory ->
                     recipeCategory.parsingPossibleNotations.contains(categoryAsString.lowercase(Locale.ROOT))
                 }.also { result.addAll(it) }
            }
        }
        // Falling back to OTHER means the returned list is never empty.
        if (result.isEmpty()) {
            result.add(RecipeCategory.OTHER)
        }
        return result.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedJamieOliverRecipe): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()
        val ingredients: MutableList<ParsedIngredient> = mutableListOf()
        val steps: MutableList<ParsedStep> = mutableListOf()
        parsedRecipe.language = RecipeLanguage.ENGLISH
        // Ingredients
        webRecipe.recipeIngredient.forEach { recipeIngredient ->
            ingredients.add(RecipeUtils.parseIngredientText(context, recipeIngredient.htmlStripped()))
        }
        val parsedIngredientGroup = ParsedIngredientGroup()
        parsedIngredientGroup.ingredients = ingredients
        parsedRecipe.ingredientGroups = mutableListOf(parsedIngredientGroup)
        // Instructions
        val recipeInstructionsClean = webRecipe.recipeInstructions.replace("</li>", "").replace("</ol>", "").replace(
            "<ol class=\"recipeSteps\">", "")
        val instructionsArr = recipeInstructionsClean.split("<li>")
        instructionsArr.forEach { recipeInstruction ->
            if (recipeInstruction.isNotEmpty()) {
                val parsedStep = ParsedStep()
                parsedStep.stepText = recipeInstruction.htmlStripped()
                steps.add(parsedStep)
            }
        }
        val parsedStepGroup = ParsedStepGroup()
        parsedStepGroup.steps = steps
        parsedRecipe.stepGroups = mutableListOf(parsedStepGroup)
        // Default set first so it holds when the yield's first word is not a number.
        parsedRecipe.portions = Constants.defaultRecipePortions
        // Only the first space-separated word is parsed: "4 people" gives 4, while "Serves 4"
        // throws NumberFormatException and keeps the default.
        val portionsArr = webRecipe.recipeYield.split(" ")
        if (portionsArr.isNotEmpty()) {
            try {
                parsedRecipe.portions = portionsArr[0].toInt()
            } catch (ex: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }
        val keyWordsLowercased = webRecipe.keywords.split(", ").map { it.lowercase() }
        // Flags are only ever set to true here; "dairy-free" marks the recipe both milk-free and
        // lactose-free.
        if (keyWordsLowercased.contains("gluten-free")) { parsedRecipe.isGlutenFree = true }
        if (keyWordsLowercased.contains("dairy-free")) {
            parsedRecipe.isMilkFree = true
            parsedRecipe.isLactoseFree = true
        }
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe = webRecipe)
        val totalTimeInSeconds = webRecipe.totalTime.convertPTTimeStringToSeconds()
        // Total time is split between preparation and cooking because only one duration is read;
        // with 61 seconds, preparation gets 30 and cooking 31, so the two always add back to the
        // total.
        parsedRecipe.preparationTime = totalTimeInSeconds / 2
        parsedRecipe.cookingTime = totalTimeInSeconds - parsedRecipe.preparationTime
        parsedRecipe.name = webRecipe.name
        parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        parsedRecipe.numRatings = webRecipe.aggregateRating.ratingCount
        // If the image list is empty, imageUrl stays empty.
        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }
        parsedRecipe.importedUrl = url
        // importedUrl keeps the specific page, while importedFrom is always the site's base
        // address.
        parsedRecipe.importedFrom = hostUrl
        return parsedRecipe
    }
}
