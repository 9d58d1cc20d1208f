/*
 * Imports a recipe from a Knorr web page by downloading its HTML, scanning the script tags for a
 * JSON-LD block and decoding the first block whose type mentions Recipe into a KnorrRecipe.
 * convertToParsedRecipe then maps that object into a ParsedRecipe: all ingredients go into one
 * group, each HowToSection becomes a step group, and language, portions, categories, times, rating
 * and image are filled in. The result, or null on failure, is passed to the completion handler
 * from a coroutine on the main dispatcher.
 */
package com.cyrilio.cuisine.recipes.knorr

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedIngredient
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

class KnorrRecipeParser : RecipeParser() {

    companion object {
        const val hostUrl = "https://www.knorr.com"
    }

    /**
     * Every parse is launched in this main-dispatcher scope, and nothing in the class cancels it.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText: String = "Knorr"


    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                val scriptTags = doc.select("script")
                // The recipe data is embedded as JSON-LD inside a script tag
                scriptTags.forEach {
                    // compareTo returning 0 means an exact, case-sensitive match of the type
                    // attribute.
                    if (it.attr("type").compareTo("application/ld+json") == 0) {
                        val scriptElementSrc = it.html().trim()
                        if (scriptElementSrc.isNotEmpty()) {
                            val jsonAdapter =
                                MoshiUtils.moshiBuilder.adapter(KnorrRecipe::class.java)
                            try {
                                val webRecipe = jsonAdapter.fromJson(scriptElementSrc)
                                // A block that decodes but whose type lacks Recipe, such as site
                                // metadata, is skipped, and the scan moves on to the next script
                                // tag.
                                if (webRecipe != null && webRecipe.type.contains("Recipe")) {
                                    val parsedRecipe = convertToParsedRecipe(
                                        context,
                                        url,
                                        webRecipe
                                    )
                                    withContext(Dispatchers.Main) {
                                        completionHandler(parsedRecipe)
                                    }
                                    // forEach is inline, so this leaves the coroutine and skips
                                    // the null callback after the loop.
                                    return@launch
                                }
                            } catch (e: JsonDataException) {
                                // Only JsonDataException is caught here, so the scan continues
                                // past that block; any other exception goes to the outer catch and
                                // ends the whole parse with null.
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            }
                        }
                    }
                }
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }


    /**
     * Splits keywords on commas, then trims and lowercases each one and matches it against every
     * category's notations. For example, " Soupe ,Hiver" yields "soupe" and "hiver". The set
     * removes duplicate matches, and OTHER is used when nothing matches.
     */
    private fun getCategoriesFromKeywords(webRecipe: KnorrRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()

        for (keyword in webRecipe.keywords.split(",")) {
            categories.addAll(
                RecipeCategory.allDisplayValues().filter {
                    it.parsingPossibleNotations.contains(
                        keyword.trim().lowercase()
                    )
                }
            )
        }
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }
        return categories.toList()
    }

    private fun convertToParsedRecipe(
        context: Context,
        url: String,
        webRecipe: KnorrRecipe
    ): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()
        val ingredients = ArrayList<ParsedIngredient>()
        val stepGroups = ArrayList<ParsedStepGroup>()

        // French is the default; only URLs under the /ca/en/ path are marked English.
        parsedRecipe.language = RecipeLanguage.FRENCH

        if (url.startsWith("https://www.knorr.com/ca/en/")) {
            parsedRecipe.language = RecipeLanguage.ENGLISH
        }
        webRecipe.recipeIngredient.forEach {
            val ingredientText = it.htmlStripped()
            val ing = RecipeUtils.parseIngredientText(context, ingredientText)
            ingredients.add(ing)
        }

        // Ingredients are never split into sections here, so they all land in one unnamed group.
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        for (recipeInstruction in webRecipe.recipeInstructions) {
            // Only HowToSection entries become groups. A bare HowToStep at the top level is
            // ignored, and inside a section only HowToStep items are kept.
            if (recipeInstruction.type.compareTo("HowToSection") == 0) {
                val steps = ArrayList<ParsedStep>()
                val group = ParsedStepGroup()
                // These placeholder section names become an empty group name.
                group.name = if (recipeInstruction.name == "ungrouped" || recipeInstruction.name == "non classés") {
                    ""
                } else {
                    recipeInstruction.name
                }

                recipeInstruction.itemListElement.forEach {
                    if (it.type.compareTo("HowToStep") == 0) {
                        val step = ParsedStep()
                        step.stepText = it.text.htmlStripped()
                        steps.add(step)
                    }
                }
                group.steps = steps
                stepGroups.add(group)
            }
        }
        parsedRecipe.stepGroups = stepGroups

        parsedRecipe.portions = Constants.defaultRecipePortions
        // A yield of zero or less keeps the default portion count.
        if (webRecipe.recipeYield > 0) {
            parsedRecipe.portions = webRecipe.recipeYield
        }
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name
        // Rating fields are strings. For example, "4.5" becomes 4.5F, while an empty or
        // non-numeric value falls back to 0.
        try {
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0F
        }
        try {
            parsedRecipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.numRatings = 0
        }
        // Only the first image is used; an empty list leaves imageUrl at its default.
        webRecipe.image.firstOrNull()?.let {
            parsedRecipe.imageUrl = it
        }
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }
}
