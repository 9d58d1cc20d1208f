/*
 * Imports a recipe from a Skinny Taste web page by reading the page's JSON-LD script blocks.
 * parseRecipe downloads the HTML in a main-dispatcher coroutine, decodes each ld+json script into
 * ParsedWebMultiYieldRecipe and stops at the first one whose type is "Recipe".
 * convertToParsedRecipe maps that object onto a ParsedRecipe: it puts the ingredients into one
 * group and the instructions into named and unnamed step groups, and it calls
 * getCategoriesFromKeywords to turn the keyword string into categories. The result goes to the
 * caller's completion handler, or null does when nothing usable is found or an error occurs.
 */
package com.cyrilio.cuisine.recipes.skinnytaste

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebMultiYieldRecipe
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

class SkinnyTasteRecipeParser : RecipeParser() {
    /**
     * Besides naming the parser, this text tags each log message written below.
     */
    override val headerText: String
        get() = "Skinny Taste"

    /**
     * Coroutines launched here run on the main dispatcher, so completionHandler is called on the
     * main thread on every path, including the null ones.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val htmlDocument = downloadHTMLDocument(url)
                // Scripts are checked in document order, so when several blocks decode to a
                // Recipe, only the first is used.
                for (script in htmlDocument.select("script")) {
                    if (script.attr("type") == "application/ld+json") {
                        val linkedDataString = script.html().trim()
                        if (linkedDataString.isNotEmpty()) {
                            val adapter = MoshiUtils.moshiBuilder
                                .adapter(ParsedWebMultiYieldRecipe::class.java)

                            // A JsonDataException (JSON of the wrong shape or types) is logged,
                            // and the loop moves on to the next script. Moshi reports malformed
                            // JSON syntax as JsonEncodingException instead, which this catch does
                            // not handle, so such input ends the scan through the outer catch.
                            try {
                                adapter.fromJson(linkedDataString)?.let {
                                    if (it.type == "Recipe") {
                                        val parsedRecipe = convertToParsedRecipe(context, url, it)
                                        withContext(Dispatchers.Main) {
                                            completionHandler(parsedRecipe)
                                        }
                                        // Leaving the coroutine here keeps the null callback below
                                        // from also being sent.
                                        return@launch
                                    }
                                }
                            } catch (e: JsonDataException) {
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            }
                        }
                    }
                }
                // Reached when no script decoded to type "Recipe", including pages that have no
                // ld+json scripts at all.
                completionHandler(null)
            } catch (e: Exception) {
                // Download failures and exceptions thrown during conversion end up here and yield
                // null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun convertToParsedRecipe(
        context: Context,
        url: String,
        webRecipe: ParsedWebMultiYieldRecipe,
    ): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()

        val ingredients = ArrayList<ParsedIngredient>()
        val groups = ArrayList<ParsedStepGroup>()
        // Declared var because it is replaced by a fresh list each time its contents are handed
        // over to a group.
        var outsideSteps = ArrayList<ParsedStep>()

        // Set the language
        parsedRecipe.language = RecipeLanguage.ENGLISH

        // Ingredients
        webRecipe.recipeIngredient.forEach { ingredient ->
            ingredients.add(RecipeUtils.parseIngredientText(context, ingredient.htmlStripped()))
        }

        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Instructions
        webRecipe.recipeInstructions.forEach { element ->
            when (element.type) {
                "HowToStep" -> {
                    val stepElement = ParsedStep()
                    stepElement.stepText = element.text.htmlStripped()
                    outsideSteps.add(stepElement)
                }
                "HowToSection" -> {
                    // Append any outside steps
                    if (outsideSteps.isNotEmpty()) {
                        val newUnnamedGroup = ParsedStepGroup()
                        newUnnamedGroup.steps = outsideSteps
                        groups.add(newUnnamedGroup)
                        // A new list is assigned instead of calling clear(), because the old list
                        // is now that group's steps and clearing it would empty the group.
                        outsideSteps = ArrayList()
                    }

                    // Inner steps
                    val steps = ArrayList<ParsedStep>()

                    // Create a group
                    val stepGroup = ParsedStepGroup()
                    stepGroup.name = element.name

                    element.itemListElement.forEach {
                        // Only HowToStep items inside a section are kept, so any other item type
                        // nested in a section is dropped.
                        when (it.type) {
                            "HowToStep" -> {
                                val stepElement = ParsedStep()
                                stepElement.stepText = it.text.htmlStripped()
                                steps.add(stepElement)
                            }
                        }
                    }

                    stepGroup.steps = steps
                    groups.add(stepGroup)
                }
            }
        }

        // Append any outside steps
        if (outsideSteps.isNotEmpty()) {
            val newUnnamedGroup = ParsedStepGroup()
            newUnnamedGroup.steps = outsideSteps
            groups.add(newUnnamedGroup)
        }

        parsedRecipe.stepGroups = groups

        // Portions
        parsedRecipe.portions = Constants.defaultRecipePortions

        try {
            // A plain number like "6" gives 6 portions; text such as "6 servings" throws
            // NumberFormatException and falls back to 4. An empty yield list also gives 4.
            parsedRecipe.portions = (webRecipe.recipeYield.firstOrNull()?.toInt() ?: Constants.defaultRecipePortions)
        } catch (e: NumberFormatException) {
            parsedRecipe.portions = Constants.defaultRecipePortions
        }

        // Categories
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // Save preparation time
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()

        // Save cooking time
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()

        // Save the recipe name
        parsedRecipe.name = webRecipe.name

        // Save the rating
        try {
            // A non-numeric rating value gives 0 instead of failing the whole import, and the
            // review count below is handled the same way.
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0f
        }

        try {
            parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount.toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.numRatings = 0
        }

        // Save the image
        parsedRecipe.imageUrl = webRecipe.image.firstOrNull() ?: parsedRecipe.imageUrl

        // Save the url
        parsedRecipe.importedUrl = url

        // Save the host
        parsedRecipe.importedFrom = hostUrl

        // Save the URL (if any) for the video
        parsedRecipe.videoUrl = webRecipe.video.contentUrl

        return parsedRecipe
    }

    /**
     * The keyword string is split on exactly ", ", so "Chicken,Dinner" stays a single keyword.
     * Each keyword is lowercased before being checked against every category's
     * parsingPossibleNotations; "Chicken, Dinner" leads to lookups for "chicken" and "dinner".
     * Because the results go into a set, a category matched by several keywords appears once, and
     * OTHER is returned alone when nothing matches.
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedWebMultiYieldRecipe): List<RecipeCategory> {
        val possibleCategories = mutableSetOf<RecipeCategory>()

        val keywordArray = webRecipe.keywords.split(", ")
        if (keywordArray.isNotEmpty()) {
            for (keyword in keywordArray) {
                val matching = RecipeCategory.allDisplayValues().filter {
                    it.parsingPossibleNotations.contains(keyword.lowercase())
                }
                possibleCategories.addAll(matching)
            }
        }

        if (possibleCategories.isEmpty()) {
            possibleCategories.add(RecipeCategory.OTHER)
        }
        return possibleCategories.toList()
    }

    companion object {
        /**
         * Stored as importedFrom on each parsed recipe, whatever page URL was imported.
         */
        const val hostUrl = "https://www.skinnytaste.com"
    }
}
