/*
 * Imports a recipe from a Recipe Magik page by downloading its HTML and decoding each JSON-LD
 * script block into RecipeMagikRecipeData. The first graph entry typed "Recipe" is converted into
 * a ParsedRecipe. parseRecipe runs the flow on a main-dispatcher coroutine and passes its result
 * to the completion handler. That result is the converted recipe, or null when no block yields a
 * recipe or reading the page fails. convertToParsedRecipe maps ingredients, step sections,
 * portions, diet flags, durations, rating, image and links, and hands category matching to
 * getCategoriesFromKeywords.
 */
package com.cyrilio.cuisine.recipes.recipemagik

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
import com.squareup.moshi.JsonEncodingException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class RecipeMagikRecipeParser : RecipeParser() {
    override val headerText = "Recipe Magik"
    /**
     * Everything launched here, including the download, decoding and each completion handler call,
     * runs on the main dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        // Downloading HTML only
        uiScope.launch {
            try {
                // Any failure outside the inner JSON catches, including a failed download, lands
                // in the outer catch and delivers null.
                val doc = downloadHTMLDocument(url)
                // Looking through JSON blobs, decode into other data type
                for (script in doc.select("script")) {
                    // Only script tags typed as JSON-LD are examined; all other scripts are
                    // skipped.
                    if (script.attr("type").contentEquals("application/ld+json")) {
                        val innerHTML = script.html().trim()
                        // Blank blocks are skipped without trying to decode them.
                        if (innerHTML.isNotEmpty()) {
                            // Decoding JSON into internal data type
                            val webRecipeDataAdapter = MoshiUtils.moshiBuilder.adapter(RecipeMagikRecipeData::class.java)
                            // A decode error in one block is logged, and the loop moves on to the
                            // next script instead of giving up on the page.
                            try {
                                val webRecipeData = webRecipeDataAdapter.fromJson(innerHTML)
                                if (webRecipeData != null) {
                                    // Entries whose type is not "Recipe" are passed over; only the
                                    // first matching entry is converted, because of the return
                                    // below.
                                    webRecipeData.recipes.forEach { webRecipe ->
                                        if (webRecipe.type.contentEquals("Recipe")) {
                                            val parsedRecipe = convertToParsedRecipe(
                                                context,
                                                url,
                                                webRecipe
                                            )
                                            withContext(Dispatchers.Main) {
                                                completionHandler(parsedRecipe)
                                            }
                                            // Ends the coroutine so the null fallback after the
                                            // loop is not delivered as well.
                                            return@launch
                                        }
                                    }
                                }
                            } catch (e: JsonDataException) {
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            } catch (e: JsonEncodingException) {
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            }
                        }
                    }
                }
                // Reached only when no script produced a "Recipe" entry.
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Builds the ParsedRecipe field by field from the decoded entry; malformed portion and rating
     * numbers fall back to defaults instead of throwing.
     */
    private fun convertToParsedRecipe(
        context: Context,
        url: String,
        webRecipe: RecipeMagikRecipe
    ): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        val parsedStepGroups = mutableListOf<ParsedStepGroup>()
        val parsedSteps = mutableListOf<ParsedStep>()
        // Language is always set to English, whatever the page content.
        parsedRecipe.language = RecipeLanguage.ENGLISH
        // Ingredients
        webRecipe.recipeIngredient.forEach { ingredientsText ->
            parsedIngredients.add(
                RecipeUtils.parseIngredientText(
                    context,
                    ingredientsText.htmlStripped()
                )
            )
        }
        // All ingredients go into one unnamed group, because recipeIngredient is a flat list of
        // strings.
        parsedRecipe.ingredientGroups = mutableListOf(ParsedIngredientGroup().apply { ingredients = parsedIngredients })
        // Instructions
        webRecipe.recipeInstructions.forEach { instruction ->
            if (instruction.type.contentEquals("HowToStep")) {
                // Plain step
                val step = ParsedStep()
                // Instruction types other than HowToStep and HowToSection are ignored.
                step.stepText = instruction.text.htmlStripped()
                parsedSteps.add(step)
            } else if (instruction.type.contentEquals("HowToSection")) {
                // Step group with title
                if (parsedSteps.isNotEmpty()) {
                    // Add preceding steps into step group
                    parsedStepGroups.add(ParsedStepGroup().apply { steps = parsedSteps.toMutableList() })
                    // The copy taken above is needed because this list is cleared here and reused
                    // for later loose steps.
                    parsedSteps.clear()
                }
                val groupSteps = mutableListOf<ParsedStep>()
                val stepGroup = ParsedStepGroup()
                // The section name becomes the group title; a section with no HowToStep items
                // still yields an empty, titled group.
                stepGroup.name = instruction.name

                // Only HowToStep items inside a section are kept; other item types are dropped.
                instruction.itemListElement.forEach { sectionItem ->
                    if (sectionItem.type.contentEquals("HowToStep")) {
                        val sectionStep = ParsedStep()
                        sectionStep.stepText = sectionItem.text.htmlStripped()
                        groupSteps.add(sectionStep)
                    }
                }

                stepGroup.steps = groupSteps
                parsedStepGroups.add(stepGroup)
            }
        }
        // Flushes loose steps after the last section. For the input [step A, section S with B and
        // C, step D] the result is an unnamed group {A}, then group S {B, C}, then an unnamed
        // group {D}.
        if (parsedSteps.isNotEmpty()) {
            // The list is handed over uncopied, which is fine because nothing touches it
            // afterwards.
            parsedStepGroups.add(ParsedStepGroup().apply { steps = parsedSteps })
        }
        parsedRecipe.stepGroups = parsedStepGroups
        // Portions
        parsedRecipe.portions = Constants.defaultRecipePortions
        try {
            // Only the first yield entry is read. "4 servings" fails toInt and keeps 4. An empty
            // list keeps 4.
            parsedRecipe.portions = webRecipe.recipeYield.firstOrNull()?.toInt() ?: Constants.defaultRecipePortions
        } catch (e: NumberFormatException) {
            parsedRecipe.portions = Constants.defaultRecipePortions
        }
        // Preferences + Categories
        val keywords = webRecipe.keywords.split(", ").map { it.lowercase() }
        if (keywords.contains("gluten-free")) {
            parsedRecipe.isGlutenFree = true
        }
        if (keywords.contains("dairy-free")) {
            // A dairy-free keyword sets both the milk-free and the lactose-free flags.
            parsedRecipe.isMilkFree = true
            parsedRecipe.isLactoseFree = true
        }
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        // Durations
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        // Title
        parsedRecipe.name = webRecipe.name
        // Rating
        try {
            // A non-numeric rating value, such as an empty string, falls back to 0, and the rating
            // count below does the same.
            parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (e: NumberFormatException) {
            parsedRecipe.rating = 0F
        }
        try {
            parsedRecipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (e: NumberFormatException) {
            parsedRecipe.numRatings = 0
        }
        // Image
        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }
        // Taking user to original URL
        parsedRecipe.importedUrl = url
        // Original recipe extraction
        parsedRecipe.importedFrom = hostUrl
        parsedRecipe.videoUrl = webRecipe.video.contentUrl
        return parsedRecipe
    }

    /**
     * Collects categories from both the keywords and recipeCategory into a set, so a category
     * matched by both sources appears once.
     */
    private fun getCategoriesFromKeywords(webRecipe: RecipeMagikRecipe): List<RecipeCategory> {
        val keywordsCategories = mutableSetOf<RecipeCategory>()
        // Uses the same comma-and-space split as convertToParsedRecipe; each keyword is lowercased
        // and then looked up in every category's parsingPossibleNotations.
        val keywords = webRecipe.keywords.split(", ")
        if (keywords.isNotEmpty()) {
            keywords.forEach { keyword ->
                keywordsCategories.addAll(RecipeCategory.allDisplayValues()
                    .filter {
                        it.parsingPossibleNotations.contains(
                            keyword.lowercase()
                        )
                    })
            }
        }
        // recipeCategory entries are matched the same way, by lowercased exact membership in the
        // notations.
        webRecipe.recipeCategory.forEach { category ->
            keywordsCategories.addAll(RecipeCategory.allDisplayValues()
                .filter {
                    it.parsingPossibleNotations.contains(
                        category.lowercase()
                    )
                })
        }
        // Guarantees at least one category, using OTHER when nothing matched.
        if (keywordsCategories.isEmpty()) {
            keywordsCategories.add(RecipeCategory.OTHER)
        }
        return keywordsCategories.toList()
    }

    companion object {
        /**
         * Stored as importedFrom on every recipe this parser produces.
         */
        const val hostUrl = "https://www.recipemagik.com"
    }
}
