/*
 * Imports a recipe from a web page by downloading its HTML, finding a JSON-LD script block that
 * contains a Recipe entry and mapping that entry onto a ParsedRecipe. parseRecipe decodes each
 * candidate block with a Moshi list adapter and passes the first match to convertToParsedRecipe,
 * which fills in ingredients, steps, times and ratings and takes categories from
 * getCategoriesFromKeywords. The caller receives the result, or null, only through the completion
 * handler. When portions, rating or rating count fail to parse as numbers, they fall back to
 * defaults and the import continues.
 */
package com.cyrilio.cuisine.recipes.allrecipes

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
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class AllRecipesRecipeParser : RecipeParser() {
    /**
     * Coroutines launched from this scope start on the main dispatcher, so every completion
     * handler call runs there, including the plain null calls outside withContext.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText: String = "All Recipes"

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        // The first Recipe entry of any script block is reported, and null only when no block
        // holds one, so the handler is called once per url.
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)

                val scripts = doc.select("script")

                // Recipes are embedded as JSON-LD script blocks
                for (script in scripts) {
                    // The match on the type attribute is exact and case-sensitive, so a block
                    // whose type differs in case or carries extra parameters is ignored.
                    if (!(script.attr("type") == "application/ld+json")) {
                        continue
                    }
                    val jsonText = script.html().trim()
                    if (jsonText.isEmpty())
                        continue

                    // The adapter expects a JSON array, so a block holding a single object fails
                    // with JsonDataException, is logged and scanning moves on to the next
                    // block.
                    val type =
                        Types.newParameterizedType(
                            List::class.java,
                            AllRecipesRecipe::class.java
                        )
                    val adapter: JsonAdapter<List<AllRecipesRecipe>> =
                        MoshiUtils.moshiBuilder.adapter(type)

                    try {
                        val allRecipesRecipe = adapter.fromJson(jsonText)
                        // A null decode is skipped and later script blocks are still tried.
                        if (allRecipesRecipe == null) {
                            continue
                        }
                        for (recipe in allRecipesRecipe) {
                            // Entries whose type does not contain Recipe are skipped, so the first
                            // qualifying entry in document order wins, even when later entries or
                            // blocks hold more recipes.
                            if (!recipe.type.contains("Recipe")) continue
                            val parsedRecipe = convertToParsedRecipe(context, url, recipe)
                            withContext(Dispatchers.Main) {
                                completionHandler(parsedRecipe)
                            }
                            // Leaving the whole coroutine here skips the remaining blocks and the
                            // null call after the loop, which keeps the handler from being called
                            // a second time.
                            return@launch
                        }
                    } catch (e: JsonDataException) {
                        Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                    }
                }
                completionHandler(null)

            } catch (e: Exception) {
                // Failures other than a JSON decode error end the import with a single null
                // callback after logging; this includes a failed download and an exception from
                // convertToParsedRecipe.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Each recipeCategory string is lowercased and checked against every category's
     * parsingPossibleNotations. The set collapses duplicates, so "Dinner" and "dinner" add a
     * matching category only once. OTHER is used only when nothing matches at all.
     */
    private fun getCategoriesFromKeywords(webRecipe: AllRecipesRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()

        webRecipe.recipeCategory.forEach { notation ->
            val foundCategories =
                RecipeCategory.allDisplayValues()
                    .filter { it.parsingPossibleNotations.contains(notation.lowercase()) }
            categories.addAll(foundCategories)
        }

        if (categories.isEmpty()) categories.add(RecipeCategory.OTHER)

        return categories.toList()
    }

    /**
     * All ingredients go into one unnamed ingredient group and all steps into one step group, so
     * any grouping in the source is flattened.
     */
    private suspend fun convertToParsedRecipe(
        context: Context,
        importedUrl: String,
        webRecipe: AllRecipesRecipe
    ): ParsedRecipe {

        val parsedRecipe = ParsedRecipe()
        val newIngredients = mutableListOf<ParsedIngredient>()
        val newSteps = mutableListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.ENGLISH

        for (i in webRecipe.recipeIngredient) {
            val ingredient = RecipeUtils.parseIngredientText(
                context,
                i.htmlStripped()
            )
            newIngredients.add(ingredient)
        }
        val newIngredientGroup = ParsedIngredientGroup()
        newIngredientGroup.ingredients = newIngredients
        parsedRecipe.ingredientGroups = mutableListOf(newIngredientGroup)

        for (i in webRecipe.recipeInstructions) {
            // Instructions of any other type are dropped rather than expanded, so their text does
            // not appear in the steps.
            if (i.type != "HowToStep")
                continue

            val step = ParsedStep()
            step.stepText = i.text.htmlStripped()
            newSteps.add(step)
        }
        val newStepGroup = ParsedStepGroup()
        newStepGroup.steps = newSteps
        parsedRecipe.stepGroups = mutableListOf(newStepGroup)

        parsedRecipe.portions = try {
            // A non-numeric yield such as "6 servings" falls back to 4, while "6" gives 6. An
            // empty yield list also falls back to 4.
            webRecipe.recipeYield.firstOrNull()?.toInt() ?: Constants.defaultRecipePortions
        } catch (e: NumberFormatException) {
            Constants.defaultRecipePortions
        }

        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name
        // A ratingValue that is not a number gives 0f instead of failing the whole import.
        parsedRecipe.rating = try {
            webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            0f
        }
        parsedRecipe.numRatings = try {
            // toInt rejects formatted counts, so "1,234" or "12.0" gives 0, while "1234" gives
            // 1234.
            webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            0
        }
        parsedRecipe.imageUrl = webRecipe.image.url

        parsedRecipe.importedUrl = importedUrl
        // importedFrom is always this fixed host, not a value derived from the url that was
        // imported.
        parsedRecipe.importedFrom = hostUrl

        parsedRecipe.videoUrl = webRecipe.video.embedUrl

        return parsedRecipe
    }

    companion object {
        const val hostUrl = "https://www.allrecipes.com"
    }
}
