/*
 * Turns a maple recipe web page into a ParsedRecipe. parseRecipe downloads the HTML in a coroutine
 * on the main dispatcher and scans its script tags. It decodes each ld+json block with Moshi into
 * ParsedErableQuebecWebRecipe and passes any block typed "Recipe" to convertToParsedRecipe. The
 * conversion takes ingredients, step sections, yield, keywords, times, rating and name from the
 * JSON, and only the image URL from the HTML document. completionHandler receives null when the
 * download fails, when an unexpected exception occurs, or when no Recipe block is found.
 */
package com.cyrilio.cuisine.recipes.erableduquebec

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
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import timber.log.Timber

class ErableDuQuebecRecipeParser : RecipeParser() {

    override val headerText: String = "Érable Du Québec"

    /**
     * Every coroutine launched here starts on the main dispatcher, so each completionHandler call
     * below runs on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {

            /*
             * Attempt to download HTML document
             * ---------------------------------------------------------------------------------------------------------------
             */
            val doc: Document
            val scriptTags: Elements

            // A failure in the download or the tag selection ends the coroutine with null, so the
            // search below can rely on doc and scriptTags being assigned.
            try {
                doc = downloadHTMLDocument(url)

                // Read json content
                scriptTags = doc.select("script")
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
                return@launch
            }

