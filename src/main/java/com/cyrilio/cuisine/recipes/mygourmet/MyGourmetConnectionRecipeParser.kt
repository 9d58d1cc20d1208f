/*
 * Imports a recipe from a web page into a ParsedRecipe. parseRecipe downloads the HTML, scans each
 * script tag of type application/ld+json and decodes it with Moshi into
 * MyGourmetConnectionRecipeData. The first graph node typed "Recipe" goes to
 * convertToParsedRecipe, which turns its fields into one ingredient group, one step group,
 * portions, times, rating, categories and image. getCategoriesFromKeywords maps the
 * comma-separated keywords onto RecipeCategory values. Decoding failures only skip that script
 * block, while any other exception ends the scan and reports null.
 */
package com.cyrilio.cuisine.recipes.mygourmet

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

class MyGourmetConnectionRecipeParser : RecipeParser() {

    companion object {
        /**
         * Stored as importedFrom on every converted recipe.
         */
        const val hostUrl = "https://www.mygourmetconnection.com"
    }

    /**
     * Runs the parsing coroutine on the main dispatcher, so the completion handler is reached on
     * the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Also used to tag the error messages logged during parsing.
     */
    override val headerText = "My Gourmet Connection"

    /**
     * completionHandler fires once per call: with the first "Recipe" node found, or with null when
     * no ld+json block holds one.
     */
    override fun parseRecipe(context: Context, url: String, completionHandler : (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                val elements = doc.select("script")
                for (element in elements) {
                    val typeAttr = element.attr("type")
                    // Exact, case-sensitive match on the type attribute; a script with any other
                    // or no type is ignored.
                    if(typeAttr.compareTo("application/ld+json") == 0) {
                        val scriptHTML = element.html().trim()
                        if (scriptHTML.isNotEmpty()) {
                            val adapter = MoshiUtils.moshiBuilder.adapter(MyGourmetConnectionRecipeData::class.java)
                            try {
                                // A JsonDataException here is caught just below, so the loop moves
                                // on to the next ld+json script; any other exception escapes to
                                // the outer catch and ends the whole scan.
                                val recipeData = adapter.fromJson(scriptHTML)

                                if(recipeData == null)
                                {
                                    continue
                                }

                                for(webRecipe in (recipeData.graph)) {
                                    // Case-sensitive match, unlike the step type check in
                                    // convertToParsedRecipe; nodes of other types in the same
                                    // graph are skipped.
                                    if (webRecipe.type.compareTo("Recipe") != 0)
                                        continue

                                    val parsedRecipe = convertToParsedRecipe(context, url, webRecipe)
                                    withContext(Dispatchers.Main) {
                                        completionHandler(parsedRecipe)
                                    }
                                    // Returning here keeps the null call after the loop from also
                                    // running.
                                    return@launch
                                }
                            } catch (j: JsonDataException) {
                                Timber.e(Exception("JSON decode failed - ${headerText}: ${j.localizedMessage}"))
                            }
                        }
                    }
                }
                // Reached when no script yielded a "Recipe" node, including a page with no ld+json
                // scripts at all.
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - ${headerText}: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: MyGourmetConnectionRecipe) : ParsedRecipe {
        val parsedRecipe = ParsedRecipe()

        val parsedIngredients = mutableListOf<ParsedIngredient>()
        val parsedSteps = mutableListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.ENGLISH

        // Every ingredient string lands in a single unnamed group, since the source data is a flat
        // list.
        for(ingredientStr in webRecipe.recipeIngredient)
        {
            parsedIngredients.add(RecipeUtils.parseIngredientText(context, ingredientStr.htmlStripped()))
        }

        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = parsedIngredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        for(recipeInstruction in (webRecipe.recipeInstructions))
        {
            // Type is compared ignoring case, so "howtostep" also passes; entries of other types
            // or with empty text produce no step.
            if(recipeInstruction.text.isNotEmpty() && recipeInstruction.type.compareTo("HowToStep", true) == 0)
            {
                val parsedStep = ParsedStep()
                parsedStep.stepText = recipeInstruction.text.htmlStripped()
                parsedSteps.add(parsedStep)
            }
        }

        val stepGroup = ParsedStepGroup()
        stepGroup.steps = parsedSteps
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        parsedRecipe.portions = Constants.defaultRecipePortions
        try {
            // Only the first yield entry is read: ["4"] gives 4, while ["4 servings"] throws
            // NumberFormatException and falls back to the default, as does an empty list.
            parsedRecipe.portions = webRecipe.recipeYield.firstOrNull()?.toInt() ?: Constants.defaultRecipePortions
        } catch(ex : NumberFormatException)
        {
            parsedRecipe.portions = Constants.defaultRecipePortions
        }

        //Fetch categories
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name

        try {
            // A ratingValue of "4.5" gives 4.5; an empty or non-numeric string throws and the
            // rating becomes 0.
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch(ex : NumberFormatException)
        {
            parsedRecipe.rating = 0F
        }
        try {
            parsedRecipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch(ex : NumberFormatException) {
            parsedRecipe.numRatings = 0
        }

        // Only the first image URL is kept; with no images, imageUrl is left as ParsedRecipe set
        // it.
        if(webRecipe.image.isNotEmpty()) {
            parsedRecipe.imageUrl = webRecipe.image.first()
        }

        //And finally always set the URL and imported path
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    private fun getCategoriesFromKeywords(webRecipe: MyGourmetConnectionRecipe): List<RecipeCategory> {
        val recipeCategorySet = mutableSetOf<RecipeCategory>()
        // Splits only on comma plus space, so "Dinner,Chicken" stays one keyword and matches
        // nothing unless that whole string is a known notation.
        val webKeywords = webRecipe.keywords.split(", ")
        for (keyword in webKeywords) {
            for(category in RecipeCategory.allDisplayValues()) {
                // Keywords are lowercased before lookup, and one keyword may match several
                // categories.
                if(category.parsingPossibleNotations.contains(keyword.lowercase()))
                {
                    // Using a set means a category hit by several keywords appears once in the
                    // result.
                    recipeCategorySet.add(category)
                }
            }
        }

        //Nothing found?
        if(recipeCategorySet.isEmpty()) {
            // Guarantees the returned list is never empty, so the recipe always carries at least
            // one category.
            recipeCategorySet.add(RecipeCategory.OTHER)
        }

        return recipeCategorySet.toList()
    }
}
