/*
 * Imports one recipe page by reading WPRM class selectors into a ParsedRecipe held in the
 * parsedRecipe field. The page is downloaded and read inside a coroutine on the main dispatcher,
 * and the result goes to the completion handler. Four flags record whether a name, any time or
 * servings block, an ingredient group and an instruction group were found. Unless all four are
 * set, the handler gets null; any exception also yields null after logging.
 */
package com.cyrilio.cuisine.recipes.theblendergirl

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
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class TheBlenderGirlRecipeParser: RecipeParser() {

    companion object {
        /**
         * Stored as importedFrom on each parsed recipe.
         */
        const val hostUrl = "https://www.theblendergirl.com"
    }

    override val headerText = "The Blender Girl"
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private var parsedRecipe: ParsedRecipe? = null

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {

        // parseRecipe returns before any result exists; the handler is invoked later from this
        // coroutine on the main dispatcher.
        uiScope.launch {

            try {
                val doc = downloadHTMLDocument(url)
                // A flag is set as soon as its element exists, whether or not that element's text
                // parses well.
                var nameFound = false
                var timesFound = false
                var ingredientsFound = false
                var stepsFound = false

                parsedRecipe = ParsedRecipe()
                parsedRecipe?.language = RecipeLanguage.ENGLISH

                doc.select("h2[class*=wprm-recipe-name]").first()?.let {
                    nameFound = true
                    parsedRecipe?.name = it.text().htmlStripped()
                }

                // Prep time, cook time and servings each set timesFound, so any one of the three
                // passes the final check.
                doc.select("div[class*=wprm-recipe-prep-time-container]").first()?.let {
                    timesFound = true
                    parsedRecipe?.preparationTime = it.text().htmlStripped().convertTimeWordedStringToSeconds()
                }

                doc.select("div[class*=wprm-recipe-cook-time-container]").first()?.let {
                    timesFound = true
                    parsedRecipe?.cookingTime = it.text().htmlStripped().convertTimeWordedStringToSeconds()
                }

                doc.select("div[class*=wprm-recipe-servings-container]").first()?.let {
                    timesFound = true
                    // Expects a label, then the number: "Servings 4 people" splits into three
                    // parts and parts[1] gives 4. A single word or a non-numeric second word falls
                    // back to Constants.defaultRecipePortions.
                    val parts = it.text().htmlStripped().split(" ")
                    if (parts.size > 1) {
                        try {
                            parsedRecipe?.portions = parts[1].toInt()
                        } catch ( 	e: NumberFormatException) {
                            parsedRecipe?.portions = Constants.defaultRecipePortions
                        }
                    } else {
                        parsedRecipe?.portions = Constants.defaultRecipePortions
                    }
                }

                doc.select("div[class*=wprm-recipe-image-container]").first()?.let { imgDiv ->
                    imgDiv.select("img").first()?.let { img ->
                        val imgUrls = img.attr("srcset").split(", ").filter { it.isNotBlank() }
                        try {
                            // Keeps the URL of the last candidate: "a.jpg 300w, b.jpg 600w" yields
                            // "b.jpg". With no candidates, last() throws NoSuchElementException
                            // and the outer catch takes the src attribute instead.
                            val lastImgUrl = imgUrls.last().split(" ")
                            try {
                                parsedRecipe?.imageUrl = lastImgUrl.first()
                            } catch (e: NoSuchElementException) {
                                parsedRecipe?.imageUrl = url
                            }
                        } catch (e: NoSuchElementException) {
                            parsedRecipe?.imageUrl = img.attr("src")
                        }
                    }
                }

                val ingredientGroups: MutableList<ParsedIngredientGroup> = arrayListOf()
                // Each matching div adds a group and sets ingredientsFound, even when it has no
                // name heading or no items.
                doc.select("div[class*=wprm-recipe-ingredient-group]").forEach { groupDiv ->
                    val group = ParsedIngredientGroup()
                    val ingredients: MutableList<ParsedIngredient> = arrayListOf()
                    groupDiv.select("h4[class*=wprm-recipe-ingredient-group-name]").first()?.let {
                        group.name = it.text().htmlStripped()
                    }
                    groupDiv.select("li[class*=wprm-recipe-ingredient]").forEach { element ->
                        element.text().htmlStripped().let {
                            ingredients.add(RecipeUtils.parseIngredientText(context, it))
                        }
                    }
                    group.ingredients = ingredients
                    ingredientGroups.add(group)
                    ingredientsFound = true
                }
                parsedRecipe?.ingredientGroups = ingredientGroups

                val stepGroups: MutableList<ParsedStepGroup> = arrayListOf()
                // Works like the ingredient groups, but each item's text is kept whole as one
                // step.
                doc.select("div[class*=wprm-recipe-instruction-group]").forEach { groupDiv ->
                    val group = ParsedStepGroup()
                    val steps: MutableList<ParsedStep> = arrayListOf()
                    groupDiv.select("h4[class*=wprm-recipe-instruction-group-name]").first()?.let {
                        group.name = it.text().htmlStripped()
                    }
                    groupDiv.select("li[class*=wprm-recipe-instruction]").forEach { element ->
                        val step = ParsedStep()
                        step.stepText = element.text().htmlStripped()
                        steps.add(step)
                    }
                    group.steps = steps
                    stepGroups.add(group)
                    stepsFound = true
                }
                parsedRecipe?.stepGroups = stepGroups

                // No category is read from the page; every recipe gets OTHER.
                parsedRecipe?.categories = listOf(RecipeCategory.OTHER)
                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl

                // Partial results are discarded: a page with a name and steps but no time or
                // servings block still gives null.
                if (nameFound && timesFound && ingredientsFound && stepsFound) {
                    completionHandler(parsedRecipe)
                } else {
                    completionHandler(null)
                }

            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }
}
