/*
 * Imports a recipe from an America's Test Kitchen web page and converts it into the app's
 * ParsedRecipe model. parseRecipe downloads the page in a coroutine and scans its JSON-LD script
 * blocks. It decodes each block into AmericasTestKitchenRecipe and passes the first one typed
 * "Recipe" to convertToParsedRecipe. That method fills in ingredients, steps, portions,
 * categories, times, rating and image. The result, or null on failure, goes back through the
 * completion handler.
 */
package com.cyrilio.cuisine.recipes.americastestkitchen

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

class AmericasTestKitchenRecipeParser : RecipeParser() {

    companion object {
        const val hostUrl = "https://www.americastestkitchen.com"
    }

    override val headerText: String = "America's Test Kitchen"

    /**
     * Runs on the main dispatcher, so parseRecipe returns at once and the completion handler is
     * later invoked on the main thread.
     */
    private val uiScope = CoroutineScope(
        Dispatchers.Main
    )

    /**
     * Delivers its result only through completionHandler. It passes null when no block typed
     * "Recipe" decodes, or when any exception escapes the download, the scan or the conversion.
     */
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)
                var foundRecipe: ParsedRecipe? = null
                document.run {
                    select("script").forEach {
                        // Only exact, case-sensitive "application/ld+json" script tags are
                        // decoded. Other scripts are ignored.
                        if (it.attr("type").compareTo("application/ld+json") == 0) {
                            val jsonStr = it.html().trim()
                            if (jsonStr.isNotEmpty()) {
                                val adapter = MoshiUtils.moshiBuilder.adapter(AmericasTestKitchenRecipe::class.java)
                                try {
                                    adapter.fromJson(jsonStr)?.let { itemListElement ->
                                        if (foundRecipe == null && itemListElement.type.compareTo("Recipe") == 0) {
                                            foundRecipe = convertToParsedRecipe(context, url, itemListElement)
                                        }
                                    }
                                } catch (e: JsonDataException) {
                                    // A malformed block is logged and skipped, so the remaining
                                    // script blocks are still tried.
                                    Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                                }
                            }
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    completionHandler(foundRecipe)
                }
            } catch (ex: Exception) {
                // Covers download and conversion errors, which end the whole parse with a null
                // result instead of a partial recipe.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Example: "Dinner, Chicken" splits into "Dinner" and " Chicken". Each piece is trimmed,
     * lowercased and checked against every category's possible notations. The set drops categories
     * matched by more than one keyword, and an unmatched list yields OTHER.
     */
    private fun getCategoriesFromKeywords(webRecipe: AmericasTestKitchenRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()
        val keywords = webRecipe.recipeCategory.split(",")
        keywords.forEach { keyword ->
            RecipeCategory.allDisplayValues().filter {
                it.parsingPossibleNotations.contains(keyword.trim().lowercase())
            }.forEach { category ->
                categories.add(category)
            }
        }
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }
        return categories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: AmericasTestKitchenRecipe): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()

        val ingredients = mutableListOf<ParsedIngredient>()
        val steps = mutableListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.ENGLISH

        // Each ingredient line is stripped of HTML before parsing. All of them end up in a single
        // ingredient group.
        webRecipe.recipeIngredient.forEach {
            ingredients.add(RecipeUtils.parseIngredientText(context, it.htmlStripped()))
        }

        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        webRecipe.recipeInstructions.forEach {
            // Only HowToStep entries become steps, and any other instruction type is dropped. All
            // kept steps go into one step group.
            if (it.type.compareTo("HowToStep") == 0) {
                ParsedStep().also { parsedStep ->
                    parsedStep.stepText = it.text.htmlStripped()
                    steps.add(parsedStep)
                }
            }
        }

        val stepGroup = ParsedStepGroup()
        stepGroup.steps = steps
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        // Falls back to 4 portions when the yield text doesn't start with a number
        parsedRecipe.portions = Constants.defaultRecipePortions
        // Example: "6 servings" gives "6", so portions is 6. "Makes 12" fails toInt and keeps the
        // default.
        val portionsText = webRecipe.recipeYield.split(" ")
        if (portionsText.isNotEmpty()) {
            try {
                parsedRecipe.portions = portionsText[0].toInt()
            } catch (e: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }

        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name
        try {
            // A non-numeric rating value becomes 0 rather than failing the import.
            parsedRecipe.rating = webRecipe.aggregateRating.RatingValue.toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0.0f
        }
        parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount
        parsedRecipe.imageUrl = webRecipe.image
        if (parsedRecipe.imageUrl.startsWith("//")) {
            parsedRecipe.imageUrl = "https:" + parsedRecipe.imageUrl
        } else if (parsedRecipe.imageUrl.startsWith("/")) {
            parsedRecipe.imageUrl = "https://www.americastestkitchen.com" + parsedRecipe.imageUrl
        }
        // importedUrl keeps the exact page address, while importedFrom records only the site root.
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = "https://www.americastestkitchen.com"
        return parsedRecipe
    }

}
