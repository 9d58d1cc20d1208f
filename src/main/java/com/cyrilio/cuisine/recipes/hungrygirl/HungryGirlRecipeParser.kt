/*
 * Turns a web page into a ParsedRecipe: parseRecipe downloads the HTML, decodes each JSON-LD
 * script block with Moshi into a HungryGirlRecipe, and passes each block typed "Recipe" through
 * convertToParsedRecipe. convertToParsedRecipe copies ingredients, steps, times, rating and image
 * into one ingredient group and one step group, and getCategoriesFromKeywords maps keywords onto
 * RecipeCategory values. The caller gets its result only through completionHandler, called with
 * each converted recipe, or with null when no block converted or an error escaped the loop.
 */
package com.cyrilio.cuisine.recipes.hungrygirl

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeParser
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

class HungryGirlRecipeParser : RecipeParser() {

    companion object {
        const val hostUrl = "https://www.hungry-girl.com"
    }

    /**
     * Coroutines launched here start on the main dispatcher, so completionHandler calls outside
     * withContext also run on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    override val headerText: String = "Hungry Girl"

    /**
     * Reads the data from a given url and parses it into a ParsedRecipe object.
     * @param context Android context
     * @param url The url from which the recipe should be parsed
     * @param completionHandler A function to be run after the parsing is finished. On failure it is run with a null argument
     */
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)

                val scriptElements = doc.select("script")
                // Set once any block converts; it decides whether the null callback follows the
                // loop.
                var recipeFound = false
                scriptElements.forEach { script ->
                    // get elements which could be the JSON we search
                    if (script.attr("type").compareTo("application/ld+json") == 0) {
                        val dataInHtml = script.html().trim()
                        if (dataInHtml.isNotEmpty()) {
                            val moshi = MoshiUtils.moshiBuilder
                            val jsonAdapter = moshi.adapter(HungryGirlRecipe::class.java)

                            try {
                                // decode the Moshi object representation into custom objects (if possible)
                                val hungryGirlRecipe = jsonAdapter.fromJson(dataInHtml)

                                if (hungryGirlRecipe != null) {
                                    // Blocks of any other type, such as a page or site
                                    // description, are skipped without a log or a callback.
                                    if (hungryGirlRecipe.type.compareTo("Recipe") == 0) {
                                        val parsedRecipe = convertToParsedRecipe(context, url, hungryGirlRecipe)
                                        recipeFound = true
                                        // perform UI operations on UI thread
                                        withContext(Dispatchers.Main) {
                                            completionHandler(parsedRecipe)
                                        }
                                    }
                                } else {
                                    Timber.w("Empty JSON-LD block - $headerText")
                                }
                            } catch (e: JsonDataException) {
                                // A block that fails to decode is logged, and
                                // the loop goes on to later script blocks.
                                val eNew = Exception("JSON decode failed - $headerText: ${e.localizedMessage}")
                                Timber.e(eNew)
                            }
                        }
                    }
                }
                if (!recipeFound) completionHandler(null)
            } catch (e: Exception) {
                val eNew = Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}")
                Timber.e(eNew)
                completionHandler(null)
            }
        }
    }

    /**
     * Builds the recipe field by field from the decoded JSON; the language is fixed to English for
     * every recipe from this site.
     */
    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: HungryGirlRecipe): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        val parsedSteps = mutableListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.ENGLISH

        // ingredients
        for (ingredientString in webRecipe.recipeIngredient) {
            // HTML is stripped before the text goes to the ingredient parser, so markup never
            // reaches the parsed ingredient.
            val parsedIngredient = RecipeUtils.parseIngredientText(context, ingredientString.htmlStripped())
            parsedIngredients.add(parsedIngredient)
        }
        
        // create ParsedIngredientGroup and add ingredients
        val groupIngredients = ParsedIngredientGroup()
        groupIngredients.ingredients = parsedIngredients
        // All ingredients go into one group, as the JSON gives a flat list.
        parsedRecipe.ingredientGroups = mutableListOf(groupIngredients)

        // instructions / steps
        for (instruction in webRecipe.recipeInstructions) {
            val parsedStep = ParsedStep()
            // Only each instruction's text is kept, with HTML stripped.
            parsedStep.stepText = instruction.text.htmlStripped()
            parsedSteps.add(parsedStep)
        }

        // create ParsedStepGroup and add steps
        val groupSteps = ParsedStepGroup()
        groupSteps.steps = parsedSteps
        parsedRecipe.stepGroups = mutableListOf(groupSteps)

        parsedRecipe.portions = webRecipe.recipeYield
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name.htmlStripped()

        // ratingValue is parsed from text, so a value like "4.5" gives 4.5f, while a non-numeric
        // value like "n/a" falls back to 0.0f.
        parsedRecipe.rating = try {
            webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            0.0f
        }

        // Same fallback as the rating: "12" gives 12, anything unparsable gives 0.
        parsedRecipe.numRatings = try {
            webRecipe.aggregateRating.reviewCount.toInt()
        } catch (e: NumberFormatException) {
            0
        }

        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = "https:" + it }
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    /**
     * Collects categories into a set, so a category matched by several keywords appears once; with
     * no match the result is just OTHER.
     */
    private fun getCategoriesFromKeywords(webRecipe: HungryGirlRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()

        for (keyword in webRecipe.keywords) {
            categories.addAll(RecipeCategory
                    .allDisplayValues()
                    .filter {
                        // Only the keyword is lowercased, so it matches a notation only when the
                        // notation is stored in lowercase.
                        it.parsingPossibleNotations.contains(keyword.lowercase())
                    }
            )
        }

        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }

        return categories.toList()
    }
}
