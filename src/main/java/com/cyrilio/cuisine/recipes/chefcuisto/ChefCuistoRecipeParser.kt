/*
 * Imports one Chef Cuisto recipe page into a ParsedRecipe. It downloads the HTML and reads fixed
 * CSS selectors for the title, hero image, microdata times, rating, rating count and yield. It
 * then reads the unordered and ordered lists of the main content area and the category links. The
 * recipe starts as French with the default times and portions, and each value that parses cleanly
 * overwrites those defaults. The handler, called from a coroutine on the main dispatcher, gets the
 * recipe only when a name, an ingredient item and a step item were all found, and null otherwise
 * or on any exception.
 */
package com.cyrilio.cuisine.recipes.chefcuisto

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
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Locale

class ChefCuistoRecipeParser : RecipeParser() {

    override val headerText: String = "Chef Cuisto"

    /**
     * Holds the recipe under construction; a fresh instance replaces it at the start of each
     * parse, and this is the object handed to the completion handler on success.
     */
    private var parsedRecipe: ParsedRecipe? = null

    /**
     * Because work is launched here, the completion handler is invoked from a coroutine running on
     * the main dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    companion object {
        const val hostUrl: String = "https://chefcuisto.com"
    }

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: ((ParsedRecipe?) -> Unit)
    ) {
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)

                // These flags decide at the end whether the page counts as a recipe; each becomes
                // true only when its element or list item is actually seen.
                var hasName = false
                var hasIngredients = false
                var hasSteps = false

                // Defaults are set before parsing so any field whose element is missing or
                // unparsable still holds a usable value.
                parsedRecipe = ParsedRecipe()
                parsedRecipe?.language = RecipeLanguage.FRENCH
                parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime
                parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
                parsedRecipe?.portions = Constants.defaultRecipePortions

                // Name
                val recipeNameElement = document.select("h1[class*=entry-title]").first()
                // Only the first h1 whose class contains entry-title is used; without it hasName
                // stays false and the handler receives null.
                if (recipeNameElement != null) {
                    hasName = true
                    parsedRecipe?.name = recipeNameElement.text().htmlStripped()
                }

                // Image
                val recipeImageElement =
                    document.select("img[class*=attachment-hero]").first()
                if (recipeImageElement != null) {
                    var imageURLString = recipeImageElement.attr("src")
                    // A protocol-relative src that begins with two slashes gets the https scheme
                    // prepended; any other value is kept as is.
                    if (imageURLString.startsWith("//")) {
                        imageURLString = "https:$imageURLString"
                    }
                    parsedRecipe?.imageUrl = imageURLString
                }

                // Grab prep & cooking times
                val foundTimeElements = document.select("time")
                // Each time element is checked for a prepTime or cookTime itemprop, and its
                // datetime duration is converted to seconds; when several elements match the same
                // kind, the last one wins.
                for (timeElement in foundTimeElements) {
                    val itemProp = timeElement.attr("itemProp")
                    if (itemProp.contains("prepTime")) {
                        parsedRecipe?.preparationTime = timeElement.attr("datetime").convertPTTimeStringToSeconds()
                        // Because of this continue, an itemprop containing both names sets only
                        // the preparation time.
                        continue
                    }
                    if (itemProp.contains("cookTime")) {
                        parsedRecipe?.cookingTime = timeElement.attr("datetime").convertPTTimeStringToSeconds()
                    }
                }

                // Average rating
                val averageRatingElement =
                    document.select("span[itemprop*=ratingValue]").first()
                if (averageRatingElement != null) {
                    // Non-numeric rating text resets the rating to 0 instead of failing the whole
                    // parse, while a missing element leaves the rating untouched.
                    try {
                        parsedRecipe?.rating = averageRatingElement.text().htmlStripped().toFloat()
                    } catch (e: NumberFormatException) {
                        parsedRecipe?.rating = 0f
                    }
                }

                // Num ratings
                val numRatingsElement =
                    document.select("span[itemprop*=ratingCount]").first()
                // Same pattern as the rating: an unparsable count becomes 0 and a missing element
                // changes nothing.
                if (numRatingsElement != null) {
                    try {
                        parsedRecipe?.numRatings = numRatingsElement.text().htmlStripped().toInt()
                    } catch (e: NumberFormatException) {
                        parsedRecipe?.numRatings = 0
                    }
                }

                // Portions
                val portionsElement =
                    document.select("span[itemprop*=recipeYield]").first()
                if (portionsElement != null) {
                    val strippedFullPortionsString = portionsElement.text().htmlStripped()
                    // Only the text before the first hyphen is used, so a yield of 4-6 gives 4
                    // portions, while 4 portions or 4 - 6 (leaving "4 " with a space) fails toInt
                    // and falls back to the default.
                    val portionsSplit = strippedFullPortionsString.split("-")
                    if (portionsSplit.isNotEmpty()) {
                        val portionsString = portionsSplit[0]
                        try {
                            parsedRecipe?.portions = portionsString.toInt()
                        } catch (e: NumberFormatException) {
                            parsedRecipe?.portions = Constants.defaultRecipePortions
                        }
                    }
                }

                // Ingredient/step groups
                val ingredientGroups = mutableListOf<ParsedIngredientGroup>()
                val stepGroups = mutableListOf<ParsedStepGroup>()

                val mainContentBody =
                    document.select("div[class*=entry-content]").first()
                if (mainContentBody != null) {
                    // Every ul inside the content body becomes an ingredient group, in document
                    // order, whether or not it yields any items.
                    val foundBulletedLists = mainContentBody.select("ul")
                    for (list in foundBulletedLists) {
                        val ingredientGroup = ParsedIngredientGroup()
                        val ingredients = mutableListOf<ParsedIngredient>()

                        val listChildren = list.select("li")

                        // A p element directly before the list is taken as the group title; any
                        // other preceding element, or none, leaves the group name as constructed.
                        val previousSibling = list.previousElementSibling()
                        if (previousSibling != null) {
                            val nodeName = previousSibling.nodeName()
                            if (nodeName.compareTo("p", ignoreCase = true) == 0) {
                                ingredientGroup.name = previousSibling.text().htmlStripped()
                            }
                        }

                        for (child in listChildren) {
                            // hasIngredients needs at least one li, so a page with only empty ul
                            // elements still fails the final check.
                            hasIngredients = true
                            val ingredientText = child.text().htmlStripped()
                            val ingredient = RecipeUtils.parseIngredientText(context, ingredientText)
                            ingredients.add(ingredient)
                        }
                        ingredientGroup.ingredients = ingredients
                        ingredientGroups.add(ingredientGroup)
                    }

                    val foundNumberedLists = mainContentBody.select("ol")
                    // Every ol becomes a step group, in document order.
                    for (list in foundNumberedLists) {
                        val stepGroup = ParsedStepGroup()
                        val steps = mutableListOf<ParsedStep>()

                        val listChildren = list.select("li")

                        // Step groups take their titles the same way, from an immediately
                        // preceding p element.
                        val previousSibling = list.previousElementSibling()
                        if (previousSibling != null) {
                            val nodeName = previousSibling.nodeName()
                            if (nodeName.compareTo("p", ignoreCase = true) == 0) {
                                stepGroup.name = previousSibling.text().htmlStripped()
                            }
                        }

                        for (child in listChildren) {
                            hasSteps = true
                            val stepText = child.text().htmlStripped()

                            // Only the stripped text of each li is stored; no other ParsedStep
                            // fields are filled here.
                            val step = ParsedStep()
                            step.stepText = stepText
                            steps.add(step)
                        }
                        stepGroup.steps = steps
                        stepGroups.add(stepGroup)
                    }
                }
                // Both lists are assigned even when empty, replacing whatever ParsedRecipe was
                // constructed with.
                parsedRecipe?.ingredientGroups = ingredientGroups
                parsedRecipe?.stepGroups = stepGroups

                // Category
                val foundCategoryElements =
                    document.select("a[rel*=category tag]")

                val categories = mutableListOf<RecipeCategory>()
                // Each category link's stripped text, lowercased with Locale.ROOT, is compared
                // against the accepted notations of every displayable category; a link matching
                // several categories adds each of them.
                for (element in foundCategoryElements) {
                    for (category in RecipeCategory.allDisplayValues()) {
                        val possibleNotations = category.parsingPossibleNotations
                        if (possibleNotations.contains(
                                element.text().htmlStripped().lowercase(Locale.ROOT)
                            )
                        ) {
                            categories.add(category)
                        }
                    }
                }
                // With no recognised link the recipe falls back to the single OTHER category, so
                // the list handed on is never empty.
                if (categories.isEmpty()) {
                    categories.add(RecipeCategory.OTHER)
                }
                parsedRecipe?.categories = categories
                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl

                // All three flags must hold; for example, a page with a title and ingredients but
                // no ordered list yields null.
                if (hasName && hasIngredients && hasSteps) {
                    completionHandler(parsedRecipe)
                    return@launch
                }
                completionHandler(null)
            } catch (e: Exception) {
                // Any failure, including download errors, is logged with the parser's header text
                // and reported to the handler as null.
                val error = Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}")
                Timber.e(error)
                completionHandler(null)
            }
        }
    }
}
