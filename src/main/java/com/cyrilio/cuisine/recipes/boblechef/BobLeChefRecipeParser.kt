/*
 * Imports a recipe from a Bob Le Chef page by downloading its HTML and decoding each
 * application/ld+json script block with Moshi into a BobLeChefRecipe. The first block whose type
 * is "Recipe" goes through convertToParsedRecipe. That step builds one ingredient group and one
 * step group, takes the language from the URL and the categories from the keywords, and the result
 * goes to the completion handler. If no block qualifies or an exception escapes, the handler
 * receives null instead, and each path calls it once.
 */
package com.cyrilio.cuisine.recipes.boblechef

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

class BobLeChefRecipeParser : RecipeParser() {

    companion object {
        const val hostUrl = "https://www.boblechef.com"
    }

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText: String = "Bob Le Chef"

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)

                // Blocks are tried in document order; a block that fails to decode or is not of
                // type "Recipe" does not stop the scan.
                for (e in document.select("script")) {
                    if ((e.attr("type")).compareTo("application/ld+json") == 0) {
                        val json = e.html().trim()
                        if (json.isNotEmpty()) {
                            val adapter = MoshiUtils.moshiBuilder.adapter(BobLeChefRecipe::class.java)
                            try {
                                adapter.fromJson(json)?.let { recipe ->
                                    if (recipe.type == "Recipe") {
                                        val parsedRecipe = convertToParsedRecipe(context, url, recipe)
                                        withContext(Dispatchers.Main) {
                                            completionHandler(parsedRecipe)
                                        }
                                        // Leaving the coroutine here keeps the handler from also
                                        // receiving the null further down.
                                        return@launch
                                    }
                                }
                            } catch (e: JsonDataException) {
                                // Only JsonDataException is handled per block; Moshi reports
                                // malformed JSON syntax as an IOException, which reaches the outer
                                // catch and ends the whole parse with null.
                                Timber.e(
                                    Exception(
                                        "JSON decode failed - " +
                                                "$headerText: ${e.localizedMessage}"
                                    )
                                )
                            }
                        }
                    }
                }
                // Reached when no ld+json block produced a Recipe.
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(
                    Exception(
                        "Unexpected error reading HTML - " +
                                "$headerText: ${e.localizedMessage}"
                    )
                )
                completionHandler(null)
            }

        }
    }

    @Suppress("UnnecessaryVariable")
    private fun convertToParsedRecipe(
        context: Context,
        url: String,
        webRecipe: BobLeChefRecipe
    ): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()

        val ingredients = arrayListOf<ParsedIngredient>()
        val steps = arrayListOf<ParsedStep>()

        parsedRecipe.language = RecipeLanguage.FRENCH
        if (url.startsWith("https://www.boblechef.com/en/")) {
            parsedRecipe.language = RecipeLanguage.ENGLISH
        }

        // Each ingredient line has its HTML removed before parsing, and all lines go into a single
        // group in source order.
        for (i in webRecipe.recipeIngredient) {
            val ingredient = RecipeUtils.parseIngredientText(context, i.htmlStripped())
            ingredients.add(ingredient)
        }

        val ingredientsGroup = ParsedIngredientGroup()
        ingredientsGroup.ingredients = ingredients
        parsedRecipe.ingredientGroups = mutableListOf(ingredientsGroup)

        // Only each instruction's text is kept, again HTML-stripped, forming a single step group.
        for (i in webRecipe.recipeInstructions) {
            val step = ParsedStep()
            step.stepText = i.text.htmlStripped()
            steps.add(step)
        }

        val stepGroup = ParsedStepGroup()
        stepGroup.steps = steps
        parsedRecipe.stepGroups = mutableListOf(stepGroup)

        parsedRecipe.portions = webRecipe.recipeYield
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()

        parsedRecipe.name = webRecipe.name
        parsedRecipe.videoUrl = webRecipe.video.contentUrl

        // ratingValue and reviewCount are strings: "4.5" gives 4.5f, but an empty or non-numeric
        // value throws NumberFormatException and falls back to zero; a reviewCount of "12.0" also
        // fails toInt and yields 0.
        try {
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0.0f
        }
        try {
            parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount.toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.numRatings = 0
        }

        // An empty image list leaves imageUrl empty.
        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    /**
     * Splits keywords on exactly ", ", lowercases each one and adds every category whose
     * parsingPossibleNotations contains it; "Dessert, Facile" is checked as "dessert" and
     * "facile". The set drops categories matched by more than one keyword, and its insertion order
     * carries into the returned list.
     */
    private fun getCategoriesFromKeywords(webRecipe: BobLeChefRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()

        webRecipe.keywords.split(", ").let { keywords ->
            if (keywords.isNotEmpty()) {
                for (keyword in keywords) {
                    val categoryFound = RecipeCategory.allDisplayValues().filter {
                        it.parsingPossibleNotations.contains(keyword.lowercase())
                    }
                    categories.addAll(categoryFound)
                }
            }
        }

        // Guarantees at least one category: OTHER when no keyword matched.
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }

        return categories.toList()
    }

}
