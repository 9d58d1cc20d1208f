/*
 * Imports one egg recipe page. It downloads the URL in a coroutine on the main dispatcher and
 * reads the page's recipe main element: itemprop metadata for the name, image, yield, prep and
 * cook times, plus its ingredient and step lists. The results go into a ParsedRecipe held in a
 * field that is replaced on each call. Defaults from Constants are written first, so metadata that
 * is missing or unreadable falls back to them. Three flags record whether a name, at least one
 * ingredient and at least one step were found. The handler receives the recipe only when all three
 * are set. Otherwise, or after any exception, it receives null.
 */
package com.cyrilio.cuisine.recipes.lesoeufs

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
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class LesOeufsRecipeParser : RecipeParser() {
    companion object {
        const val frenchHostUrl = "https://www.lesoeufs.ca"
        /**
         * Recorded as importedFrom for every parsed recipe, whichever language the app uses.
         */
        const val hostUrl = "https://www.eggs.ca"
    }

    /**
     * Nullable, so every write below goes through "?.". A fresh ParsedRecipe is assigned at the
     * start of each parse.
     */
    private var parsedRecipe: ParsedRecipe? = null
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText = "Les Oeufs"
    override fun parseRecipe(context : Context, url : String, completionHandler : (parsedRecipe: ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                parsedRecipe = ParsedRecipe()

                var hasName = false
                var hasIngredients = false
                var hasSteps = false

                // The language comes from the app setting, not from anything on the page.
                parsedRecipe?.language = if (LanguageUtils.isAppFrench()) RecipeLanguage.FRENCH else RecipeLanguage.ENGLISH

                // If this element is absent, none of the flags are set and the handler receives
                // null.
                val recipeMain = doc.select("main[class*=recipe-page-content]").first()
                if (recipeMain != null) {
                    // Get Name
                    val nameElement = recipeMain.select("h1[itemprop*=name]").first()
                    if (nameElement != null) {
                        hasName = true
                        parsedRecipe?.name = nameElement.text().htmlStripped()
                    }

                    // Get Image URL
                    val imageElement = recipeMain.select("img[itemprop*=image]").first()
                    if (imageElement != null) {
                        var imageURLString = imageElement.attr("src")
                        // Only protocol-relative URLs are completed with "https:". A root-relative
                        // "/..." path is stored as it is.
                        if (imageURLString.startsWith("//"))
                            imageURLString = "https:$imageURLString"
                        parsedRecipe?.imageUrl = imageURLString
                    }

                    // These defaults are set before the metadata is read, so each missing element
                    // leaves its default in place.
                    parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
                    parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime
                    parsedRecipe?.portions = Constants.defaultRecipePortions

                    val yieldElement = recipeMain.select("meta[itemprop*=recipeYield]").first()
                    if (yieldElement != null) {
                        var valueString = yieldElement.attr("content")
                        // "Portion(s) 4" and "Serves 6" both reduce to a bare number. Something
                        // like "4-6" throws NumberFormatException and falls back to the default.
                        valueString = valueString.replace("Portion(s) ", "")
                        valueString = valueString.replace("Serves ", "")
                        try {
                            parsedRecipe?.portions = valueString.toInt()
                        } catch (e: NumberFormatException) {
                            parsedRecipe?.portions = Constants.defaultRecipePortions
                        }
                    }

                    val prepTimeElement = recipeMain.select("meta[itemprop*=prepTime]").first()
                    if (prepTimeElement != null) {
                        var valueString = prepTimeElement.attr("content")
                        // Per schema.org, this content is an ISO 8601 duration such as "PT15M",
                        // which convertPTTimeStringToSeconds converts.
                        parsedRecipe?.preparationTime = valueString.convertPTTimeStringToSeconds()
                    }

                    val cookingTimeElement = recipeMain.select("meta[itemprop*=cookTime]").first()
                    if (cookingTimeElement != null) {
                        var valueString = cookingTimeElement.attr("content")
                        parsedRecipe?.cookingTime = valueString.convertPTTimeStringToSeconds()
                    }

                    parsedRecipe?.rating = 0.0f
                    parsedRecipe?.numRatings = 0

                    val ingredients = ArrayList<ParsedIngredient>()
                    val steps = ArrayList<ParsedStep>()

                    val ingredientList = recipeMain.select("ul[class*=ingredients__list]").first()
                    if (ingredientList != null) {
                        // Takes every li under the first matching list, nested ones included, and
                        // parses each with RecipeUtils.parseIngredientText.
                        val ingredientListItems = ingredientList.select("li")
                        for (element in ingredientListItems) {
                            // This is set only inside the loop. An empty list still stores a group
                            // with no ingredients but leaves the recipe rejected.
                            hasIngredients = true
                            val text = element.text()
                            val parsedIngredient = RecipeUtils.parseIngredientText(context, text.htmlStripped())
                            ingredients.add(parsedIngredient)
                        }
                        val newGroup = ParsedIngredientGroup()
                        newGroup.ingredients = ingredients
                        parsedRecipe?.ingredientGroups = mutableListOf(newGroup)
                    }

                    val stepSection = recipeMain.select("section[class*=steps]").first()
                    if (stepSection != null) {
                        // Only the first ordered list inside the first steps section is read. Each
                        // of its li elements becomes one step.
                        val stepList = stepSection.select("ol").first()
                        if (stepList != null) {
                            val stepListItems = stepList.select("li")
                            for (element in stepListItems) {
                                hasSteps = true
                                val parsedStep = ParsedStep()
                                val text = element.text()
                                parsedStep.stepText = text.htmlStripped()
                                steps.add(parsedStep)
                            }
                            val newGroup = ParsedStepGroup()
                            newGroup.steps = steps
                            parsedRecipe?.stepGroups = mutableListOf(newGroup)
                        }
                    }

                    // Every recipe imported by this parser is filed under EGGS.
                    parsedRecipe?.categories = listOf(RecipeCategory.EGGS)
                    parsedRecipe?.importedUrl = url
                    parsedRecipe?.importedFrom = hostUrl
                }

                // All three are required, so a page with a name but no steps yields null rather
                // than a partial recipe.
                if (hasName && hasIngredients && hasSteps) {
                    completionHandler(parsedRecipe)
                }
                else {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                // Any exception during download or parsing is logged, and the caller receives
                // null, as for an incomplete page.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }
}
