/*
 * Downloads one Barbecue Bible recipe page and turns its HTML into a ParsedRecipe using jsoup CSS
 * selectors, working inside a coroutine on the main dispatcher. parseRecipe first fills default
 * language, portions and times, then overwrites name, image, yield, times, categories, ingredient
 * groups and steps wherever the matching elements exist. getCategoriesFromKeywords maps the page's
 * recipeCategory meta tags to RecipeCategory values. The result lives in the parsedRecipe field
 * and is handed to the completion handler only when a title, an ingredient set and a steps block
 * were all found; otherwise, or on any exception, the handler receives null.
 */
package com.cyrilio.cuisine.recipes.barbecuebible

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
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.select.Elements
import timber.log.Timber
import java.util.Locale

class BarbecueBibleRecipeParser : RecipeParser()
{
    companion object
    {
        // Used as the search engine's base URL and stored as importedFrom on every recipe this
        // parser builds.
        const val hostUrl = "https://barbecuebible.com"
    }

    override val headerText = "Barbecue Bible"
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Replaced by a fresh ParsedRecipe at the start of each parseRecipe call and passed to the
     * handler on success.
     */
    private var parsedRecipe: ParsedRecipe? = null

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit)
    {
        // The completion handler is called from inside this coroutine, so it runs on the main
        // dispatcher.
        uiScope.launch {
            try {
                var parsingCompleted = false

                val document = downloadHTMLDocument(url)

                var parsedSuccessfully = false
                var hasIngredients = false
                var hasSteps = false
                // The defaults set below stay in place whenever the matching page element is
                // missing or cannot be parsed.
                this@BarbecueBibleRecipeParser.parsedRecipe = ParsedRecipe()

                // Fill meta-information
                parsedRecipe?.language = RecipeLanguage.ENGLISH
                parsedRecipe?.portions = Constants.defaultRecipePortions
                parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime
                parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime

                // Without this container only importedUrl and importedFrom get filled and
                // parsedSuccessfully stays false, so the handler receives null.
                var mainRecipeElement = document.select("div[class*=recipe_details]").first()
                if (mainRecipeElement != null) {
                    val recipeNameElem = mainRecipeElement.select("h3").first()
                    if (recipeNameElem != null) {
                        // Only the h3 title marks the parse as successful; an image or notes
                        // without a title do not.
                        parsedSuccessfully = true

                        // Fill recipe name
                        parsedRecipe?.name = recipeNameElem.text().htmlStripped()
                    }

                    // Fill dish image URL
                    val recipeImageElem = document.select("img[class*=post_img]").first()
                    if (recipeImageElem != null) {
                        parsedRecipe?.imageUrl = recipeImageElem.attr("src")
                    }

                    // Search for yield and times
                    val recipeNotesElem = mainRecipeElement.select("ul[class*=recipe_notes]").first()
                    if (recipeNotesElem != null) {
                        recipeNotesElem.select("li").forEach { li ->
                            val strongElem = li.select("strong").first()
                            if (strongElem != null) {
                                val strongLabel = strongElem.text().htmlStripped()
                                if (strongLabel.equals("Yield:", ignoreCase = true)) {
                                    val words = li.text().htmlStripped().split(" ")
                                    if (words.isNotEmpty()) {
                                        // Example: "Yield: Serves 4 to 6" splits into ["Yield:",
                                        // "Serves", "4", "to", "6"], "Serves" sits at index 1, so
                                        // index 2 gives 4; with no serve word, as in "Yield: 8
                                        // burgers", index 1 gives 8.
                                        var servesIndex: Int = words.indexOfFirst { item ->
                                            item.equals("serve", ignoreCase = true) or item.equals("serves", ignoreCase = true)
                                        }
                                        if (servesIndex != -1) {
                                            servesIndex += 1
                                        } else {
                                            servesIndex = 1
                                        }
                                        // If the list ends right after "serves", portions keep the
                                        // default.
                                        if (words.count() > servesIndex) {
                                            try {
                                                // Removing the label covers a number glued to it;
                                                // any non-integer word such as "4-6" falls back to
                                                // the default portions.
                                                val portions = words[servesIndex].replace(strongLabel, "").toInt()
                                                parsedRecipe?.portions = portions
                                            } catch (e: NumberFormatException) {
                                                parsedRecipe?.portions = Constants.defaultRecipePortions
                                            }
                                        }
                                    }
                                } else if (strongLabel.equals("Active Prep:", ignoreCase = true)) {
                                    // The label is cut from the whole item text, so "Active Prep:
                                    // 20 minutes" reaches convertTimeWordedStringToSeconds as " 20
                                    // minutes".
                                    parsedRecipe?.preparationTime = li.text().htmlStripped()
                                            .replace(strongLabel, "")
                                            .convertTimeWordedStringToSeconds()
                                } else if (strongLabel.equals("Grill Time:", ignoreCase = true)) {
                                    // A "Smoking time:" label in the same item is removed as well,
                                    // while its duration words stay in the string that gets
                                    // converted.
                                    parsedRecipe?.cookingTime = li.text().htmlStripped()
                                            .replace(strongLabel, "")
                                            .replace("Smoking time:", "")
                                            .convertTimeWordedStringToSeconds()
                                }
                            }
                        }
                    }

                    // fill recipe category
                    val recipeCategoryMetaElems = document.select("meta[itemprop*=recipeCategory]")
                    // Never empty, because getCategoriesFromKeywords falls back to OTHER.
                    parsedRecipe?.categories = getCategoriesFromKeywords(recipeCategoryMetaElems)


                    // Search each ingredient set
                    val parsedIngredientGroups = ArrayList<ParsedIngredientGroup>()
                    // This selector matches the class attribute exactly, unlike the *= selectors
                    // elsewhere, so an element carrying extra classes is not picked up.
                    val ingredientSetElems = document.select("div[class=ingredient_set]")
                    ingredientSetElems.forEach { ingredientSet ->
                        hasIngredients = true
                        val parsedIngredientGroup = ParsedIngredientGroup()

                        // Fill ingredient group name
                        val ingredientSectionName = ingredientSet.select("h4").first()
                        if (ingredientSectionName != null) {
                            parsedIngredientGroup.name = ingredientSectionName.text().htmlStripped()
                        }

                        // Fill ingredients
                        val ingredients = ingredientSet.select("ul[class*=ingredients]").first()
                        if (ingredients != null) {
                            val parsedIngredients = ArrayList<ParsedIngredient>()
                            ingredients.select("li").forEach { li ->
                                parsedIngredients.add(RecipeUtils.parseIngredientText(context, li.text().htmlStripped()))
                            }
                            parsedIngredientGroup.ingredients = parsedIngredients
                            parsedIngredientGroups.add(parsedIngredientGroup)
                        }
                    }
                    parsedRecipe?.ingredientGroups = parsedIngredientGroups

                    // Search steps
                    val parsedStepGroups = java.util.ArrayList<ParsedStepGroup>()
                    val stepsElem = document.select("div[class*=recipe_steps]").first()
                    if (stepsElem != null) {
                        // hasSteps depends only on this container existing, so a page whose step
                        // paragraphs are all empty still completes, with an empty step list.
                        hasSteps = true
                        val stepGroupElems = stepsElem.select("div[class=step]")
                        // Paragraphs from every div.step are gathered into this one group, in page
                        // order; text that is empty after stripping tags and bullet or number
                        // prefixes is skipped.
                        val parsedStepGroup = ParsedStepGroup()
                        val parsedSteps = java.util.ArrayList<ParsedStep>()
                        for (stepGroupElem in stepGroupElems) {
                            val stepElems = stepGroupElem.select("p")
                            for (stepElem in stepElems) {
                                val stepText = stepElem.text().htmlStripped().bulletNumberingPrefixStripped()
                                if (stepText.isNotEmpty()) {
                                    val parsedStep = ParsedStep()
                                    parsedStep.stepText = stepText
                                    parsedSteps.add(parsedStep)
                                }
                            }
                        }
                        parsedStepGroup.steps = parsedSteps
                        parsedStepGroups.add(parsedStepGroup)
                    }

                    // Save parsed steps to variable
                    parsedRecipe?.stepGroups = (parsedStepGroups)
                }

                // Set imported URL and home page
                parsedRecipe?.importedUrl = url
                // Set on every run, but the recipe only leaves this method when all three flags
                // are true.
                parsedRecipe?.importedFrom = hostUrl

                // Set parsingCompleted
                parsingCompleted = (parsedSuccessfully and hasIngredients and hasSteps)

                // Return parsed recipe
                if (parsingCompleted) {
                    // Passes the field, not a copy, so a later parseRecipe call on this instance
                    // replaces the field rather than the object already handed out.
                    completionHandler(this@BarbecueBibleRecipeParser.parsedRecipe)
                } else {
                    completionHandler(null)
                }

            } catch (e: Exception) {

                // Download or parsing errors are logged and reported as null, so the caller still
                // gets a callback.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)

            }
        }
    }

    /**
     * Lowercases each meta's content with Locale.ROOT and keeps every category whose
     * parsingPossibleNotations contains it; the set merges duplicates when several metas map to
     * the same category, and no match at all, including no metas, yields listOf(OTHER).
     */
    private fun getCategoriesFromKeywords(metas: Elements): List<RecipeCategory>
    {
        val result: MutableSet<RecipeCategory> = mutableSetOf()
        for (elem in metas)
        {
            val keywords = elem.attr("content")
            val categories = RecipeCategory.allDisplayValues().filter {
                it.parsingPossibleNotations.contains(keywords.lowercase(Locale.ROOT))
            }
            result.addAll(categories)
        }
        if (result.isEmpty())
        {
            result.add(RecipeCategory.OTHER)
        }
        return result.toList()
    }

}
