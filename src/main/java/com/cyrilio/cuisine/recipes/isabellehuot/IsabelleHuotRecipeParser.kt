/*
 * Downloads a recipe page, decodes its ld+json script blocks with Moshi into IsabelleHuotRecipe,
 * and turns the first block whose type is "Recipe" into a ParsedRecipe. parseRecipe runs on a
 * coroutine, fetches the page with downloadHTMLDocument and passes the decoded block to
 * convertToParsedRecipe. That method fills language, one ingredient group, one step group,
 * portions, times, ratings, image and source, and gets categories from getCategoriesFromKeywords.
 * Every outcome ends with one call to the completion handler, with null when nothing usable is
 * found or an exception is thrown.
 */
package com.cyrilio.cuisine.recipes.isabellehuot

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

class IsabelleHuotRecipeParser : RecipeParser() {

    override val headerText get() = "Isabelle Huot"

    /**
     * Built on Dispatchers.Main, so the launched block, and every completionHandler call made from
     * it, runs on the main dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (resultRecipe: ParsedRecipe?) -> Unit,
    ) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)

                // Every ld+json block is tried in turn. The handler runs once, with the first block
                // of type "Recipe", or with null when no such block is found.
                for (element in doc.select("script")) {
                    if (element.attr("type") == "application/ld+json") {
                        val html = element.html()
                        val trimmedHtml = html.trim()
                        if (trimmedHtml.isNotEmpty()) {
                            val adapter =
                                MoshiUtils.moshiBuilder.adapter(IsabelleHuotRecipe::class.java)
                            try {
                                val webRecipe = adapter.fromJson(trimmedHtml)

                                // ignore other types
                                if (webRecipe == null) {
                                    // fromJson returns null for a JSON null literal, so such a
                                    // block is skipped. A decoded block with another type also
                                    // falls through to the next script element.
                                    continue
                                } else if (webRecipe.type == "Recipe") {
                                    val parsedRecipe =
                                        convertToParsedRecipe(context, url, webRecipe)
                                    withContext(Dispatchers.Main) {
                                        completionHandler(parsedRecipe)
                                    }
                                    return@launch
                                }
                            } catch (e: JsonDataException) {
                                // A block whose JSON cannot be mapped to the model is logged and
                                // skipped. Later blocks are still tried.
                                Timber.e(
                                    Exception("JSON decode failed - ${headerText}: ${e.localizedMessage}")
                                )
                            }
                        }
                    }
                }
                // Reached when the page has no ld+json block, or when none of its blocks is of
                // type "Recipe".
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(
                    Exception("Unexpected error reading HTML - ${headerText}: ${e.localizedMessage}")
                )
                completionHandler(null)
            }
        }
    }

    private fun getCategoriesFromKeywords(webRecipe: IsabelleHuotRecipe): List<RecipeCategory> {
        // Splits on single spaces, so each word is matched on its own. For example, "Plat
        // principal" gives "plat" and "principal", and each is lowercased and checked against
        // every category's parsingPossibleNotations.
        val categories = webRecipe.recipeCategory.split(" ")
        // A set, so a category matched by several words is kept only once.
        var localizedCategories = mutableSetOf<RecipeCategory>()

        if (categories.isNotEmpty()) {
            for (category in categories) {
                localizedCategories.addAll(RecipeCategory.allDisplayValues().filter {
                    it.parsingPossibleNotations.contains(
                        category.lowercase()
                    )
                })
            }
        }
        // Guarantees at least one category, so an empty or unmatched recipeCategory yields OTHER.
        if (localizedCategories.isEmpty()) localizedCategories.add(RecipeCategory.OTHER)
        return localizedCategories.toList()
    }

    private fun convertToParsedRecipe(
        context: Context, url: String, webRecipe: IsabelleHuotRecipe,
    ): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()

        val parsedIngredients = arrayListOf<ParsedIngredient>()
        val parsedSteps = arrayListOf<ParsedStep>()

        // Language
        parsedRecipe.language = RecipeLanguage.FRENCH
        // Only URLs with exactly this prefix count as English. Any other URL, including one
        // without "www", stays French.
        if (url.startsWith("https://www.isabellehuot.com/en/recipe/")) {
            parsedRecipe.language = RecipeLanguage.ENGLISH
        }

        // Ingredients
        for (ingredientText in webRecipe.recipeIngredient) {
            // Each ingredient line has HTML removed before parsing, and all lines go into the
            // single group built below.
            parsedIngredients.add(
                RecipeUtils.parseIngredientText(
                    context,
                    ingredientText.htmlStripped()
                )
            )
        }
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = parsedIngredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Steps
        for (step in webRecipe.recipeInstructions) {
            val parsedStep = ParsedStep()
            parsedStep.stepText = step.text.htmlStripped()
            parsedSteps.add(parsedStep)
        }
        val stepGroup = ParsedStepGroup()
        stepGroup.steps = parsedSteps
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        // Misc.
        try {
            // Takes the text before the first space. For example, "4 portions" gives 4, while "4-6
            // portions" fails toInt and falls back to the default portion count.
            val servingsText = webRecipe.recipeYield.split(" ").first()
            parsedRecipe.portions = servingsText.toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.portions = Constants.defaultRecipePortions
        }

        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        // When cookTime converts to 0, cooking time is derived from total minus preparation. For
        // example, a total of 3600 and a preparation of 900 give 2700, and coerceAtLeast stops a
        // missing or shorter total from going negative.
        if (parsedRecipe.cookingTime == 0) {
            parsedRecipe.cookingTime = (webRecipe.totalTime.convertPTTimeStringToSeconds() -
                    parsedRecipe.preparationTime).coerceAtLeast(0)
        }
        parsedRecipe.name = webRecipe.name
        try {
            // The rating arrives as text, for example "4.5" becomes 4.5f. Unparsable text leaves
            // the rating at 0.
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0f
        }
        try {
            parsedRecipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.numRatings = 0
        }

        // Image
        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }

        // Source
        parsedRecipe.importedUrl = url
        // Records the site's host constant, while importedUrl above keeps the full page URL.
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    companion object {
        const val hostUrl = "https://www.isabellehuot.com"
    }
}
