/*
 * Downloads a recipe web page and turns its JSON-LD data into a ParsedRecipe, which is passed to
 * the completion handler. The id of a video player element, if the page has one, is stored first.
 * Each script block is then decoded with NoovoRecipe, or with NoovoRecipe2 when the first model
 * rejects the data, and the converter for that model builds the result. Both converters produce
 * the same shape: French language, one ingredient group, one step group, categories, times,
 * ratings and links. They read the stored video id, so parseRecipe must set it before any
 * conversion runs. Every failure ends in a null result.
 */
package com.cyrilio.cuisine.recipes.noovo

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

class NoovoRecipeParser : RecipeParser() {
    /**
     * Coroutines started here run on the main dispatcher, so completionHandler runs on the main
     * thread on every path, including the null ones.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Shared by parseRecipe and both converters: it is written before any script block is decoded
     * and is only overwritten when the page has a player element.
     */
    private var videoId = ""
    override fun parseRecipe (context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                val elements = doc.select("script")
                val videoElement = doc.select("brightcove-video-player").firstOrNull()
                if (videoElement != null) {
                    videoId = videoElement.attr("data-video-id")
                }
                for (element in elements) {
                    // Every non-empty ld+json block is decoded until one holds a Recipe, which is
                    // reported to completionHandler.
                    if (element.attr("type") == "application/ld+json") {
                        val jsonString = element.html().trim()
                        if (jsonString.isNotEmpty()) {
                            val moshi = MoshiUtils.moshiBuilder
                            try {
                                // A JsonDataException from this model, meaning the JSON does not
                                // fit its fields or types, sends the same text to the alternate
                                // model.
                                val jsonAdapter = moshi.adapter(NoovoRecipe::class.java)
                                val recipe = jsonAdapter.fromJson(jsonString)
                                // A block that decodes but whose type lacks "Recipe" is skipped
                                // without trying the alternate model, and the loop moves on to the
                                // next script.
                                if (recipe != null && recipe.type.contains("Recipe")) {
                                    val result = convertToParsedRecipe(context, url, recipe)
                                    withContext(Dispatchers.Main) { completionHandler(result) }
                                    return@launch
                                }
                            } catch (e: JsonDataException) {
                                // Fall back to the alternate JSON layout
                                try {
                                    val jsonAdapter2 = moshi.adapter(NoovoRecipe2::class.java)
                                    val recipe2 = jsonAdapter2.fromJson(jsonString)
                                    if (recipe2 != null && recipe2.type.contains("Recipe")) {
                                        val result = convertToParsedRecipe2(context, url, recipe2)
                                        withContext(Dispatchers.Main) { completionHandler(result) }
                                        return@launch
                                    }
                                } catch (e2: JsonDataException) {
                                    // Only a failure of both models is logged; the loop then goes
                                    // on to the next block. Other decode errors, such as Moshi's
                                    // exception for malformed JSON, are not caught here and reach
                                    // the outer catch, which ends the whole scan with null.
                                    Timber.e(Exception("JSON decode failed - $headerText: ${e2.localizedMessage}"))
                                }
                            }
                        }
                    }
                }
                // Reached when no block produced a recipe, including pages with no ld+json script
                // at all.
                completionHandler(null)
            } catch (e: Exception) {
                // Download and parsing failures end here, so the handler gets null once and the
                // failure does not escape the coroutine.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    companion object {
        /**
         * Stored as importedFrom on every recipe either converter builds.
         */
        const val hostUrl = "https://www.noovomoi.ca"
    }

    /**
     * Prefix of both logged error messages.
     */
    override val headerText: String = "Noovo"

    /**
     * Both model overloads only forward recipeCategory, so the two JSON layouts share one matching
     * rule.
     */
    private fun getCategoriesFromKeywords(webRecipe: NoovoRecipe): List<RecipeCategory> {
        return getCategoriesFromKeywords(webRecipe.recipeCategory)
    }

    private fun getCategoriesFromKeywords(webRecipe: NoovoRecipe2): List<RecipeCategory> {
        return getCategoriesFromKeywords(webRecipe.recipeCategory)
    }

    /**
     * Each keyword is lowercased and compared with every category's parsingPossibleNotations. The
     * set drops duplicates and keeps first-match order: if one category lists "dessert", the
     * keywords "Dessert" and "DESSERT" give one entry. When no keyword matches, including an empty
     * list, the result is just OTHER.
     */
    private fun getCategoriesFromKeywords(recipeCategory: List<String>) : List<RecipeCategory> {
        val categorySet = mutableSetOf<RecipeCategory>()
        for (category in recipeCategory) {
            categorySet += RecipeCategory.allDisplayValues().filter { it.parsingPossibleNotations.contains(category.lowercase()) }
        }
        if (categorySet.isEmpty()) {
            categorySet.add(RecipeCategory.OTHER)
        }
        val categoryList = categorySet.toList()
        return categoryList
    }

