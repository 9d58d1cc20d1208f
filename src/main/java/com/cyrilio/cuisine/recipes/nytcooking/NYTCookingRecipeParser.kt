package com.cyrilio.cuisine.recipes.nytcooking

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
import java.util.Locale
import kotlin.math.max

/**
 * Reads the schema.org Recipe JSON-LD embedded in NYT Cooking pages. It handles two instruction
 * layouts: HowToSection groups, and a flat list of HowToStep items.
 */
class NYTCookingRecipeParser : RecipeParser() {

    /**
     * Static Config
     */
    companion object {
        /**
         * Stored as importedFrom for every recipe from this parser, whichever layout was decoded.
         */
        const val hostUrl: String = "https://cooking.nytimes.com"
    }

    /**
     * Coroutine Scope
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Header text
     */
    override val headerText: String = "New York Times Cooking"

    /**
     * Parse recipe for given https://cooking.nytimes.com/ URL
     *
     * @param context Android Activity
     * @param url NYT Cooking URL to parse
     */
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> (Unit)) {
        // Every ld+json script is tried in turn until one holds a Recipe, so the completion handler
        // runs once for a single URL, with null when no script matches.
        uiScope.launch {
            try {
                // Download HTML
                val doc = downloadHTMLDocument(url)
                // Select elements (scripts)
                for (element in doc.select("script")) {
                    // Only JsonDataException is caught per script, so a type mismatch in one
                    // script is logged and the loop moves on to the next script. Any other
                    // failure leaves the loop through the outer catch.
                    try {
                        // Check if type is LD-JSON
                        if (element.attr("type").compareTo("application/ld+json") == 0) {
                            // Get Content
                            val recipeRepresentation = element.html()
                            // Trim String
                            val sanitizedRecipeRepresentation = recipeRepresentation.trim()
                            // Blank scripts are skipped without calling the handler.
                            if (sanitizedRecipeRepresentation.isNotEmpty()) {
                                // Decode JSON Content
                                val fromJsonRecipe = MoshiUtils.moshiBuilder
                                    .adapter(NYTCookingRecipe::class.java)
                                    .fromJson(sanitizedRecipeRepresentation)
                                // A script that decodes to null, or to another type than Recipe,
                                // is skipped and does not stop the loop.
                                if (fromJsonRecipe == null) {
                                    continue
                                } else if (!fromJsonRecipe.type.contains("Recipe")) {
                                    continue
                                } else {
                                    // No sectioned steps decoded: retry with the flat instruction layout
                                    if (fromJsonRecipe.recipeInstructions.map { it.itemListElement.size }.sum() == 0) {
                                        // Alternative Method for Decoding
                                        val fromAlternativeJsonRecipe = MoshiUtils.moshiBuilder
                                                .adapter(NYTCookingRecipe2::class.java)
                                                .fromJson(sanitizedRecipeRepresentation)
                                        if (fromAlternativeJsonRecipe == null) {
                                            // No data representation available
                                            continue
                                        } else {
                                            // Parsed with second layer. Convert downloaded recipe to recipe
                                            val parsedRecipe = convertToParsedRecipe2(
                                                    context,
                                                    url,
                                                    fromAlternativeJsonRecipe
                                            )
                                            // Report recipe to UI thread
                                            withContext(Dispatchers.Main) {
                                                completionHandler(parsedRecipe)
                                            }
                                            return@launch
                                        }
                                    } else {
                                        // Regular Parsing assumed correct. Convert downloaded recipe to recipe
                                        val parsedRecipe = convertToParsedRecipe(
                                            context,
                                            url,
                                            fromJsonRecipe
                                        )
                                        // Report recipe to UI thread
                                        withContext(Dispatchers.Main) {
                                            completionHandler(parsedRecipe)
                                        }
                                        return@launch
                                    }
                                }
                            }
                        }
                    } catch (e: JsonDataException) {
                        // The message carries the header text so log entries identify which parser
                        // failed.
                        Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                    }
                }
                completionHandler(null)
            } catch (e: Exception) {
                // Reached for download or selection failures, for malformed JSON (Moshi raises an
                // IOException subtype rather than JsonDataException), and for conversion errors.
                // In all these cases the remaining scripts are not examined.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Get categories from keywords string element
     *
     * @param webRecipe web recipe
     */
    private fun getCategoriesFromKeywords(webRecipe: NYTCookingRecipe): List<RecipeCategory> {
        // Both overloads only unwrap the keywords string so that the category logic lives in one
        // place.
        return getCategoriesFromKeywords(webRecipe.keywords)
    }

    /**
     * Get categories from keywords string element
     *
     * @param webRecipe web recipe
     */
    private fun getCategoriesFromKeywords(webRecipe: NYTCookingRecipe2): List<RecipeCategory> {
        return getCategoriesFromKeywords(webRecipe.keywords)
    }

    /**
     * Get categories from keywords string element
     *
     * @param keywords the recipe keywords
     */
    private fun getCategoriesFromKeywords(keywords: String): List<RecipeCategory> {
        // A set, so a category matched by several keywords appears only once.
        val detectedCategories: MutableSet<RecipeCategory> = mutableSetOf()
        // The separator is exactly comma plus space, so "soup,dinner" stays a single keyword and
        // matches nothing.
        val keywordsSeparated = keywords.split(", ")

        if (keywordsSeparated.isNotEmpty()) {
            for (keyword in keywordsSeparated) {
                // Keywords are lowercased with Locale.ROOT so the result does not depend on the
                // device locale. Only lowercase notations can ever match.
                val possibleCategoriesForKeyword = RecipeCategory.allDisplayValues()
                    .filter { category ->
                        category.parsingPossibleNotations.contains(
                            keyword.lowercase(
                                Locale.ROOT))
                    }
                detectedCategories.addAll(possibleCategoriesForKeyword)
            }
        }

        // Guarantees a non-empty category list. OTHER is used only when no keyword matched.
        if (detectedCategories.isEmpty()) {
            detectedCategories.add(RecipeCategory.OTHER)
        }

        return detectedCategories.toList()
    }

    /**
     * Convert given NYTCookingRecipe to ParsedRecipe
     *
     * @param webRecipe Recipe as represented online
     */
    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: NYTCookingRecipe): ParsedRecipe {
        // Create empty parsed recipe
        val parsedRecipe = ParsedRecipe()
        // Create list to store parsed ingredients
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        // Create step groups
        val parsedStepGroups = mutableListOf<ParsedStepGroup>()
        // Set parsed language
        parsedRecipe.language = RecipeLanguage.ENGLISH
        // Iterate through ingredients
        for (webIngredient in webRecipe.recipeIngredient) {
            // The marker becomes a space after HTML stripping so that the words on either side of
            // it stay separate.
            val htmlStrippedText = webIngredient.htmlStripped().replace("**MARK**", " ")
            val ingredient = RecipeUtils.parseIngredientText(
                context,
                htmlStrippedText.trim().replace(Regex("""[\p{Punct}&&[^/.]]"""), "")
            )
            parsedIngredients.add(ingredient)
        }
        // Create parsed Ingredient group
        val parsedIngredientGroup = ParsedIngredientGroup()
        // Ingredient group was freshly created, ingredients must be added as it parsed
        parsedIngredientGroup.ingredients = parsedIngredients
        // Add ingredient group to recipe
        parsedRecipe.ingredientGroups = mutableListOf(parsedIngredientGroup)

        // Iterate through sections inside web instruction text
        for (webRecipeInstructionSection in webRecipe.recipeInstructions) {
            // Check if is a section or instruction
            if (webRecipeInstructionSection.type.compareTo("HowToSection") == 0) {
                // Section detected
                val parsedStepsForSection = mutableListOf<ParsedStep>()
                // Get available steps
                for (webStep in webRecipeInstructionSection.itemListElement) {
                    // Items other than HowToStep inside a section are dropped.
                    if (webStep.type.compareTo("HowToStep") == 0) {
                        // Check if is HowToStep - ignore others
                        val step = ParsedStep()
                        // Newlines inside a step become spaces so each step is stored as one line
                        // of text.
                        step.stepText = webStep.text.htmlStripped().replace("\n", " ")
                        parsedStepsForSection.add(step)
                    }
                }
                // Create new ParsedStepGroup for section
                val parsedStepGroup = ParsedStepGroup()
                // Section names become group names, and sections that are not HowToSection are
                // skipped entirely.
                parsedStepGroup.name = webRecipeInstructionSection.name
                parsedStepGroup.steps = parsedStepsForSection
                // Add stepGroup to list
                parsedStepGroups.add(parsedStepGroup)
            }
        }

        parsedRecipe.stepGroups = parsedStepGroups

        // Decode Number of portions from Strings (ex.: "about 60" or "8 loaves")
        parsedRecipe.portions = Constants.defaultRecipePortions

        // Split object
        val portionsContent = webRecipe.recipeYield.split(" ")
        if (portionsContent.isNotEmpty()) {
            try {
                // Only a leading plain integer counts. "8 loaves" gives 8, while "about 60" fails
                // on "about" and keeps the default of 4.
                parsedRecipe.portions = portionsContent[0].toInt()
            } catch (e: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions
            }
        }

        // Get Categories
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // Set Preparation Time
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()

        // Set Cooking Time
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        // With no cookTime, cooking time is derived from totalTime minus prepTime, clamped at
        // zero. A total of 3600 s with a prep of 1200 s gives 2400 s, and a total shorter than
        // prep gives 0.
        if (parsedRecipe.cookingTime == 0) {
            parsedRecipe.cookingTime = max(
                0,
                webRecipe.totalTime.convertPTTimeStringToSeconds() - parsedRecipe.preparationTime
            )
        }

        // Set Recipe name
        parsedRecipe.name = webRecipe.name
        // Rating
        parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        // Number of ratings
        parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount
        // Video URL
        parsedRecipe.videoUrl = webRecipe.video.contentUrl
        // Image URL
        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }
        // Imported URL
        parsedRecipe.importedUrl = url
        // Imported from
        parsedRecipe.importedFrom = hostUrl

        // Return parsed recipe
        return parsedRecipe
    }
    /**
     * Convert given NYTCookingRecipe2 to ParsedRecipe
     *
     * @param webRecipe Recipe as represented online
     */
    private fun convertToParsedRecipe2(context: Context, url: String, webRecipe: NYTCookingRecipe2): ParsedRecipe {
        // Create empty parsed recipe
        val parsedRecipe = ParsedRecipe()
        // Create list to store parsed ingredients
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        // Create step group
        val parsedSteps = mutableListOf<ParsedStep>()
        // Set parsed language
        parsedRecipe.language = RecipeLanguage.ENGLISH
        // Iterate through ingredients
        for (webIngredient in webRecipe.recipeIngredient) {
            val htmlStrippedText = webIngredient.htmlStripped().replace("**MARK**", " ")
            val ingredient = RecipeUtils.parseIngredientText(
                context,
                htmlStrippedText.trim().replace(Regex("""[\p{Punct}&&[^/.]]"""), "")
            )
            parsedIngredients.add(ingredient)
        }
        // Create parsed Ingredient group
        val parsedIngredientGroup = ParsedIngredientGroup()
        // Ingredient group was freshly created, ingredients must be added as it parsed
        parsedIngredientGroup.ingredients = parsedIngredients
        // Add ingredient group to recipe
        parsedRecipe.ingredientGroups = mutableListOf(parsedIngredientGroup)

        // Iterate through webRecipe instructions
        for (webStep in webRecipe.recipeInstructions) {
            // Entries other than HowToStep are dropped.
            if (webStep.type.compareTo("HowToStep") == 0) {
                // Check if is HowToStep - ignore others
                val step = ParsedStep()
                // Unlike the sectioned layout, newlines in the step text are kept.
                step.stepText = webStep.text.htmlStripped()
                parsedSteps.add(step)
            }
        }

        // This layout has no sections, so all steps go into one unnamed group.
        val parsedStepGroup = ParsedStepGroup()
        // Single unnamed step group, this layout has no sections
        parsedStepGroup.steps = parsedSteps

        parsedRecipe.stepGroups = mutableListOf(parsedStepGroup)

        // Decode Number of portions from Strings (ex.: "about 60" or "8 loaves")
        parsedRecipe.portions = Constants.defaultRecipePortions // Using this as default

        // Split object
        val portionsContent = webRecipe.recipeYield.split(" ")
        if (portionsContent.isNotEmpty()) {
            try {
                // Same rule as the sectioned layout: "8 loaves" gives 8 and "about 60" falls back
                // to 4.
                parsedRecipe.portions = portionsContent[0].toInt()
            } catch (e: NumberFormatException) {
                parsedRecipe.portions = Constants.defaultRecipePortions // Using this as default
            }
        }

        // Get Categories
        parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)

        // Set Preparation Time
        parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()

        // Set Cooking Time
        parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        // Same derivation as the sectioned layout: totalTime minus prepTime, never below zero.
        if (parsedRecipe.cookingTime == 0) {
            parsedRecipe.cookingTime = max(
                0,
                webRecipe.totalTime.convertPTTimeStringToSeconds() - parsedRecipe.preparationTime
            )
        }

        // Set Recipe name
        parsedRecipe.name = webRecipe.name

        // Rating
        parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        // Number of ratings
        parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount
        // Video URL
        parsedRecipe.videoUrl = webRecipe.video.contentUrl
        // Image URL
        webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }

        // Imported URL
        parsedRecipe.importedUrl = url
        // Set Imported host
        parsedRecipe.importedFrom = hostUrl

        // Return parsed recipe
        return parsedRecipe
    }
}
