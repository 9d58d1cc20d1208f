/*
 * Imports a recipe from a recipe web page by scanning the page's JSON-LD script blocks for one
 * whose "@type" is or includes "Recipe". The first such block is decoded into a HelloFreshRecipe
 * and mapped into a ParsedRecipe with a single ingredient group, a single step group and
 * categories matched from its keywords, category and cuisine. Work runs in a coroutine on the main
 * dispatcher, and the caller is notified once through completionHandler with the recipe or with
 * null on failure.
 */
package com.cyrilio.cuisine.recipes.hellofresh

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeParser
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

class HelloFreshRecipeParser: RecipeParser() {
    /**
     * Coroutines launched here start on the main thread, so completionHandler is invoked there in
     * every outcome.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    override val headerText = "Hello Fresh"
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)
                for (scriptElement in document.select("script")) {

                    if (scriptElement.attr("type").compareTo("application/ld+json") == 0) {

                        val rawJson = scriptElement
                            .html()
                            .trim()

                        if (rawJson.isNotEmpty()) {
                            val adapter = MoshiUtils.moshiBuilder.adapter(HelloFreshRecipe::class.java)
                            try {
                                // The block is first read as a generic map so non-recipe JSON-LD
                                // can be skipped before strict decoding; "@type" may be a string
                                // or an array, e.g. ["Recipe", "NewsArticle"] passes while
                                // "WebPage" continues the loop.
                                val blockType = MoshiUtils.moshiBuilder.adapter(Map::class.java).fromJson(rawJson)?.get("@type")
                                if (blockType != "Recipe" && (blockType as? List<*>)?.contains("Recipe") != true) {
                                    continue
                                }
                                val rawWebRecipe = adapter.fromJson(rawJson)
                                rawWebRecipe?.let {
                                    val parsedRecipe = convertToParsedRecipe(context, url, it)
                                    withContext(Dispatchers.Main) {
                                        completionHandler(parsedRecipe)
                                    }
                                    // Leaving the coroutine here keeps the handler from also
                                    // receiving the null below; later recipe blocks are ignored.
                                    return@launch
                                }
                            } catch (e: JsonDataException) {
                                // A decode failure is logged per block and the loop moves on, so
                                // one malformed block does not stop the search; other exceptions
                                // reach the outer catch.
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            }
                        }
                    }
                }
                // No block typed "Recipe" decoded: report the failure once.
                completionHandler(null)
            }
            catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Collects into a set, so a category matched by several sources appears once; category and
     * cuisine are comma-space lists, e.g. "Dinner, Quick" yields "dinner" and "quick" as lowercase
     * lookups.
     */
    private fun getCategoriesFromKeywords(webRecipe: HelloFreshRecipe): List<RecipeCategory> {
        var recipeCategories = mutableSetOf<RecipeCategory>()

        for (keyword in webRecipe.keywords) {
            recipeCategories.addAll(RecipeCategory.allDisplayValues().filter{it.parsingPossibleNotations.contains(keyword.lowercase()) })
        }

        for (keyword in webRecipe.recipeCategory.split(", ")) {
            recipeCategories.addAll(RecipeCategory.allDisplayValues().filter{it.parsingPossibleNotations.contains(keyword.lowercase()) })
        }

        for (keyword in webRecipe.recipeCuisine.split(", ")) {
            recipeCategories.addAll(RecipeCategory.allDisplayValues().filter{it.parsingPossibleNotations.contains(keyword.lowercase()) })
        }

        // Guarantees at least one category: OTHER is added only when nothing matched.
        if (recipeCategories.isEmpty()) {
            recipeCategories.add(RecipeCategory.OTHER)
        }

        return recipeCategories.toList()
    }

    /**
     * Maps the decoded web recipe field by field; language is fixed to French and rating fields
     * are reset to zero rather than taken from the page.
     */
    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: HelloFreshRecipe): ParsedRecipe {
        var parsedRecipe = ParsedRecipe()
        var parsedIngredients = mutableListOf<ParsedIngredient>()
        var parsedInstructions = mutableListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.FRENCH

        // Each ingredient line has HTML removed before RecipeUtils parses it, and all results go
        // into one unnamed group.
        for (ingredientText in webRecipe.recipeIngredient) {
            val ingredientText = ingredientText.htmlStripped()
            parsedIngredients.add(RecipeUtils.parseIngredientText(context, ingredientText))
        }

        var ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = parsedIngredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        for (instructions in webRecipe.recipeInstructions) {
            // Only entries typed exactly "HowToStep" become steps; any other instruction type is
            // dropped with its text.
            if (instructions.type.compareTo("HowToStep") == 0) {
                val parsedStep = ParsedStep()
                parsedStep.stepText = instructions.text.htmlStripped()

                parsedInstructions.add(parsedStep)
            }
        }

        var stepGroup = ParsedStepGroup()
        stepGroup.steps = parsedInstructions
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        parsedRecipe.portions = webRecipe.recipeYield
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        parsedRecipe.name = webRecipe.name

        parsedRecipe.rating = 0.0f
        parsedRecipe.numRatings = 0

        parsedRecipe.imageUrl = webRecipe.image
        parsedRecipe.importedUrl = url
        // The source is always recorded as hostUrl, whichever host the url came from.
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    companion object {
        const val hostUrl = "https://www.hellofresh.ca"
        const val hostUrl2 = "https://hellofresh.com"
    }
}
