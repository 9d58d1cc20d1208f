/*
 * Downloads a Stefano Faita recipe page and fills a ParsedRecipe marked as French from the page's
 * single-recipe main element. It reads the title, the image, and the preparation time, cooking
 * time and portions from the details list. Ingredients go into one unnamed ingredient group and
 * steps into one unnamed step group. Four flags record whether a name, any recognised detail, any
 * ingredient and any step were found, and the recipe reaches completionHandler only when all four
 * are set; otherwise the handler gets null, and it also gets null when an exception is thrown. The
 * parsedRecipe field is reassigned at the start of each parse and is written by the rest of that
 * coroutine.
 */
package com.cyrilio.cuisine.recipes.stefanofaita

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
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class StefanoFaitaRecipeParser: RecipeParser() {
    /**
     * Holds the recipe being built by the most recent parseRecipe call.
     */
    private var parsedRecipe: ParsedRecipe? = null
    private val uiScope = CoroutineScope(Dispatchers.Main)
    override val headerText: String = "Stefano Faita"

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (recipe: ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                var foundName = false
                var foundDetails = false
                var foundIngredients = false
                var foundSteps = false

                // A fresh object per call keeps values from an earlier page from carrying over.
                parsedRecipe = ParsedRecipe()
                parsedRecipe?.let {
                    it.language = RecipeLanguage.FRENCH
                }

                val ingredients = mutableListOf<ParsedIngredient>()
                val steps = mutableListOf<ParsedStep>()
                // If the single-recipe main element is absent, nothing inside runs, all flags stay
                // false, and the handler receives null.
                doc.select("main[class*=single-recipe]").first()?.let { recipeDiv ->
                    recipeDiv.select("h1[class*=post-heading__title]").first()?.let { el ->
                        foundName = true
                        parsedRecipe?.let {it.name = el.html().htmlStripped() }
                    }
                    recipeDiv.select("div[class*=single-recipe__img]").first()?.let {
                        it.select("img[src]").first()?.let { el ->
                            parsedRecipe?.let {it.imageUrl = el.attr("src").htmlStripped().encodeUrl() }
                        }
                    }
                    // Each details item is matched on the exact stripped text of its strong label;
                    // items with other labels, or without both a strong and a span, are ignored.
                    recipeDiv.select("div[class*=details__list-item]").forEach {
                        it.select("strong").first()?.let { strong ->
                            it.select("span").first()?.let { span ->
                                when(strong.html().htmlStripped()) {
                                    "Préparation" -> {
                                        foundDetails = true
                                        // The worded-duration converter is tried first, and a
                                        // result of 0 triggers the plain-number fallback below.
                                        parsedRecipe?.let {it.preparationTime = span.html().htmlStripped().convertTimeWordedStringToSeconds() }
                                        // Fall back to a plain number of minutes
                                        if (parsedRecipe?.preparationTime == 0) {
                                            try {
                                                // A span reading "20" becomes 1200 seconds; text
                                                // that is neither worded nor numeric falls back to
                                                // the default preparation time.
                                                parsedRecipe?.let {it.preparationTime = span.text().htmlStripped().toInt() * 60 }
                                            } catch (_: NumberFormatException) {
                                                parsedRecipe?.let { it.preparationTime = Constants.defaultRecipePrepTime }
                                            }
                                        }
                                    }
                                    "Cuisson" -> {
                                        foundDetails = true
                                        parsedRecipe?.let {it.cookingTime = span.html().htmlStripped().convertTimeWordedStringToSeconds() }
                                        // Cooking time follows the same order as preparation:
                                        // worded duration, then plain minutes, then the default.
                                        if (parsedRecipe?.cookingTime == 0) {
                                            try {
                                                parsedRecipe?.let {it.cookingTime = span.text().htmlStripped().toInt() * 60 }
                                            } catch (_: NumberFormatException) {
                                                parsedRecipe?.let { it.cookingTime = Constants.defaultRecipeCookTime }
                                            }
                                        }
                                    }
                                    "Portions" -> {
                                        foundDetails = true
                                        // A range such as "4-6" splits into "4" and "6", and the
                                        // first value becomes the portion count; text such as "4 à
                                        // 6" fails toInt and uses the default.
                                        val portionString = span.text().htmlStripped().split("-")
                                        if (portionString.isNotEmpty()) {
                                            try {
                                                parsedRecipe?.let {it.portions = portionString[0].toInt()}
                                            } catch (_: NumberFormatException) {
                                                parsedRecipe?.let { it.portions = Constants.defaultRecipePortions}
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only the first paragraph of each ingredient item is read, and items without
                    // a paragraph do not set foundIngredients.
                    recipeDiv.select("div[class*=ingredients__item]").forEach {
                        it.select("p").first()?.let { el ->
                            foundIngredients = true
                            ingredients.add(RecipeUtils.parseIngredientText(context, el.text().htmlStripped()))
                        }
                    }
                    // The group is attached even when no ingredients were found; in that case the
                    // foundIngredients check rejects the recipe.
                    parsedRecipe?.let {
                        val ingredientGroup = ParsedIngredientGroup()
                        ingredientGroup.name = ""
                        ingredientGroup.ingredients = ingredients
                        it.ingredientGroups = mutableListOf(ingredientGroup)
                    }
                    // Every matching list item counts as a step, and text() flattens any nested
                    // markup into a single string.
                    recipeDiv.select("li[class*=steps-list__item]").forEach {
                        foundSteps = true
                        val step = ParsedStep()
                        step.stepText = it.text().htmlStripped()
                        steps.add(step)
                    }
                    parsedRecipe?.let {
                        val stepGroup = ParsedStepGroup()
                        stepGroup.name = ""
                        stepGroup.steps = steps
                        it.stepGroups = mutableListOf(stepGroup)
                    }
                }
                // The category is always OTHER, and importedFrom is the fixed hostUrl rather than
                // a value taken from the page URL.
                parsedRecipe?.let {it.categories = listOf(RecipeCategory.OTHER) }
                parsedRecipe?.let {it.importedUrl = url }
                parsedRecipe?.let {it.importedFrom = hostUrl }
                // A page that has ingredients and steps but no details item labelled Préparation,
                // Cuisson or Portions still yields null.
                if (foundName && foundDetails && foundIngredients && foundSteps) {
                    completionHandler(parsedRecipe)
                } else {
                    completionHandler(null)
                }
            } catch (ex: Exception) {
                // Download and selector failures are logged through Timber and reported to the
                // caller as null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    companion object {
        const val hostUrl = "https://www.stefanofaita.com"
    }
}