    private fun convertToParsedRecipe(context: Context, importedUrl: String, webRecipe: NoovoRecipe): ParsedRecipe {
        val recipe = ParsedRecipe()
        val ingredients = mutableListOf<ParsedIngredient>()
        val steps = mutableListOf<ParsedStep>()
        // The language is fixed rather than read from the page, and all ingredient lines go into a
        // single group after their HTML is stripped.
        recipe.language = RecipeLanguage.FRENCH
        for (recipeIngredient in webRecipe.recipeIngredient) {
            val convertedIngredient = RecipeUtils.parseIngredientText(context, recipeIngredient.htmlStripped())
            ingredients.add(convertedIngredient)
        }
        val parsedIngredientGroup = ParsedIngredientGroup()
        parsedIngredientGroup.ingredients = ingredients
        val groupList = mutableListOf(parsedIngredientGroup)
        recipe.ingredientGroups = groupList
        // Only entries typed HowToStep become steps. Any other entry, such as a HowToSection, is
        // dropped along with everything inside it.
        for (recipeInstruction in webRecipe.recipeInstructions) {
            if (recipeInstruction.type == "HowToStep") {
                val step = ParsedStep()
                step.stepText = recipeInstruction.text.htmlStripped()
                steps.add(step)
            }
        }
        val parsedStepGroup = ParsedStepGroup()
        parsedStepGroup.steps = steps
        val stepGroupList = mutableListOf(parsedStepGroup)
        recipe.stepGroups = stepGroupList
        try {
            // A plain number such as "4" gives 4 portions. Text such as "4 portions" throws and
            // falls back to the default.
            recipe.portions = webRecipe.recipeYield.toInt()
        } catch (e: NumberFormatException) {
            recipe.portions = Constants.defaultRecipePortions
        }
        recipe.categories = getCategoriesFromKeywords(webRecipe)
        recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        recipe.name = webRecipe.name
        try {
            // "4.5" gives 4.5; an unparsable rating or count becomes 0 instead of failing the
            // import.
            recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            recipe.rating = 0.0F
        }
        try {
            recipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            recipe.numRatings = 0
        }
        if (videoId.isNotEmpty()) {
            // The stored id is added to the player page address as the videoId query parameter.
            recipe.videoUrl = "https://players.brightcove.net/28329379001/uvJxMKZ1X_default/index.html?videoId=$videoId"
        }

        recipe.imageUrl = webRecipe.image
        recipe.importedUrl = importedUrl
        // importedUrl keeps the exact page that was parsed, while importedFrom is always the site
        // root constant.
        recipe.importedFrom = hostUrl

        return recipe
    }

    /**
     * Maps the same fields as convertToParsedRecipe for the alternate layout. Here recipeYield is
     * a list rather than a single value.
     */
    private fun convertToParsedRecipe2(context: Context, importedUrl: String, webRecipe: NoovoRecipe2): ParsedRecipe {
        val recipe = ParsedRecipe()
        val ingredients = mutableListOf<ParsedIngredient>()
        val steps = mutableListOf<ParsedStep>()
        recipe.language = RecipeLanguage.FRENCH
        for (recipeIngredient in webRecipe.recipeIngredient) {
            val convertedIngredient = RecipeUtils.parseIngredientText(context, recipeIngredient.htmlStripped())
            ingredients.add(convertedIngredient)
        }
        val parsedIngredientGroup = ParsedIngredientGroup()
        parsedIngredientGroup.ingredients = ingredients
        val groupList = mutableListOf(parsedIngredientGroup)
        recipe.ingredientGroups = groupList
        for (recipeInstruction in webRecipe.recipeInstructions) {
            if (recipeInstruction.type == "HowToStep") {
                val step = ParsedStep()
                step.stepText = recipeInstruction.text.htmlStripped()
                steps.add(step)
            }
        }
        val parsedStepGroup = ParsedStepGroup()
        parsedStepGroup.steps = steps
        val stepGroupList = mutableListOf(parsedStepGroup)
        recipe.stepGroups = stepGroupList
        try {
            // Only the first yield entry is read. An empty list falls back to 4.
            recipe.portions = webRecipe.recipeYield.firstOrNull()?.toInt() ?: Constants.defaultRecipePortions
        } catch (e: NumberFormatException) {
            // Reached when the first entry is not a plain integer, as with ["6 to 8"].
            recipe.portions = Constants.defaultRecipePortions
        }
        recipe.categories = getCategoriesFromKeywords(webRecipe)
        recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        recipe.name = webRecipe.name
        try {
            recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            recipe.rating = 0.0F
        }
        try {
            recipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            recipe.numRatings = 0
        }
        if (videoId.isNotEmpty()) {
            recipe.videoUrl = "https://players.brightcove.net/28329379001/uvJxMKZ1X_default/index.html?videoId=$videoId"
        }

        recipe.imageUrl = webRecipe.image
        recipe.importedUrl = importedUrl
        recipe.importedFrom = hostUrl

        return recipe
    }
}
