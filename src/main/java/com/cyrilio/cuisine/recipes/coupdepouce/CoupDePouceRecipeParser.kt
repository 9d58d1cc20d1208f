/*
 * Scrapes a Coup de Pouce recipe page into a French ParsedRecipe, using the parseRecipe /
 * parsedRecipe / parseRecipeInfo / parseIngredients / parseSteps / completionHandler path.
 * parseRecipe launches a coroutine on the main dispatcher and downloads the HTML. It creates a
 * fresh parsedRecipe, then scans header, section, div and aside elements. For matching sections it
 * hands off to parseRecipeInfo, parseIngredients and parseSteps, which write into that same shared
 * field, so they depend on parseRecipe creating it first. The completionHandler gets the recipe
 * only when a title and all three sections were found, and gets null otherwise or on any
 * exception.
 */
package com.cyrilio.cuisine.recipes.coupdepouce

import android.content.Context

import com.cyrilio.cuisine.R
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
import com.cyrilio.cuisine.utils.bulletNumberingPrefixStripped
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jsoup.nodes.Element

import timber.log.Timber

class CoupDePouceRecipeParser : RecipeParser() {

    companion object {
        const val hostUrl = "https://www.coupdepouce.com"
    }

    /**
     * Shared by all parse methods; each parseRecipe call replaces it before any helper runs, and
     * the helpers only fill fields on the current instance.
     */
    private var parsedRecipe: ParsedRecipe? = null
    /**
     * Because the coroutine runs on Dispatchers.Main, completionHandler is invoked from the main
     * dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText: String = "Coup De Pouce"
    
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                // The flags record that each part was found, not that it parsed cleanly: the
                // helpers catch their own exceptions, so a section that failed midway still sets
                // its flag.
                var done = false
                var recipeNameSet = false
                var recipeInfoSet = false
                var recipeIngredientsSet = false
                var recipeStepsSet = false
                
                val document = downloadHTMLDocument(url)
                
                parsedRecipe = ParsedRecipe()
                parsedRecipe?.language = RecipeLanguage.FRENCH
                
                var elements = document.select("header")
                for (element in elements) {
                    val elementClass = element.attr("class")
                    // Class matching is a substring test on the whole class attribute, and a later
                    // matching header overwrites the name from an earlier one.
                    if (elementClass.contains("recipe-header")) {
                        val titleElements = element.select("h1")
                        if (!titleElements.isEmpty()) {
                            val titleElement = titleElements.first()
                            titleElement?.let {
                                parsedRecipe?.name = it.text().htmlStripped()
                            }
                            recipeNameSet = true
                        }
                    }
                }

                elements = document.select("section")
                    // The branch order decides ties: a class containing both "recipe-infos" and
                    // "method" goes only to parseRecipeInfo, and a repeated section type is parsed
                    // again, replacing earlier results.
                    for (element in elements) {
                        val elementClass = element.attr("class")
                        if (elementClass.contains("recipe-infos")) {
                            parseRecipeInfo(element)
                            recipeInfoSet = true
                        } else if (elementClass.contains("ingredients")) {
                            parseIngredients(context, element)
                            recipeIngredientsSet = true
                        } else if (elementClass.contains("method")) {
                            parseSteps(element)
                            recipeStepsSet = true
                        }
                    }

                elements = document.select("div")
                for (element in elements) {
                    val elementClass = element.attr("class")
                    if (elementClass.contains("recipe-main-image")) {
                        // For a srcset such as "a.jpg 1x, b.jpg 2x" the whitespace split yields
                        // "a.jpg"; for "a.jpg, b.jpg" it yields "a.jpg," and removeSuffix drops
                        // the comma.
                        val sourceElements = element.select("source")
                        if (!sourceElements.isEmpty()) {
                            val sourceElement = sourceElements.first()
                            sourceElement?.let {
                                // Only the first candidate of the first source's srcset is kept. A
                                // later matching div overwrites an earlier one.
                                parsedRecipe?.imageUrl = sourceElement.attr("srcset").trim().split(Regex("\\s+")).first().removeSuffix(",")
                            }
                        }
                    }
                }

                elements = document.select("aside")
                val recipeCategories: MutableSet<RecipeCategory> = mutableSetOf()
                for (element in elements) {
                    val elementClass = element.attr("class")
                    if (elementClass.contains("tags")) {
                        val elementList = element.select("li")
                        for (elementItem in elementList) {
                            // Tag text is lowercased before lookup, so the notations are matched
                            // in lowercase; one tag may match several categories, and the set
                            // keeps each category once.
                            val category = elementItem.text().htmlStripped().lowercase()
                            for (categoryItem in RecipeCategory.allDisplayValues()) {
                                if (categoryItem.parsingPossibleNotations.contains(category)) {
                                    recipeCategories.add(categoryItem)
                                }
                            }
                        }
                    }
                }
                // A recipe with no recognised tag, or no tags aside at all, still gets exactly one
                // category.
                if (recipeCategories.isEmpty()) {
                    recipeCategories.add(RecipeCategory.OTHER)
                }
                parsedRecipe?.categories = recipeCategories.toList()
                
                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl
            
                // All four must be true; for example, a page with title, info and ingredients but
                // no method section reports null even though most fields were filled.
                done = recipeNameSet && recipeInfoSet && recipeIngredientsSet && recipeStepsSet
                
                if (done) {
                    completionHandler(parsedRecipe)
                } else {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                // Any exception thrown outside the helpers, including from the download, ends the
                // parse with a logged error and a null result.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    // ==============================================
    // Private
    // ==============================================

    private fun parseRecipeInfo(section: Element) {
        try {
            // The type persists across spans: a "cat" span sets it and every following "value"
            // span is read under it until the next "cat" span changes it.
            var type = RecipeInfoType.Ignore
            val elements = section.select("span")
            for (element in elements) {
                val itemClass = element.attr("class")
                // Unlike the section matching, this is an exact, case-insensitive comparison of
                // the class attribute.
                if (itemClass.equals("cat", true)) {
                    val infoText = element.text().htmlStripped()
                    type = when {
                        infoText.contains("Pr\u00e9paration", true) -> {
                            RecipeInfoType.PreparationTime
                        }
                        infoText.contains("Cuisson", true) -> {
                            RecipeInfoType.CookingTime
                        }
                        infoText.contains("Portion(s)", true) -> {
                            RecipeInfoType.Portions
                        }
                        else -> {
                            RecipeInfoType.Ignore
                        }
                    }
                } else if (itemClass.equals("value", true)) {
                    when (type) {
                        RecipeInfoType.PreparationTime -> {
                            parsedRecipe?.preparationTime = element.text().convertTimeWordedStringToSeconds()
                        }
                        RecipeInfoType.CookingTime -> {
                            parsedRecipe?.cookingTime = element.text().convertTimeWordedStringToSeconds()
                        }
                        RecipeInfoType.Portions -> {
                            // Only the leading word counts: "4 portions" gives 4, while "4-6
                            // portions" or an empty value throws NumberFormatException and falls
                            // back to the default.
                            val valueComponents = element.text().split(" ")
                            if (!valueComponents.isEmpty()) {
                                try {
                                    parsedRecipe?.portions = valueComponents[0].toInt()
                                } catch (ex: NumberFormatException) {
                                    parsedRecipe?.portions = Constants.defaultRecipePortions
                                }
                            }
                        }
                        else -> {}
                    }
                }
            }
        } catch (e: Exception) {
            // Catching here lets parseRecipe continue, but any info spans after the failing one
            // are left unread.
            Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        }
    }

    private fun parseIngredients(context: Context, section: Element) {
        try {
            var ingredientGroupList = mutableListOf<ParsedIngredientGroup>()
            var ingredients = mutableListOf<ParsedIngredient>()
            // The first group is named with the localized "ingredients" string and is kept only if
            // items appear before the first h6 heading.
            var group = ParsedIngredientGroup()
            group.name = context.getString(R.string.ingredients)
            // allElements walks the section and all its descendants in document order, so each h6
            // heading closes the group built so far and starts a new one named after its own text.
            for (item in section.allElements) {
                if (item.nodeName() == "h6") {
                    if (!ingredients.isEmpty()) {
                        group.ingredients = ingredients
                        ingredientGroupList.add(group)
                    }
                    group = ParsedIngredientGroup()
                    group.name = item.text().htmlStripped()
                    ingredients = mutableListOf()
                } else if (item.nodeName() == "li") {
                    val itemClass = item.attr("class")
                    // Only list items whose class contains "itemListe" count, and of those only
                    // the first label's text is parsed.
                    if (itemClass.contains("itemListe")) {
                        val elements = item.select("label")
                        if (!elements.isEmpty()) {
                            elements.first()?.let {
                                val ingredientText = it.text().htmlStripped()
                                val ingredient = RecipeUtils.parseIngredientText(context, ingredientText)
                                ingredients.add(ingredient)
                            }
                        }
                    }
                }
            }
            
            // This fallback runs whenever the current group is empty, which includes the case
            // where earlier h6 groups were filled but the last heading had no items; the fallback
            // ingredients then go into that last group.
            if (ingredients.isEmpty()) {
                    var ingredientsString = section.html()
                    var removeSubString = section.select("h4")?.first()?.toString()
                    removeSubString?.let {
                        // removePrefix only removes the h4 markup if the section's HTML starts
                        // with it exactly, and the nutritional-facts block is removed only if it
                        // comes right after that.
                        ingredientsString = ingredientsString.removePrefix(removeSubString).trim()
                    }
                    removeSubString = section.select("section[class*=nutritional-facts]")?.first()?.toString()
                    removeSubString?.let {
                        ingredientsString = ingredientsString.removePrefix(removeSubString).trim()
                    }
                    // Each piece between a newline and a br tag is stripped of HTML and parsed as
                    // one ingredient, with no filtering of the pieces.
                    val ingredientsComponents = ingredientsString.split("\n<br>")
                    for (ingredientText in ingredientsComponents) {
                        val strippedText = ingredientText.htmlStripped()
                        val ingredient = RecipeUtils.parseIngredientText(context, strippedText)
                        ingredients.add(ingredient)
                    }
                }
            
            // Flushes the last group, since headings only flush the group before them.
            if (!ingredients.isEmpty()) {
                group.ingredients = ingredients
                ingredientGroupList.add(group)
            }
            
            parsedRecipe?.ingredientGroups = ingredientGroupList
        } catch (e: Exception) {
            Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        }
    }

    private fun parseSteps(section: Element) {
        try {
            var stepGroupList = mutableListOf<ParsedStepGroup>()
            var steps = mutableListOf<ParsedStep>()
            var group = ParsedStepGroup()
            // Paragraphs are the main path; a section without any p elements falls back to
            // splitting raw HTML.
            val stepElements = section.select("p")
            if (!stepElements.isEmpty()) {
                    for (item in stepElements) {
                        val subStepTextLabel = item.select("strong")
                        // A paragraph containing any strong element is treated as a group heading,
                        // and its whole text, not only the bold part, becomes the group name.
                        if (subStepTextLabel.size > 0) {
                            if (!steps.isEmpty()) {
                                group.steps = steps
                                stepGroupList.add(group)
                            }
                            group = ParsedStepGroup()
                            group.name = item.text().htmlStripped()
                            steps = mutableListOf()
                        } else {
                            // Plain paragraphs become steps with any leading bullet or number
                            // prefix removed.
                            val step = ParsedStep()
                            step.stepText = item.text().htmlStripped().bulletNumberingPrefixStripped()
                            steps.add(step)
                        }
                    }
                } else {
                    var stepsString = section.html()
                    val removeSubString = section.select("h4")?.first()
                    removeSubString?.let {
                        stepsString = stepsString.removePrefix(removeSubString.toString()).trim()
                    }
                    // In the fallback, steps are separated by two br tags, each preceded by a
                    // newline, with a space between; all of them go into the single initial group,
                    // which has no name set.
                    val stepComponents = stepsString.split("\n<br> \n<br>")
                    for (stepText in stepComponents) {
                        val step = ParsedStep()
                        step.stepText = stepText.htmlStripped().bulletNumberingPrefixStripped().trim()
                        steps.add(step)
                    }
                }
            
                // Flushes the final group; a heading with no steps after it is dropped here and by
                // the heading branch alike.
                if (!steps.isEmpty()) {
                    group.steps = steps
                    stepGroupList.add(group)
                }
            
            parsedRecipe?.stepGroups = stepGroupList
        } catch (e: Exception) {
            // A failure keeps stepGroups unchanged from before this call, yet parseRecipe still
            // counts the method section as found.
            Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        }
    }
}
