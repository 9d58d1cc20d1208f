/*
 * Imports a recipe from a web page by downloading its HTML and reading the schema.org JSON-LD
 * blocks. parseRecipe decodes each application/ld+json script with Moshi and passes the first
 * block typed "Recipe" to convertToParsedRecipe. The converter fills a ParsedRecipe with one
 * ingredient group, one step group, portions, categories, times, rating and image. Malformed
 * numbers fall back to defaults. getCategoriesFromKeywords maps the comma-separated keywords to
 * categories. The caller gets the result only through the completion handler, and gets null when
 * no Recipe block is found or an exception reaches the outer catch.
 */
package com.cyrilio.cuisine.recipes.fooddotcom

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebImageStepsRatingStringsRecipe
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

class FoodDotComRecipeParser : RecipeParser() {

    companion object {
        /**
         * Used both to resolve root-relative image paths and as the importedFrom value.
         */
        const val hostUrl = "https://www.food.com"
    }

    /**
     * Work is launched on the main dispatcher, so every call of completionHandler happens on the
     * main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    override val headerText = "Food.com"

    /**
     * Reports through completionHandler, with null when the page can't be read or holds no
     * decodable Recipe block.
     */
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                val scripts = doc.select("script")
                for (script in scripts) {
                    // A page can carry several JSON-LD blocks, so blocks of other types are
                    // skipped and the scan goes on.
                    if (script.attr("type") == "application/ld+json") {
                        val json = script.html().trim()
                        if (json.isNotEmpty()) {
                            val adapter =
                                MoshiUtils.moshiBuilder.adapter(
                                    ParsedWebImageStepsRatingStringsRecipe::class.java
                                )
                            // A block that fails to decode is only logged, and the loop moves to
                            // the next script.
                            try {
                                val webRecipe = adapter.fromJson(json)
                                if (webRecipe != null) {
                                    if (webRecipe.type == "Recipe") {
                                        val parsedRecipe = convertToParsedRecipe(context, url, webRecipe)
                                        withContext(Dispatchers.Main) {
                                            completionHandler(parsedRecipe)
                                        }
                                        // Stops after the first Recipe block, so the handler is
                                        // called once.
                                        return@launch
                                    }
                                }
                            } catch (e: JsonDataException) {
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            }
                        }
                    }
                }
                // Reached when no script yields a decodable Recipe block.
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun getCategoriesFromKeywords(webRecipe: ParsedWebImageStepsRatingStringsRecipe): List<RecipeCategory> {
        // A set, so several keywords that map to the same category add it only once.
        val categories = mutableSetOf<RecipeCategory>()

        // Each keyword is trimmed and lowercased before it is matched against
        // parsingPossibleNotations. For example, "Dessert, Easy" gives "dessert" and "easy".
        val keywords = webRecipe.keywords.split(",")
        if (keywords.isNotEmpty()) {
            for (keyword in keywords) {
                val foundCategories =
                    RecipeCategory.allDisplayValues().filter { it.parsingPossibleNotations.contains(keyword.trim().lowercase()) }
                categories.addAll(foundCategories)
            }
        }

        // Ensures the recipe always has at least one category.
        if (categories.isEmpty()) categories.add(RecipeCategory.OTHER)
        return categories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedWebImageStepsRatingStringsRecipe): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()
        val parsedIngredients = ArrayList<ParsedIngredient>()
        val parsedSteps = ArrayList<ParsedStep>()

        // The language is fixed to English rather than detected from the page.
        parsedRecipe.language = RecipeLanguage.ENGLISH

        // Ingredients
        for (ingredientString in webRecipe.recipeIngredient) {
            val parsedIngredient = RecipeUtils.parseIngredientText(context, ingredientString.htmlStripped())
            parsedIngredients.add(parsedIngredient)
        }
        // All ingredients go into a single group, so any sectioning on the page is not kept.
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = parsedIngredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Steps
        for (recipeInstruction in webRecipe.recipeInstructions) {
            // Only entries typed HowToStep (in any letter case) with non-empty text become steps.
            // Other instruction types are dropped.
            if (recipeInstruction.text.isNotEmpty() && recipeInstruction.type.equals("HowToStep", ignoreCase = true)) {
                val parsedStep = ParsedStep()
                parsedStep.stepText = recipeInstruction.text.htmlStripped()
                parsedSteps.add(parsedStep)
            }
        }
        val stepGroup = ParsedStepGroup()
        stepGroup.steps = parsedSteps
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        // Portions
        parsedRecipe.portions = Constants.defaultRecipePortions
        // Only the leading number is used. "4 servings" gives 4. "4-6" or an empty yield fails
        // toInt, so the default portions stay.
        val yieldArray = webRecipe.recipeYield.split(" ", ",")
        if (yieldArray.isNotEmpty()) {
            try {
                parsedRecipe.portions = yieldArray[0].toInt()
            } catch (e: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }

        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // Times
        parsedRecipe.preparationTime = 0
        parsedRecipe.cookingTime = 0
        // Empty time strings leave 0 instead of being passed to the PT-duration converter.
        if (webRecipe.prepTime.isNotEmpty()) parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        if (webRecipe.cookTime.isNotEmpty()) parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()

        // Name
        parsedRecipe.name = webRecipe.name.htmlStripped()

        // Rating
        try {
            // A comma is turned into a dot, so "4,5" parses as 4.5. Text that is not a number
            // gives a rating of 0.
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.replace(",", ".").toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0f
        }
        try {
            // A missing or non-numeric review count gives 0 ratings.
            parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount.toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.numRatings = 0
        }

        // Images
        var imageUrl = webRecipe.image
        // A protocol-relative URL starting with "//" gets an https: prefix. A root-relative path
        // starting with "/" gets hostUrl in front. Absolute URLs are kept as they are.
        if (imageUrl.startsWith("//")) {
            imageUrl = "https:$imageUrl"
        } else if (imageUrl.startsWith("/")) {
            imageUrl = "${hostUrl}$imageUrl"
        }
        parsedRecipe.imageUrl = imageUrl

        // importedUrl keeps the exact page URL, while importedFrom records only the site.
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

}
