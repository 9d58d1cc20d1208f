package com.cyrilio.cuisine.recipes.myrecipes

import android.content.Context

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebImageDefRecipe
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.htmlStripped
import com.cyrilio.cuisine.utils.convertP0DTTimeStringToSeconds
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class MyRecipesRecipeParser:
    RecipeParser()
{
    companion object {
        const val hostUrl: String = "https://www.myrecipes.com"
    }

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText: String = "My Recipes"

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit)
    {
        // Every ld+json script is tried in turn until a Recipe entry is found. The handler runs
        // once, with null when no script holds one.
        uiScope.launch {
            try {

                // Download the page; any failure is reported below
                val doc = downloadHTMLDocument(url)

                val foundElems = doc.select("script")
                for(element in foundElems)
                {
                    val type = element.attr("type")
                    // Exact, case-sensitive match; other script types are skipped.
                    if(type.compareTo("application/ld+json") != 0)
                        continue

                    // Find the content (a json string)
                    val jsonText = element.html().trim()
                    // Empty scripts are skipped rather than handed to the decoder.
                    if(jsonText.isEmpty())
                        continue

                    // Convert out of json into one of our recipes.
                    // All parsing is done with our json decoder, moshi.
                    val moshi = MoshiUtils.moshiBuilder
                    val recipeListType =
                        Types.newParameterizedType(List::class.java, ParsedWebImageDefRecipe::class.java)
                    val recipeListAdapter = moshi.adapter<List<ParsedWebImageDefRecipe>>(recipeListType)

                    try
                    {
                        // myrecipes.com uses a array style of JSON Linked Data
                        val recipeList = recipeListAdapter.fromJson(jsonText)
                        // A null list only comes from a JSON literal null.
                        recipeList?.let { recipeList ->
                            for (webRecipe in recipeList) {
                                // Only entries whose type is exactly "Recipe" are converted; other
                                // objects in the array are ignored.
                                if (webRecipe.type.compareTo("Recipe") == 0) {
                                    val parsedRecipe = convertToParsedRecipe(context, url, webRecipe)

                                    withContext(Dispatchers.Main) {
                                        completionHandler(parsedRecipe)
                                    }
                                    return@launch
                                }
                            }
                        }
                    }
                    catch(e: JsonDataException) {
                        // Only JsonDataException is caught here, so the scan moves on to the next
                        // script; other exceptions reach the outer catch.
                        Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                    }
                }
                completionHandler(null)
            }
            catch(e: Exception) {
                // Any exception ends the scan of the remaining scripts and reports null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))

                completionHandler(null)
                return@launch
            }
        }
    }

    private fun getCategoriesFromKeywords(webRecipe: ParsedWebImageDefRecipe): List<RecipeCategory>
    {
        val categories = mutableSetOf<RecipeCategory>() // use a set so we don't get duplicates

        // Keep every category whose known notations match the entry
        for(courseEntry in webRecipe.recipeCategory) {
            // One entry may match several categories. The entry is lowercased before lookup, so it
            // only matches notations stored in lowercase.
            val courses = RecipeCategory.allDisplayValues().flatMap { category ->
                if (category.parsingPossibleNotations.contains(courseEntry.lowercase()))
                    listOf(category)
                else
                    listOf()
            }

            categories.addAll(courses)
        }

        // Every recipe gets at least one category.
        if(categories.isEmpty())
            categories.add(RecipeCategory.OTHER)

        // The set keeps insertion order, so categories follow the order of the source entries.
        return categories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedWebImageDefRecipe): ParsedRecipe
    {
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        val parsedSteps = mutableListOf<ParsedStep>()

        // Convert to our standard text
        val parsedRecipe = ParsedRecipe()
        parsedRecipe.language = RecipeLanguage.ENGLISH

        for(ingredientString in webRecipe.recipeIngredient)
        {
            // Parse each ingredient into its elements
            // Note that recipeIngredient is a String list, so each entry must be parsed.
            val parsedIngredient = RecipeUtils.parseIngredientText(context, ingredientString.htmlStripped())
            parsedIngredients.add(parsedIngredient)
        }

        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = parsedIngredients
        // All ingredients go into a single group.
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Only HowToStep instructions are kept
        for(instruction in webRecipe.recipeInstructions)
        {
            // Other instruction types, such as HowToSection, are dropped along with any steps they
            // contain.
            if (instruction.type.compareTo("HowToStep") == 0) {
                val parsedStep = ParsedStep()
                parsedStep.stepText = instruction.text.htmlStripped()
                parsedSteps.add(parsedStep)
            }
        }

        val parsedStepGroup = ParsedStepGroup()
        parsedStepGroup.steps = parsedSteps
        parsedRecipe.stepGroups = mutableListOf(parsedStepGroup)

        // Spec examples | 4              | 8 breadsticks
        parsedRecipe.portions = Constants.defaultRecipePortions // default in case no entry or no parse match
        // "8 breadsticks" gives 8. An empty yield splits to [""], which fails toInt and leaves 4,
        // as does "4-6 servings".
        val yieldString = webRecipe.recipeYield.split(" ")
        if(yieldString.isNotEmpty())
        {
            try
            {
                parsedRecipe.portions = yieldString[0].toInt()
            }
            catch(e: NumberFormatException)
            {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }

        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // Convert a PODTns time string to seconds
        parsedRecipe.preparationTime = webRecipe.prepTime.convertP0DTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertP0DTTimeStringToSeconds()

        // At least one time string should be provided, but maybe not both.
        // If none has been provided, split the totalTime between preparation and cooking
        if(parsedRecipe.preparationTime > 0)
            parsedRecipe.preparationTime = webRecipe.prepTime.convertP0DTTimeStringToSeconds()
        else {
            if (parsedRecipe.cookingTime > 0) {
                parsedRecipe.preparationTime =
                    (webRecipe.totalTime.convertP0DTTimeStringToSeconds() - parsedRecipe.cookingTime).coerceAtLeast(0)
            } else {
                // Neither type of time provided. Assign half the total time to each category
                parsedRecipe.preparationTime = (webRecipe.totalTime.convertP0DTTimeStringToSeconds()) / 2
                // With a total of 1801 and neither time given, prep gets 900 and cook 901; the odd
                // second goes to cooking.
                parsedRecipe.cookingTime =
                    webRecipe.totalTime.convertP0DTTimeStringToSeconds() - parsedRecipe.preparationTime
            }
        }

        parsedRecipe.name = webRecipe.name
        parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        parsedRecipe.numRatings = webRecipe.aggregateRating.ratingCount
        parsedRecipe.imageUrl = webRecipe.image.url
        parsedRecipe.importedUrl = url
        // Records the site constant, not the imported page URL.
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }
}