            /*
             * Search for json content in HTML document
             * ---------------------------------------------------------------------------------------------------------------
             */
            try {

                // recipeFound outlives the loop so that null is reported only after every tag has
                // been tried without a Recipe match.
                var jsonData: String?
                var recipeFound = false

                // Script tags of any other type, and blank ld+json blocks, are skipped. For
                // example, a page with an Organization block followed by a Recipe block decodes
                // both, but only the second passes the type check.
                scriptTags.forEach { element ->
                    if (element.attr("type") == "application/ld+json") {

                        // Get json string
                        jsonData = element.html().trim()

                        // Check json string isn't empty
                        if (jsonData?.isNotEmpty() == true) {

                            // Init moshi json adapter
                            val jsonAdapter = MoshiUtils.moshiBuilder.adapter(ParsedErableQuebecWebRecipe::class.java)

                            try {
                                // Parse json into ParsedErableQuebecWebRecipe object
                                val webRecipe =
                                    jsonAdapter.fromJson(jsonData!!) ?: return@forEach

                                // Make sure it is actually a recipe json instead of some unrelated metadata
                                if (webRecipe.type == "Recipe") {

                                    // Convert ParsedErableQuebecWebRecipe to a ParsedRecipe and return it in completionHandler
                                    val parsedRecipe = convertToParsedRecipe(
                                        context,
                                        doc,
                                        url,
                                        webRecipe
                                    )
                                    recipeFound = true
                                    withContext(Dispatchers.Main) {
                                        completionHandler(parsedRecipe)
                                    }
                                }
                            } catch (e: JsonDataException) {
                                // A JsonDataException only logs and moves on to the next tag.
                                // Other exceptions thrown while decoding or converting reach the
                                // outer catch, which reports null.
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            }
                        }
                    }
                }
                // This is reached only when every tag was scanned without a block typed Recipe.
                if (!recipeFound) {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    // Parse categories from keywords string from json
    private fun getCategoriesFromKeywords(webRecipe: ParsedErableQuebecWebRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()
        // Keywords are split on comma plus space, lowercased and matched against each category's
        // parsing notations. For example, "Dessert, Maple" is checked as "dessert" and "maple".
        // The set keeps a category once even when several keywords map to it.
        webRecipe.keywords.split(", ").takeIf { it.isNotEmpty() }?.forEach { keyword ->
            categories.addAll(RecipeCategory.allDisplayValues().filter {
                it.parsingPossibleNotations.contains(
                    keyword.lowercase(Locale.ROOT)
                )
            })
        }
        // OTHER is added when no keyword matched, so the list returned is never empty.
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }
        return categories.toList()
    }

    // Find image big picture url in html doc
    private fun getImageUrl(doc: Document): String {
        // Takes the first element whose class contains the overview image marker, then its first
        // img with a src. An empty string is returned when either is missing.
        doc.select("div[class*=c-recipe-overview_image]").first()?.let { div ->
            div.select("img[src]").first()?.let { img ->
                return img.attr("src")
            }
        }
        return ""
    }

    // Convert the parsed json recipe object to a ParsedRecipe
    private fun convertToParsedRecipe(
        context: Context,
        doc: Document,
        url: String,
        webRecipe: ParsedErableQuebecWebRecipe
    ): ParsedRecipe {
        val recipe = ParsedRecipe()
        val ingredients = mutableListOf<ParsedIngredient>()
        val stepGroups = mutableListOf<ParsedStepGroup>()

        // Recipe language
        recipe.language = RecipeLanguage.ENGLISH
        // The language follows the URL prefix: any URL not starting with the French host stays
        // English.
        if (url.startsWith(frenchHostUrl)) {
            recipe.language = RecipeLanguage.FRENCH
        }

        // Ingredients
        webRecipe.recipeIngredient.forEach { str ->
            ingredients.add(RecipeUtils.parseIngredientText(context, str.htmlStripped()))
        }
        // The JSON gives a flat ingredient list, so every ingredient goes into a single unnamed
        // group.
        recipe.ingredientGroups = mutableListOf(ParsedIngredientGroup().apply {
            this.ingredients = ingredients
        })

        // Steps
        webRecipe.recipeInstructions.forEach { recipeInstructionSection ->
            if (recipeInstructionSection.type == "HowToSection") {
                // Only HowToSection entries become step groups, each holding its HowToStep items.
                // Instruction entries of any other type at the top level are dropped.
                val steps = mutableListOf<ParsedStep>()
                recipeInstructionSection.itemListElement.forEach { recipeInstruction ->
                    if (recipeInstruction.type == "HowToStep") {
                        steps.add(ParsedStep().apply {
                            stepText = recipeInstruction.text.htmlStripped()
                        })
                    }
                }
                stepGroups.add(ParsedStepGroup().apply {
                    name = recipeInstructionSection.name
                    this.steps = steps
                })
            }
        }

        recipe.stepGroups = stepGroups

        // Portions
        recipe.portions = Constants.defaultRecipePortions
        // The yield is split on spaces and hyphens and its first piece is parsed. "4 portions" and
        // "4-6 servings" both give 4, while "Makes 12" fails on "Makes" and falls back to the
        // default.
        webRecipe.recipeYield.split(" ", "-").takeIf { it.isNotEmpty() }?.let { substrings ->
            try {
                recipe.portions = substrings[0].toInt()
            } catch (e: NumberFormatException) {
                recipe.portions = Constants.defaultRecipePortions
            }
        }

        // Categories
        recipe.categories = getCategoriesFromKeywords(webRecipe)

        // Preparation time
        recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()

        // Cooking time
        recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        // When cookTime is zero, it is derived as total time minus prep time. For example, PT1H
        // total minus PT15M prep gives 3600 - 900 = 2700 seconds. The result is clamped at 0 when
        // prep exceeds total.
        if (recipe.cookingTime == 0) {
            recipe.cookingTime =
                (webRecipe.totalTime.convertPTTimeStringToSeconds() - recipe.preparationTime).coerceAtLeast(0)
        }

        // Name
        recipe.name = webRecipe.name.htmlStripped()

        // Rating
        recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        recipe.numRatings = webRecipe.aggregateRating.reviewCount

        // Image URL
        recipe.imageUrl = getImageUrl(doc)

        // Imported
        recipe.importedUrl = url
        // The source host follows the same prefix test as the language, so French URLs record the
        // French host.
        recipe.importedFrom = hostUrl
        if (url.startsWith(frenchHostUrl)) {
            recipe.importedFrom = frenchHostUrl
        }

        return recipe
    }

    companion object {
        /**
         * Both hosts are matched with startsWith against the full URL, so the scheme must match as
         * well.
         */
        const val frenchHostUrl = "https://erableduquebec.ca"
        const val hostUrl = "https://maplefromcanada.ca"
    }
}
