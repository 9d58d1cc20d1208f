/*
 * Imports a recipe from a Susan Cooks Vegan page by scanning its ld+json script blocks, decoding
 * each into a graph and converting the first Recipe-typed graph item into a ParsedRecipe.
 * parseRecipe runs in a coroutine, downloads the document, walks the scripts in page order and
 * passes either the converted recipe or null to completionHandler. convertToParsedRecipe fills
 * ingredients, step groups, portions, categories, times, name and image, and calls
 * getCategoriesFromKeywords to map the comma-separated keyword string onto RecipeCategory values.
 * A decoding error in one script is logged and that script is skipped, while any other exception
 * ends the parse with null.
 */
package com.cyrilio.cuisine.recipes.susancooksvegan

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

class SusanCooksVeganRecipeParser : RecipeParser() {

    companion object {
        /**
         * Stored as importedFrom on every recipe this parser produces.
         */
        const val hostUrl = "https://susancooksvegan.com"
    }

    override val headerText = "Susan Cooks Vegan"

    /**
     * Coroutines launched here start on the main dispatcher, so the completion handler at the end
     * of the loop also runs there.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                val elements = doc.select("script")
                // There can be more than one ld+json script, each one is examined
                for (element in elements) {
                    // compareTo returning 0 means an exact, case-sensitive match of the type
                    // attribute.
                    if ("application/ld+json".compareTo(element.attr("type")) == 0) {
                        val jsonData = element.html().trim() // Get the json content
                        if (jsonData.isNotEmpty()) {
                            val adapter = MoshiUtils.moshiBuilder.adapter(SusanCooksVeganData::class.java)
                            try {
                                val articleData = adapter.fromJson(jsonData)
                                if (articleData != null) {
                                    // Graph can contain multiple entries, the first Recipe entry is reported
                                    for (graphItem in articleData.graph) {
                                        if ("Recipe".compareTo(graphItem.type) == 0) {
                                            // Only JsonDataException is caught inside, so an
                                            // exception thrown while converting, such as a failed
                                            // cast of keywords or image, reaches the outer catch
                                            // and the caller gets null.
                                            val result = convertToParsedRecipe(context, url, graphItem)
                                            // Return the control to the caller
                                            withContext(Dispatchers.Main) {
                                                completionHandler(result)
                                            }
                                            // Leaving the coroutine here skips the null completion
                                            // below, so a found recipe is not followed by a second
                                            // callback.
                                            return@launch
                                        }
                                    }
                                }
                            } catch (e: JsonDataException) {
                                // The JSON didn't match the model!
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                                // Only this script is abandoned. The loop goes on, so a later
                                // script can still report a recipe.
                            }
                        }
                    }
                }
                // Reached when no script held a graph item whose type is exactly "Recipe".
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun getCategoriesFromKeywords(webRecipe: SusanCooksVeganRecipe): List<RecipeCategory> {
        val finalCategories = mutableSetOf<RecipeCategory>()
        // Keywords must decode as a String. For example, "Soup, Dinner" splits into "Soup" and
        // "Dinner"; a keyword separated only by a comma without a space stays joined to its
        // neighbour.
        val categories = (webRecipe.keywords as String).split(", ")
        if (categories.isNotEmpty()) {
            for (category in categories) {
                // A category matches when its notation list contains the lowercased keyword.
                // Collecting into a set means a category matched by several keywords is added
                // once.
                val foundCategories = RecipeCategory.allDisplayValues().filter { it.parsingPossibleNotations.contains(category.lowercase()) }
                finalCategories.addAll(foundCategories)
            }
        }
        // Guarantees at least one category, so a recipe without matching keywords is filed as
        // OTHER.
        if (finalCategories.isEmpty()) {
            finalCategories.add(RecipeCategory.OTHER)
        }
        return finalCategories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: SusanCooksVeganRecipe): ParsedRecipe {
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        val parsedStepGroups = mutableListOf<ParsedStepGroup>() // Final step groups
        val intermediateParsedSteps = mutableListOf<ParsedStep>() // It may be not associated to a step group

        val parsedRecipe = ParsedRecipe()

        // The language is fixed to English rather than read from the page data.
        parsedRecipe.language = RecipeLanguage.ENGLISH

        // Ingredients
        for (webIngredient in webRecipe.recipeIngredient) {
            val parsedIngredient = RecipeUtils.parseIngredientText(context, webIngredient.htmlStripped())
            parsedIngredients.add(parsedIngredient)
        }
        // All ingredients go into a single unnamed group, since the page data carries no
        // ingredient sections.
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = parsedIngredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Instructions
        for (step in webRecipe.recipeInstructions) {
            // Loose steps are buffered until a section or the end of the list, so their position
            // relative to sections is kept. For example, [Step A, Section S{B, C}, Step D] yields
            // groups {A}, S{B, C} and {D}. Types other than HowToStep and HowToSection are
            // ignored.
            if ("HowToStep".compareTo(step.type) == 0) {
                val parsedStep = ParsedStep()
                parsedStep.stepText = step.text.htmlStripped()
                intermediateParsedSteps.add(parsedStep)
            } else if ("HowToSection".compareTo(step.type) == 0) {
                if (intermediateParsedSteps.isNotEmpty()) {
                    val parsedStepGroup = ParsedStepGroup()
                    // The steps are copied because the buffer is cleared next and reused for later
                    // loose steps.
                    parsedStepGroup.steps = intermediateParsedSteps.toMutableList()
                    parsedStepGroups.add(parsedStepGroup)

                    intermediateParsedSteps.clear() // Flush steps not assigned to a group
                }
                val parsedStepGroupSteps = mutableListOf<ParsedStep>()
                val parsedStepGroup = ParsedStepGroup()
                parsedStepGroup.name = step.name
                for (stepInGroup in step.itemListElement) {
                    // Inside a section only HowToStep entries become steps; a section with none
                    // still produces a named, empty group.
                    if ("HowToStep".compareTo(stepInGroup.type) == 0) {
                        val parsedStep = ParsedStep()
                        parsedStep.stepText = stepInGroup.text.htmlStripped()
                        parsedStepGroupSteps.add(parsedStep)
                    }
                }
                parsedStepGroup.steps = parsedStepGroupSteps
                parsedStepGroups.add(parsedStepGroup)
            }
        }
        // Flushes loose steps that follow the last section, or all steps when the recipe has no
        // sections.
        if (intermediateParsedSteps.isNotEmpty()) {
            val parsedStepGroup = ParsedStepGroup()
            parsedStepGroup.steps = intermediateParsedSteps
            parsedStepGroups.add(parsedStepGroup)
        }
        parsedRecipe.stepGroups = parsedStepGroups

        // Other recipe properties
        parsedRecipe.portions = Constants.defaultRecipePortions
        webRecipe.recipeYield?.let {
            when (it) {
                is String -> {
                    try {
                        // Only a plain number converts; a string such as "4 servings" throws and
                        // keeps the default portions.
                        parsedRecipe.portions = it.toInt()
                    } catch (e: NumberFormatException) {
                        // Just leave the default
                        parsedRecipe.portions = Constants.defaultRecipePortions
                    }
                }
                is List<*> -> {
                    // Try splitting
                    val yieldPieces = (it.firstOrNull() as String?)?.split(" ").orEmpty()
                    // The first word of the first yield entry is used. For example, ["6 servings"]
                    // gives 6. An empty list keeps the default.
                    if (yieldPieces.isNotEmpty()) {
                        try {
                            // The first word must be a whole number, so ["about 6"] also falls
                            // back to the default.
                            parsedRecipe.portions = yieldPieces[0].toInt()
                        } catch (e: NumberFormatException) {
                            // Just leave the default
                            parsedRecipe.portions = Constants.defaultRecipePortions
                        }
                    }
                }
                else -> { }
            }
        }
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        // Both times arrive as PT duration strings and are stored converted to seconds.
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name.htmlStripped()
        // Ratings are set to zero because they are not read from the page data.
        parsedRecipe.rating = 0.0F // No rating
        parsedRecipe.numRatings = 0
        // The image must be a JSON array. The last entry is taken as the recipe image; an empty
        // array leaves imageUrl empty.
        val imageArray = webRecipe.image as List<*>
        (imageArray.lastOrNull() as? String)?.let { parsedRecipe.imageUrl = it }
        // importedUrl keeps the page address, while importedFrom keeps only the site root.
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

}
