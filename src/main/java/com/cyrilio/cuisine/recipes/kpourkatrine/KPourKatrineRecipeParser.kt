/*
 * Downloads one recipe page and fills a French-language ParsedRecipe from the HTML with jsoup
 * selectors, all under the first section whose class contains recette-single. The title, the info
 * spans, the image, the ingredient lists and the step lists each come from their own element
 * inside that section. Three local flags record whether the title, ingredients and steps
 * containers were found. The completion handler gets the recipe only when all three are set, and
 * null otherwise. Any exception is logged and also yields null. The parsedRecipe field is replaced
 * at the start of every call, so overlapping calls on one instance share it.
 */
package com.cyrilio.cuisine.recipes.kpourkatrine

import android.content.Context

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeInfoType
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jsoup.nodes.Document

import timber.log.Timber

/**
 * Parser for one site, exposed through the RecipeParser base so callers can pick it by headerText.
 */
class KPourKatrineRecipeParser : RecipeParser() {
    companion object {
        /**
         * Stored as importedFrom on every recipe this parser returns, whether or not parsing
         * succeeds.
         */
        const val hostUrl = "https://www.kpourkatrine.com"
    }


    override val headerText: String
        get() = "K Pour Katrine"

    /**
     * Rebuilt by each parseRecipe call and read back by the completion handler.
     */
    private var parsedRecipe: ParsedRecipe? = null
    /**
     * Work and the completion handler run on the main dispatcher, so callers receive the result on
     * the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                // Download the file
                val docHTML: Document = downloadHTMLDocument(url)

                // Variables for mandatory parsed elements
                var recipeTitleSet = false
                // A flag is set as soon as its container element is found, so a container with no
                // lists still counts as present.
                var recipeIngredientsSet = false
                var recipeStepsSet = false

                // Initialize parsed recipe
                parsedRecipe = ParsedRecipe().apply {
                    language = RecipeLanguage.FRENCH
                }

                // Select result
                val mainSection = docHTML.select("section[class*=recette-single]").first()
                // With no matching section, all three flags stay false and the handler receives
                // null.
                mainSection?.let {

                    // Get title
                    val titleElem = it.select("h1[class*=recette-single__title]").first()
                    titleElem?.let { el ->
                        recipeTitleSet = true
                        parsedRecipe?.name = el.text().htmlStripped()
                    }

                    // Defaults are applied before the info list is read, so a missing or
                    // unparsable value keeps the default.
                    parsedRecipe?.apply {
                        // Default portions
                        portions = Constants.defaultRecipePortions

                        // Default times
                        preparationTime = Constants.defaultRecipePrepTime
                        cookingTime = Constants.defaultRecipeCookTime
                    }

                    // Get infos
                    it.select("ul[class*=recette-single__infos]").first()?.let { el ->
                        val spans = el.select("span")
                        // A small state machine: a label span such as "Préparation" sets the
                        // expected type, and the next span is read as its value. For example, the
                        // spans "Cuisson" and "20 min" set cookingTime from "20 min".
                        var recipeInfoType = RecipeInfoType.Ignore

                        spans.forEach { span ->
                            val text = span.text().htmlStripped()
                            // The value check runs before the label check, so a label span is
                            // never consumed as its own value and each value span resets the state
                            // to Ignore.
                            when (recipeInfoType) {
                                RecipeInfoType.Portions -> {
                                    recipeInfoType = RecipeInfoType.Ignore
                                    // Punctuation becomes spaces and the first token is parsed.
                                    // For example, "4-6 personnes" becomes "4 6 personnes", giving
                                    // 4. A non-numeric first token falls back to the default
                                    // portions.
                                    val strArray = span.text().htmlStripped().split(Regex("\\p{Punct}")).joinToString(" ").split(" ")
                                    if (strArray.isNotEmpty()) {
                                        try { parsedRecipe?.portions = strArray[0].toInt() }
                                        catch (e: NumberFormatException) { parsedRecipe?.portions = Constants.defaultRecipePortions }
                                    }
                                }

                                RecipeInfoType.PreparationTime -> {
                                    recipeInfoType = RecipeInfoType.Ignore
                                    parsedRecipe?.preparationTime = text.convertTimeWordedStringToSeconds()
                                }

                                RecipeInfoType.CookingTime -> {
                                    recipeInfoType = RecipeInfoType.Ignore
                                    parsedRecipe?.cookingTime = text.convertTimeWordedStringToSeconds()
                                }

                                else -> {}
                            }

                            // Labels must match exactly apart from letter case, so extra words in
                            // a label span are not recognised.
                            if (text.equals("Portions", true))
                                recipeInfoType = RecipeInfoType.Portions
                            else if (text.equals("Préparation", true))
                                recipeInfoType = RecipeInfoType.PreparationTime
                            else if (text.equals("Cuisson", true))
                                recipeInfoType = RecipeInfoType.CookingTime
                        }
                    }

                    // Get the recipe image
                    it.select("img[src]").first()?.let { el ->
                        parsedRecipe?.imageUrl = el.attr("src")
                    }

                    // There can be several list of ingredients
                    val parsedIngGrpList = mutableListOf<ParsedIngredientGroup>()

                    // Get all ingredients
                    it.select("div[class*=recette-single__ingredients-preparations]").first()?.let { el ->
                        val listEl = el.select("ul")
                        recipeIngredientsSet = true

                        // Each ul becomes one ingredient group, in document order, even if it
                        // holds no li.
                        listEl.forEach { ul ->
                            val parsedIngList = arrayListOf<ParsedIngredient>()

                            // select also returns li elements nested deeper inside this ul.
                            val liEl = ul.select("li")

                            // Create a parsed ingredient group
                            val parsedIngGrp = ParsedIngredientGroup()

                            // Get the name of the ingredients group
                            ul.previousElementSibling()?.let { el2 ->
                                when (el2.nodeName().lowercase()) {
                                    "p" -> parsedIngGrp.name = el2.text().htmlStripped()
                                    "h5" -> parsedIngGrp.name = el2.text().htmlStripped()

                                    else -> {}
                                }
                            }

                            liEl.forEach { li ->
                                // Read the ingredient details
                                val text = li.text().htmlStripped()
                                // Each li text is handed whole to the shared ingredient parser,
                                // which needs the Context.
                                val parsedIng = RecipeUtils.parseIngredientText(context, text)

                                // Add ingredient to temporary array
                                parsedIngList.add(parsedIng)
                            }

                            // Add list of ingredients to ingredient group
                            parsedIngGrp.ingredients = parsedIngList

                            // Add ingredient group to the recipe
                            parsedIngGrpList.add(parsedIngGrp)
                        }

                        // Add list of ingredient groups to the recipe
                        parsedRecipe?.ingredientGroups = parsedIngGrpList
                    }

                    // There can be several lists of steps
                    val parsedStepGrpList = mutableListOf<ParsedStepGroup>()

                    // Steps come from a separate container, and each ol inside it becomes one step
                    // group.
                    it.select("div[class*=recette-single__preparations]").first()?.let { el ->
                        val listEl = el.select("ol")
                        recipeStepsSet = true

                        listEl.forEach { ol ->
                            val parsedStepList = arrayListOf<ParsedStep>()

                            val liEl = ol.select("li")

                            // Create a parsed step group
                            val parsedStepGrp = ParsedStepGroup()

                            // Get the name of the step group
                            ol.previousElementSibling()?.let { el3 ->
                                when (el3.nodeName().lowercase()) {
                                    "p" -> parsedStepGrp.name = el3.text().htmlStripped()
                                    else -> {}
                                }
                            }

                            liEl.forEach { li ->
                                // Create a parsed step
                                val parsedStep = ParsedStep()
                                parsedStep.stepText = li.text().htmlStripped()
                                // Add to list of parsed steps
                                parsedStepList.add(parsedStep)
                            }

                            // Add list of steps to step group
                            parsedStepGrp.steps = parsedStepList

                            // Add step group to the recipe
                            parsedStepGrpList.add(parsedStepGrp)
                        }

                        // Add list of step group to the recipe
                        parsedRecipe?.stepGroups = parsedStepGrpList
                    }
                }

                // Additional parsed elements
                parsedRecipe?.categories = listOf(RecipeCategory.OTHER)
                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl

                // Check mandatory parsed element
                if (recipeTitleSet && recipeIngredientsSet && recipeStepsSet) {
                    completionHandler(parsedRecipe)
                } else {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                // The error is logged, not rethrown, so the caller only ever sees a recipe or
                // null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }
}
