/*
 * Imports one recipe page into a ParsedRecipe, reading the name, image, total time, servings,
 * ingredients and step lists from itemprop and class markup. parseRecipe downloads the page inside
 * a coroutine on the Main dispatcher. It builds the result in the parsedRecipe field, which each
 * call replaces, and reads everything except the directions from the first matching article. The
 * recipe reaches completionHandler only when a name, at least one ingredient and at least one step
 * were found. In every other case, and after any exception, the handler receives null.
 */
package com.cyrilio.cuisine.recipes.butterballcanada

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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class ButterballCanadaRecipeParser : RecipeParser() {

    companion object {
        /**
         * Recorded as importedFrom on every recipe that passes the completeness check.
         */
        const val hostUrl = "https://www.butterball.ca"
    }

    /**
     * Replaced with a fresh ParsedRecipe at the start of each parse and filled in step by step
     * before it is handed to completionHandler.
     */
    private var parsedRecipe: ParsedRecipe? = null
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText: String = "Butterball Canada"

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)

                // These three flags together decide whether the recipe is delivered or null is
                // returned.
                var hasRecipeName = false
                var hasIngredients = false
                var hasSteps = false

                parsedRecipe = ParsedRecipe()
                // The language comes from the app setting, not from the page.
                parsedRecipe?.language = if (LanguageUtils.isAppFrench()) RecipeLanguage.FRENCH else RecipeLanguage.ENGLISH

                // Without a matching article, every block below is skipped and the handler
                // receives null.
                val tag = doc.select("article[class*=recipes]").first()
                if (tag != null) {

                    val nameTag = tag.select("h1[itemprop=name]").first()
                    if (nameTag != null) {
                        hasRecipeName = true
                        parsedRecipe?.name = nameTag.text().htmlStripped()
                    }

                    val imageTag = tag.select("img[class*=u-photo]").first()
                    if (imageTag != null) {
                        var imageUrl = imageTag.attr("src")
                        if (imageUrl.startsWith("//")) imageUrl = "https:$imageUrl"
                        parsedRecipe?.imageUrl = imageUrl
                    }

                    // The defaults are written first, so they remain when the page has no
                    // totalTime span.
                    parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
                    parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime

                    val timeTag = tag.select("span[itemprop*=totalTime]").first()
                    if (timeTag != null) {
                        val time = timeTag.text().htmlStripped()
                        // Total time is split evenly between preparation and cooking
                        val totalSeconds = time.convertTimeWordedStringToSeconds()
                        // Integer division: 3900 seconds gives 1950 for each field, and 61 seconds
                        // gives 30 and 30, so an odd second is dropped.
                        parsedRecipe?.preparationTime = totalSeconds / 2
                        parsedRecipe?.cookingTime = totalSeconds / 2
                    }

                    parsedRecipe?.rating = 0f
                    parsedRecipe?.numRatings = 0
                    parsedRecipe?.portions = Constants.defaultRecipePortions

                    val servingsTag = tag.select("span[itemprop*=recipeYield]").first()
                    if (servingsTag != null) {
                        // Only the first word is parsed: "8 servings" gives 8, while "Serves 8"
                        // throws NumberFormatException and falls back to the default.
                        val numServings = servingsTag.text().htmlStripped().split(" ")
                        try {
                            numServings.first().toInt().let {
                                parsedRecipe?.portions = it
                            }
                        } catch (ex: NumberFormatException) {
                            parsedRecipe?.portions = Constants.defaultRecipePortions
                        }
                    }

                    val ingredients = ArrayList<ParsedIngredient>()
                    val ingredientGroups = ArrayList<ParsedIngredientGroup>()
                    val stepGroups = ArrayList<ParsedStepGroup>()

                    // INGREDIENTS
                    val ingredientTags = tag.select("span[itemprop*=ingredients]")
                    // Each matching span counts as an ingredient even when its text is empty, so
                    // one span is enough to set hasIngredients.
                    for (ingredientTag in ingredientTags) {
                        hasIngredients = true
                        val ingredientString = ingredientTag.text().htmlStripped()
                        val ingredient = RecipeUtils.parseIngredientText(context, ingredientString)
                        ingredients.add(ingredient)
                    }

                    // All ingredients go into a single untitled group, which is added even when
                    // the list is empty.
                    parsedRecipe?.let { parsedRecipe ->
                        val ingredientGroup = ParsedIngredientGroup()
                        ingredientGroup.ingredients = ingredients
                        ingredientGroups.add(ingredientGroup)

                        parsedRecipe.ingredientGroups = ingredientGroups
                    }

                    // Directions are searched across the whole document, not only within the
                    // recipe article.
                    val directionTag = doc.select("div[class*=cook-directions]").first()
                    if (directionTag != null) {
                        // INSTRUCTIONS
                        val stepGroupTags = directionTag.select("ol")
                        // Each ordered list becomes one step group, and each list item becomes one
                        // step.
                        for (stepGroupTag in stepGroupTags) {
                            val stepGroup = ParsedStepGroup()
                            val steps = ArrayList<ParsedStep>()

                            val stepTags = stepGroupTag.select("li")
                            for (stepTag in stepTags) {
                                hasSteps = true
                                val stepText = stepTag.text().htmlStripped()
                                val step = ParsedStep()
                                step.stepText = stepText
                                steps.add(step)
                            }

                            stepGroup.steps = steps
                            stepGroups.add(stepGroup)
                        }
                        // stepGroups is set only when the directions block exists; without it,
                        // hasSteps stays false and the recipe is rejected.
                        parsedRecipe?.stepGroups = stepGroups
                    }

                    if (hasRecipeName && hasIngredients && hasSteps) {
                        // Every imported recipe gets these same two categories, whatever the page
                        // says.
                        parsedRecipe?.categories = listOf(RecipeCategory.POULTRY, RecipeCategory.THANKSGIVING)
                        parsedRecipe?.importedUrl = url
                        parsedRecipe?.importedFrom = hostUrl

                        completionHandler(parsedRecipe)
                        // Returning here prevents the null call below from reaching the handler a
                        // second time.
                        return@launch
                    }
                }

                completionHandler(null)

            } catch (e: Exception) {
                // Any exception from the download or from parsing is logged, and the handler
                // receives null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }
}
