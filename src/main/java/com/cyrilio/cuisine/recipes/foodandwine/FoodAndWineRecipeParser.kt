/*
 * Downloads a Food & Wine recipe page, finds its schema.org ld+json script blocks and decodes each
 * one with Moshi as a list of FoodAndWineRecipe. The first entry whose type contains "Recipe" is
 * converted into a ParsedRecipe and passed to the completion handler. The conversion puts all
 * ingredients and all steps into one group each, and derives portions, categories, split times,
 * rating, image and source fields. If no block yields a recipe, or an exception escapes, the
 * handler receives null instead.
 */
package com.cyrilio.cuisine.recipes.foodandwine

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
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale

class FoodAndWineRecipeParser : RecipeParser() {
    override val headerText = "Food & Wine"
    /**
     * Coroutines launched here start on the main dispatcher, so the handler calls at the end of
     * parseRecipe also run on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    companion object {
        const val hostUrl = "https://www.foodandwine.com"
    }

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                for (elm in doc.select("script")) {
                    // compareTo equal to 0 means an exact, case-sensitive match of the type
                    // attribute, so every other script tag is ignored.
                    if (elm.attr("type").compareTo("application/ld+json") == 0) {
                        // If this is the schema.org info, decode it
                        val jsonData = elm.html().trim()
                        // Blank blocks are skipped without trying to decode them.
                        if (jsonData.isNotEmpty()) {
                            // Convert the JSON to objects
                            val type = Types.newParameterizedType(
                                MutableList::class.java,
                                FoodAndWineRecipe::class.java
                            )
                            // The adapter expects a top-level JSON array, so a block holding a
                            // single object fails with JsonDataException and the loop moves on to
                            // the next script.
                            val moshiAdapter =
                                MoshiUtils.moshiBuilder.adapter<List<FoodAndWineRecipe>>(type)
                            try {
                                val webRecipeList = moshiAdapter.fromJson(jsonData)
                                if (webRecipeList != null) {
                                    for (webRecipe in webRecipeList) {
                                        // The ld+json block is decoded as a list, and the
                                        // completion handler is called once for the first entry
                                        // whose type contains "Recipe".
                                        if (webRecipe.type.contains("Recipe")) {
                                            val parsedRecipe =
                                                convertToParsedRecipe(context, url, webRecipe)
                                            withContext(Dispatchers.Main) {
                                                completionHandler(parsedRecipe)
                                            }
                                            // Returning here skips the null call below, so a found
                                            // recipe is not followed by a second handler call.
                                            return@launch
                                        }
                                    }
                                } else {
                                    Timber.w("Empty JSON data - %s", headerText)
                                }
                            } catch (e: JsonDataException) {
                                // A decode failure is only logged, and the remaining script blocks
                                // are still tried.
                                Timber.e(Exception("JSON decode failed - ${headerText}: ${e.localizedMessage}"))
                            }
                        }
                    }
                }
                // Reached when no script block produced a recipe, including pages with no ld+json
                // at all.
                completionHandler(null)
            } catch (e: Exception) {
                // Catches failures from the download or the conversion, so the caller still gets a
                // null result.
                Timber.e(Exception("Unexpected error reading HTML - ${headerText}: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Each keyword is lowercased with Locale.ROOT and must equal one of a category's notations
     * exactly. The set removes duplicates, so "Dessert" and "dessert" add that category once.
     * OTHER is returned when nothing matches.
     */
    private fun getCategoriesFromKeywords(webRecipe: FoodAndWineRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()
        for (category in webRecipe.recipeCategory) {
            categories.addAll(RecipeCategory.allDisplayValues()
                .filter { recipeCategory ->
                    recipeCategory.parsingPossibleNotations.contains(
                        category.lowercase(
                            Locale.ROOT
                        )
                    )
                })
        }
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }
        return categories.toList()
    }

    private fun convertToParsedRecipe(
        context: Context,
        url: String,
        webRecipe: FoodAndWineRecipe
    ): ParsedRecipe {
        val newRecipe = ParsedRecipe()
        val ingredients = mutableListOf<ParsedIngredient>()
        val steps = mutableListOf<ParsedStep>()
        newRecipe.language = RecipeLanguage.ENGLISH

        // Parse the ingredients
        for (ingredient in webRecipe.recipeIngredient) {
            // HTML is stripped from each line before parsing, and every line goes into the single
            // ingredient group.
            ingredients.add(RecipeUtils.parseIngredientText(context, ingredient.htmlStripped()))
        }
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredients
        newRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Parse the steps
        for (instruction in webRecipe.recipeInstructions) {
            // Only HowToStep entries become steps, so nested HowToSection entries and their steps
            // are dropped.
            if (instruction.type.compareTo("HowToStep") == 0) {
                val step = ParsedStep()
                step.stepText = (instruction.text.htmlStripped())
                steps.add(step)
            }
        }
        val stepGroup = ParsedStepGroup()
        stepGroup.steps = steps
        newRecipe.stepGroups = mutableListOf(stepGroup)

        // Parse the portions
        newRecipe.portions = Constants.defaultRecipePortions
        // Only the first space-separated token is read. "4 servings" gives 4, while "Serves 4"
        // fails on "Serves" and keeps the default.
        val portions = webRecipe.recipeYield.split(" ")
        if (portions.isNotEmpty()) {
            try {
                newRecipe.portions = portions[0].toInt()
            } catch (e: NumberFormatException) {
                newRecipe.portions = Constants.defaultRecipePortions
            }
        }

        // Parse category type
        newRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // Parse the prep time in seconds
        val totalTimeInSecs = webRecipe.totalTime.convertPTTimeStringToSeconds()
        // The total time is split evenly, and any odd second goes to cooking. For example, 3601 s
        // gives 1800 s of preparation and 1801 s of cooking.
        newRecipe.preparationTime = totalTimeInSecs / 2
        newRecipe.cookingTime = totalTimeInSecs - newRecipe.preparationTime

        // Copy over the recipe name
        newRecipe.name = webRecipe.name

        // Copy over the rating and number of ratings
        try {
            // A non-numeric rating value falls back to 0.
            newRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            newRecipe.rating = 0.0f
        }
        try {
            // Counts that toInt cannot read, such as "1,234", fall back to 0.
            newRecipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            newRecipe.numRatings = 0
        }

        // Copy over the image url
        newRecipe.imageUrl = webRecipe.image.url

        // Copy over the source url and host
        newRecipe.importedUrl = url
        // importedFrom is always the fixed site root rather than the host taken from the given
        // url.
        newRecipe.importedFrom = hostUrl
        return newRecipe
    }
}
