/*
 * Scrapes a single recipe page from The Cook's Cook into a ParsedRecipe and reports it through a
 * callback. parseRecipe starts a coroutine on the main dispatcher and downloads the page. It then
 * fills the recipe field by field from CSS-selected elements: title, image, servings, ingredient
 * lists and preparation steps. Times, rating and category get fixed defaults. The handler receives
 * the recipe only when a title, an ingredient container and at least one step were found; any
 * other outcome, including a thrown exception, gives null.
 */
package com.cyrilio.cuisine.recipes.thecookscook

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
import com.cyrilio.cuisine.utils.bulletNumberingPrefixStripped
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class TheCooksCookRecipeParser(
) : RecipeParser() {
    /**
     * Main-dispatcher scope, so the completion handler runs on the main thread; nothing here
     * cancels it.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Each parseRecipe call replaces this field, and every safe-call update below acts on whatever
     * instance it holds at that moment.
     */
    private var parsedRecipe: ParsedRecipe? = null
    override val headerText = "The Cook's Cook"

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (parsedRecipe: ParsedRecipe?) -> Unit
    ) {
        // On the success path the handler is called and the coroutine returns, so the null call
        // after the try is reached only on failure or a caught exception.
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                var foundName = false
                var foundIngredients = false
                var foundSteps = false

                // A fresh recipe for this call; the three flags above decide at the end whether it
                // is handed back.
                this@TheCooksCookRecipeParser.parsedRecipe = ParsedRecipe()
                parsedRecipe?.language = RecipeLanguage.ENGLISH

                // Parse recipe name
                var recipeElement = doc.select("h1[class*=entry-title]").first()
                if (recipeElement != null) {
                    foundName = true
                    val recipeName = recipeElement.text().htmlStripped()
                    parsedRecipe?.name = recipeName
                }

                // Parse recipe image URL
                recipeElement = doc.select("img[class*=print-only]").first()
                if (recipeElement != null) {
                    val recipeImageUrl = recipeElement.attr("src")
                    parsedRecipe?.imageUrl =
                        if (!recipeImageUrl.startsWith("//")) recipeImageUrl else "https:$recipeImageUrl"
                }

                // Default cooking and preparation time
                parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
                parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime

                // Parse recipe serving portions
                recipeElement = doc.select("span[class*=recipe-details-value]").first()
                if (recipeElement != null) {
                    // Example: "Serves 4 to 6" becomes "4 to 6", splits into ["4", "to", "6"] and
                    // gives 4 portions.
                    val servesText = recipeElement.text().htmlStripped().replace("Serves ", "")
                    val servesStringArray = servesText.split(" ")
                    // A non-numeric first word such as "four", or an empty text whose split yields
                    // [""], throws NumberFormatException and falls back to the default.
                    try {
                        parsedRecipe?.portions = servesStringArray[0].toInt()
                    } catch (e: NumberFormatException) {
                        parsedRecipe?.portions = Constants.defaultRecipePortions
                    }
                } else {
                    parsedRecipe?.portions = Constants.defaultRecipePortions
                }

                // Recipe rating
                parsedRecipe?.rating = 0.0f
                parsedRecipe?.numRatings = 0

                // Parse recipe ingredients
                val ingredientGroups: MutableList<ParsedIngredientGroup> =
                    ArrayList<ParsedIngredientGroup>()

                // Load recipe steps
                val steps: MutableList<ParsedStep> = ArrayList<ParsedStep>()

                // Finding this container is enough to set foundIngredients, even if it holds no ul
                // or li.
                var rootElement = doc.select("div[class*=ingredient-list]").first()
                if (rootElement != null) {
                    foundIngredients = true
                    // select searches all descendants, so every ul under the container becomes its
                    // own group in document order, nested ones included.
                    for (listElement in rootElement.select("ul")) {
                        val recipeIngredientGroup = ParsedIngredientGroup()
                        val ingredients: MutableList<ParsedIngredient> = ArrayList<ParsedIngredient>()

                        // Group heading?
                        var previousElement = listElement.previousElementSibling()
                        // Only an h4 that is the immediately preceding sibling element names the
                        // group; otherwise the group's name stays unset.
                        if (previousElement != null) {
                            if (previousElement.nodeName()
                                    .compareTo("h4", ignoreCase = true) == 0
                            ) {
                                var heading: String = previousElement.text().htmlStripped()
                                recipeIngredientGroup.name = heading
                            }
                        }

                        // Iterate through ingredients
                        for (element in listElement.select("li")) {
                            var ingredientText: String = element.text().htmlStripped()
                            val ingredient: ParsedIngredient =
                                RecipeUtils.parseIngredientText(context, ingredientText)
                            ingredients.add(ingredient)
                        }
                        recipeIngredientGroup.ingredients = ingredients
                        ingredientGroups.add(recipeIngredientGroup)
                    }
                }
                // Always assigned, so a page without the container yields an empty group list.
                parsedRecipe?.ingredientGroups = ingredientGroups

                // Load recipe steps
                rootElement = doc.select("div[class*=preparation-list]").first()
                if (rootElement != null) {
                    // All li items are collected before all p items, so mixed content comes out
                    // grouped by tag rather than in page order.
                    for (element in rootElement.select("li")) {
                        // Set per item, so a container with no li or p leaves foundSteps false and
                        // the parse fails.
                        foundSteps = true
                        val recipeStep = ParsedStep()
                        val stepText: String = element.text().htmlStripped()
                        recipeStep.stepText = stepText.bulletNumberingPrefixStripped()
                        steps.add(recipeStep)
                    }
                    for (element in rootElement.select("p")) {
                        foundSteps = true
                        val recipeStep = ParsedStep()
                        val stepText: String = element.text().htmlStripped()
                        recipeStep.stepText = stepText.bulletNumberingPrefixStripped()
                        steps.add(recipeStep)
                    }

                    // All steps go into one unnamed group, and stepGroups is assigned only when
                    // the container exists.
                    val parsedRecipeStepGroup = ParsedStepGroup()
                    parsedRecipeStepGroup.steps = steps
                    parsedRecipe?.stepGroups = mutableListOf(parsedRecipeStepGroup)
                }

                // Default category
                parsedRecipe?.categories = listOf(RecipeCategory.OTHER)

                // Parsed from and URL
                parsedRecipe?.importedUrl = url
                // importedFrom is the site root constant, while importedUrl keeps the exact page
                // address.
                parsedRecipe?.importedFrom = hostUrl

                // Return success if all fields were found
                if (foundName && foundIngredients && foundSteps) {
                    completionHandler(parsedRecipe)
                    return@launch
                }
            } catch (e: Exception) {
                // Network and parsing failures are logged here, then fall through to the null
                // callback below.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
            }

            // Failure
            completionHandler(null)
        }
    }

    companion object {
        const val hostUrl = "https://thecookscook.com"
    }
}
