/*
 * Imports a recipe from a Food Network page. parseRecipe downloads the HTML on a main-dispatcher
 * coroutine and reads each application/ld+json script block with Moshi as a list of web recipe
 * entries. The first entry typed "Recipe" goes to convertToParsedRecipe, which maps its
 * ingredients, HowToStep instructions, yield, times, rating, image and video into a ParsedRecipe,
 * using getCategoriesFromKeywords for categories. The completion handler gets that recipe, or null
 * when no entry matches or reading fails.
 */
package com.cyrilio.cuisine.recipes.foodnetworkusa

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebImageDefCategoryRecipe
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertP0Y0M0DTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class FoodNetworkUSAReciperParser : RecipeParser() {

    companion object {
        const val hostUrl = "https://www.foodnetwork.com"
    }

    /**
     * parseRecipe launches on this scope, so its completion handler calls at the end of the
     * coroutine also run on the main dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText = "Food Network"

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {

        uiScope.launch {
            try {

                val doc = downloadHTMLDocument(url)
                // All script elements are collected, and the type attribute check below keeps only
                // JSON-LD blocks.
                val jsonElements = doc.select("script")
                for (element in jsonElements) {
                    if (element.attr("type") == "application/ld+json") {
                        val jsonText = element.html().trim()
                        if (jsonText.isNotEmpty()) {

                            // The adapter expects a top-level JSON array of entries. A block
                            // holding a single object throws JsonDataException, which is caught
                            // per block below.
                            val type = Types.newParameterizedType(MutableList::class.java, ParsedWebImageDefCategoryRecipe::class.java)
                            val jsonAdapter = MoshiUtils.moshiBuilder.adapter<MutableList<ParsedWebImageDefCategoryRecipe>>(type)

                            try {
                                val webRecipes = jsonAdapter.fromJson(jsonText)
                                if (webRecipes != null) {
                                    for (webRecipe in webRecipes) {
                                        // Only entries typed "Recipe" are converted. The first one
                                        // is passed to the handler on the main thread.
                                        if (webRecipe.type == "Recipe") {
                                            val parsedRecipe = convertToParsedRecipe(context, url, webRecipe)
                                            withContext(Dispatchers.Main) { completionHandler(parsedRecipe) }
                                            return@launch
                                        }
                                    }
                                }
                            } catch (jsonDataException: JsonDataException) {
                                // A block that is not a list is skipped; later blocks are still read.
                                Timber.e(Exception("JSON decode failed - $headerText: ${jsonDataException.localizedMessage}"))
                            }
                        }
                    }
                }
                // Reached when no block contained a Recipe entry, or when every block failed to
                // decode.
                completionHandler(null)

            } catch (e: Exception) {
                // Any other exception, such as a download failure or an error thrown while
                // converting the entry, ends the parse with null instead of trying later blocks.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }

    }

    /**
     * Matches each comma-separated keyword against the parsingPossibleNotations of every display
     * category and returns the matches as a list.
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedWebImageDefCategoryRecipe): List<RecipeCategory> {

        val categories: MutableSet<RecipeCategory> = mutableSetOf()

        // Keywords are split on commas and trimmed, so in "Easy, Dinner" the second notation
        // is "dinner". The set keeps one copy of a category that several
        // keywords match.
        webRecipe.keywords.split(",").forEach { notation ->
            categories.addAll(RecipeCategory.allDisplayValues().filter { category -> category.parsingPossibleNotations.contains(notation.trim().lowercase()) })
        }

        // An empty keywords string still splits into one empty notation. OTHER is added only when
        // no notation matched any category.
        if (categories.isEmpty()) categories.add(RecipeCategory.OTHER)

        return categories.toList()

    }

    /**
     * Builds a ParsedRecipe in English with all ingredients in one ingredient group and all steps
     * in one step group.
     */
    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedWebImageDefCategoryRecipe): ParsedRecipe {

        val parsedRecipe = ParsedRecipe()
        val ingredients = mutableListOf<ParsedIngredient>()
        val steps = mutableListOf<ParsedStep>()
        parsedRecipe.language = RecipeLanguage.ENGLISH

        for (recipeIngredient in webRecipe.recipeIngredient) {
            // Ingredient text has its HTML stripped before RecipeUtils parses it into a
            // ParsedIngredient.
            ingredients.add(RecipeUtils.parseIngredientText(context, recipeIngredient.htmlStripped()))
        }

        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        for (step in webRecipe.recipeInstructions) {
            // Instruction entries of any other type are dropped together with their text.
            if (step.type == "HowToStep") {
                val parsedStep = ParsedStep()
                parsedStep.stepText = step.text.htmlStripped()
                steps.add(parsedStep)
            }
        }

        val stepGroup = ParsedStepGroup()
        stepGroup.steps = steps
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        parsedRecipe.portions = Constants.defaultRecipePortions
        // Only the first space-separated token of the yield is read. "4 servings" gives 4
        // portions, while "Serves 4" fails toInt and keeps the default. split always returns at
        // least one element, so the first token is always tried.
        val recipeYields = webRecipe.recipeYield.split(" ")
        if (recipeYields.isNotEmpty()) {
            try {
                parsedRecipe.portions = recipeYields[0].toInt()
            } catch (ex: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.cookingTime = webRecipe.cookTime.convertP0Y0M0DTimeStringToSeconds()
        val prepTime = webRecipe.prepTime.convertP0Y0M0DTimeStringToSeconds()
        // When the prep time converts to 0, it is derived as total minus cook time and clamped at
        // 0. A total of 3600 seconds and a cook time of 2400 give 1200, while a total of 0 with a
        // cook time of 2400 gives 0.
        if (prepTime > 0) {
            parsedRecipe.preparationTime = prepTime
        } else {
            parsedRecipe.preparationTime = (webRecipe.totalTime.convertP0Y0M0DTimeStringToSeconds() - parsedRecipe.cookingTime).coerceAtLeast(0)
        }
        parsedRecipe.name = webRecipe.name
        parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount
        parsedRecipe.imageUrl = webRecipe.image.url
        parsedRecipe.importedUrl = url
        // importedFrom records the site root, while importedUrl keeps the exact page address.
        parsedRecipe.importedFrom = hostUrl
        parsedRecipe.videoUrl = webRecipe.video.contentUrl

        return parsedRecipe

    }

}
