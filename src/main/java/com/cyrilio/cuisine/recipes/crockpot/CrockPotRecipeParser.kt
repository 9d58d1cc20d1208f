/*
 * Downloads a Crock-Pot recipe page, reads it with jsoup and hands a filled ParsedRecipe, or null,
 * to the caller's completion handler. parseRecipe does all the work inside one coroutine: it
 * fetches the HTML, finds the recipe article, then reads the title, image, servings and times,
 * ingredients, instructions and category labels in turn. Category labels go through
 * parseCategories and then getCategoriesFromKeywords, which maps them onto RecipeCategory values.
 * The recipe is delivered only when a title, an ingredient paragraph and an instruction paragraph
 * were all found; otherwise, or on any exception, the handler receives null.
 */
package com.cyrilio.cuisine.recipes.crockpot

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
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Element
import timber.log.Timber

class CrockPotRecipeParser: RecipeParser() {

    companion object {
        /**
         * Stored as the recipe's importedFrom value, whatever the page's own address is.
         */
        const val hostUrl = "https://www.crock-pot.ca"
    }

    override val headerText = "Crock Pot"

    /**
     * Holds the recipe under construction; it is replaced with a fresh ParsedRecipe on each parse,
     * after the download.
     */
    private var parsedRecipe: ParsedRecipe? = null
    /**
     * The completion handler is called from coroutines in this scope, so it runs on the main
     * dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(context: Context, url: String, completionHandler: ((ParsedRecipe?) -> Unit)) {
        uiScope.launch {
            try {
                val htmlString = getHTMLDocumentAsString(url)

                // Source newlines are turned into br tags so they survive parsing; the ingredient
                // paragraph is later split on br tags to get one ingredient per line.
                val formattedHTML = htmlString.replace("\n", "<br/>")

                val document = parseHTMLDocument(formattedHTML)

                parsedRecipe = ParsedRecipe()
                // The language follows the app's current setting, not the page content.
                parsedRecipe?.language = if (LanguageUtils.isAppFrench()) RecipeLanguage.FRENCH else RecipeLanguage.ENGLISH

                // Defaults are set first so they stay in place when the servings block is missing
                // or a value cannot be read.
                parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
                parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime
                parsedRecipe?.portions = Constants.defaultRecipePortions

                // Without a recipe article the handler gets null at once and no other field is
                // read.
                val topSection = document.select("article[class*=recipe]").first() ?: run {
                    completionHandler(null)
                    return@launch
                }

                // Set only when an h1 name element exists, even if its text is empty; it is one of
                // the three conditions for success.
                var readName = false

                // Recipe name
                val titleElement = topSection.select("h1[itemprop=name]").first()
                if (titleElement != null) {
                    val title = titleElement.text()
                    readName = true
                    parsedRecipe?.name = title.htmlStripped()
                }

                // Recipe main image
                val imageElement = topSection.select("img[id*=main-img]").first()
                if (imageElement != null) {
                    var imageUrl = imageElement.attr("src")
                    if (imageUrl.startsWith("//")) {
                        imageUrl = "https:$imageUrl"
                    }
                    parsedRecipe?.imageUrl = imageUrl
                }


                // Searched in the whole document rather than the recipe article, so a servings
                // block anywhere on the page is used.
                val infoElement = document.select("div[class*=servings-container]")
                for (info in infoElement) {
                    val subElements = info.select("span")
                    for (subElement in subElements) {
                        val headerName = subElement.html().htmlStripped()

                        // The value sits two siblings after the label span
                        if (headerName.contains("Portions") || headerName.contains("Servings")) {
                            val secondElement = subElement.nextElementSibling()
                            if (secondElement != null) {
                                val thirdElement = secondElement.nextElementSibling()
                                if (thirdElement != null) {
                                    val countString = thirdElement.html().htmlStripped()
                                    // Only the first space-separated word is read: "6 servings"
                                    // gives 6, while "six servings" or an empty value throws
                                    // NumberFormatException and falls back to the default.
                                    val splittedText = countString.split(" ")
                                    val countText = splittedText[0]
                                    try {
                                        val count = countText.toInt()
                                        parsedRecipe?.portions = count
                                    } catch (ex: NumberFormatException) {
                                        parsedRecipe?.portions = Constants.defaultRecipePortions
                                    }
                                }
                            }
                        } else if (headerName.contains("Durée de la préparation") || headerName.contains("Prep Time")) {
                            val secondElement = subElement.nextElementSibling()
                            if (secondElement != null) {
                                val thirdElement = secondElement.nextElementSibling()
                                if (thirdElement != null) {
                                    val preparationTimeString = thirdElement.html().htmlStripped()
                                    // The conversion is done by convertTimeWordedStringToSeconds;
                                    // the stored value is in seconds, replacing the default.
                                    val preparationTimeInSeconds = preparationTimeString.convertTimeWordedStringToSeconds()
                                    parsedRecipe?.preparationTime = preparationTimeInSeconds
                                }
                            }
                        } else if (headerName.contains("Durée de la cuisson") || headerName.contains("Cook Time")) {
                            val secondElement = subElement.nextElementSibling()
                            if (secondElement != null) {
                                val thirdElement = secondElement.nextElementSibling()
                                if (thirdElement != null) {
                                    val cookTimeString = thirdElement.html().htmlStripped()
                                    val cookTimeInSeconds = cookTimeString.convertTimeWordedStringToSeconds()
                                    parsedRecipe?.cookingTime = cookTimeInSeconds
                                }
                            }
                        }
                    }
                }

                // Ratings are not read from the page and are always reset to zero.
                parsedRecipe?.rating = 0f
                parsedRecipe?.numRatings = 0

                // Ingredients

                val ingredients = ArrayList<ParsedIngredient>()
                val steps = ArrayList<ParsedStep>()
                var markIngredients = false
                val ingredientsElement = topSection.select("p[itemprop*=ingredients]").first()
                if (ingredientsElement != null) {
                    // Every br-separated chunk is stripped and parsed into one ingredient, in page
                    // order, and all go into a single group.
                    val ingredientLines = ingredientsElement.html().split("<br>")
                    for (ingredientLine in ingredientLines) {
                        val formattedText = ingredientLine.htmlStripped()
                        val parsedIngredient = RecipeUtils.parseIngredientText(context, formattedText)
                        ingredients.add(parsedIngredient)
                    }
                    val ingredientGroup = ParsedIngredientGroup().also {
                        it.ingredients = ingredients
                    }
                    parsedRecipe?.ingredientGroups = mutableListOf(ingredientGroup)
                    markIngredients = true
                }

                // Directions

                var markInstructions = false
                val instructionsElement = topSection.select("p[itemprop*=recipeInstructions]").first()
                if (instructionsElement != null) {
                    // The whole instructions paragraph becomes one step in one group; it is not
                    // split into separate steps.
                    val parsedStep = ParsedStep()
                    val instructionsString = instructionsElement.html()
                    parsedStep.stepText = instructionsString.htmlStripped()
                    steps.add(parsedStep)
                    val instructionGroup = ParsedStepGroup().also {
                        it.steps = steps
                    }
                    parsedRecipe?.stepGroups = mutableListOf(instructionGroup)
                    markInstructions = true
                }


                // Categories
                val categories = parseCategories(topSection)
                // Labels are mapped to app categories; the result always contains MIJOTEUSE.
                val keywordCategories = getCategoriesFromKeywords(categories)
                parsedRecipe?.categories = keywordCategories

                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom =
                    hostUrl

                // A recipe missing its name, ingredients or instructions is reported as a failure
                // with null, even if other fields were filled.
                if (readName && markIngredients && markInstructions) {
                    completionHandler(parsedRecipe)
                } else {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                // The error is logged with the parser's header text and the handler still gets
                // null, so callers receive exactly one callback.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Collects the text of every span whose class contains "label" inside the recipe article,
     * HTML-stripped and lowercased with Locale.ROOT for matching.
     */
    private fun parseCategories(topSection: Element): List<String> {
        val categories = ArrayList<String>()
        val categoriesWrapperDiv = topSection.select("span[class*=label]")
        for (wrapper in categoriesWrapperDiv) {
            val categoryText = wrapper.html().htmlStripped()
                .lowercase(Locale.ROOT)
            categories.add(categoryText)
        }
        return categories
    }

    /**
     * Each keyword is compared with every category's parsingPossibleNotations; the set removes
     * duplicates when several keywords hit the same category. With no labels or no match the
     * result is OTHER followed by MIJOTEUSE.
     */
    private fun getCategoriesFromKeywords(keywords: List<String>): List<RecipeCategory> {
        val allCategories = mutableSetOf<RecipeCategory>()
        if (keywords.isNotEmpty()) {
            for (keyword in keywords) {
                val categoriesFilteredOnKeyword = RecipeCategory.allDisplayValues().filter { it.parsingPossibleNotations.contains(keyword.lowercase(Locale.ROOT)) }
                allCategories.addAll(categoriesFilteredOnKeyword)
            }
        }
        if (allCategories.isEmpty()) {
            allCategories.add(RecipeCategory.OTHER)
        }
        if (!allCategories.contains(RecipeCategory.MIJOTEUSE)) {
            allCategories.add(RecipeCategory.MIJOTEUSE)
        }
        return allCategories.toList()
    }
}
