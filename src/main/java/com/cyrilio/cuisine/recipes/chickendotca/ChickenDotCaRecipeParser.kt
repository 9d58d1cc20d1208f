/*
 * Turns one chicken.ca or poulet.ca recipe page into a ParsedRecipe and hands it to the caller
 * through a callback. parseRecipe downloads the page, fills a fresh ParsedRecipe with defaults,
 * then overwrites fields with what jsoup selectors find: name, image, times, portions, video,
 * ingredient groups and step groups. Three flags record whether a name, at least one ingredient
 * and at least one step were found, and the callback gets null unless all three are set. Any
 * exception during download or parsing is logged and also reported as null.
 */
package com.cyrilio.cuisine.recipes.chickendotca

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
import org.jsoup.nodes.Element
import timber.log.Timber

class ChickenDotCaRecipeParser : RecipeParser() {
    companion object {
        /**
         * hostUrl is also stored as importedFrom for every recipe, including recipes imported from
         * the French site.
         */
        const val hostUrl = "https://www.chicken.ca"
        const val frenchHostUrl = "https://www.poulet.ca"
    }

    /**
     * Chosen from the app's language, not the page's, and used in the error log message.
     */
    override val headerText: String = if (LanguageUtils.isAppFrench()) "Poulet.ca" else "Chicken.ca"
    /**
     * Replaced with a new object at the start of each parse, so it only holds the recipe from the
     * most recent call.
     */
    private var parsedRecipe: ParsedRecipe? = null

    // Use the main thread for any UI processing
    private val uiScope = CoroutineScope(Dispatchers.Main)


    /**
     * Parse the text of a full HTML page from the website chicken.ca, or poulet.ca,
     * to see if it represents a single recipe.
     *
     * This page is parsed using jsoup.
     */
    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (result: ParsedRecipe?) -> Unit
    ) {
        // Do all of the parsing in a co-routine
        uiScope.launch {
            // Every failure inside this block, including a failed download, ends in the catch
            // below with a null result.
            try {
                // Download and parse the HTML document in a background thread
                val document = downloadHTMLDocument(url)

                // All three must become true for the recipe to be returned; any one left false
                // makes the result null.
                var foundName = false
                var foundIngredients = false
                var foundSteps = false

                // Defaults are set first so that fields the page lacks keep sensible values
                // instead of staying unset.
                parsedRecipe = ParsedRecipe()
                parsedRecipe?.language = RecipeLanguage.ENGLISH
                // Language is decided only by the URL prefix: a URL starting with the poulet.ca
                // host gives FRENCH, and anything else stays ENGLISH.
                if (url.startsWith(frenchHostUrl)) {
                    parsedRecipe?.language = RecipeLanguage.FRENCH
                }
                parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime
                parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
                parsedRecipe?.portions = Constants.defaultRecipePortions

                // Recipe Name
                var element = document.select("h1[itemprop=name]").first()
                // Only the first matching h1 is used; without it the name is left unset and the
                // result will be null.
                if (element != null) {
                    foundName = true
                    parsedRecipe?.name = element.text().htmlStripped()
                }

                // Recipe Image
                element = document.select("img[class*=media__image]").first()
                if (element != null) {
                    var imageUrl = element.attr("src")
                    if (imageUrl.startsWith("//")) {
                        imageUrl = "https:$imageUrl"
                    }
                    parsedRecipe?.imageUrl = imageUrl
                }

                // Recipe Prep Time and Cook Time
                var elements = document.select("meta")
                // Every meta tag is scanned; if several match the same property, the last one
                // wins.
                for (tempElement in elements) {
                    val propValue = tempElement.attr("itemProp")
                    if (propValue.contains("prepTime")) {
                        val contents = tempElement.attr("content")
                        parsedRecipe?.preparationTime = contents.convertPTTimeStringToSeconds()
                    } else if (propValue.contains("cookTime")) {
                        val contents = tempElement.attr("content")
                        parsedRecipe?.cookingTime = contents.convertPTTimeStringToSeconds()
                    }
                }

                // Recipe Rating and Number of Ratings
                parsedRecipe?.rating = 0.0F
                parsedRecipe?.numRatings = 0

                // Recipe Portions
                element = document.select("span[itemprop*=recipeYield]").first()
                if (element != null) {
                    // A plain number such as "4" gives 4 portions, while text such as "4 to 6"
                    // fails toInt and falls back to the default.
                    try {
                        var portionsString = element.text()
                        portionsString = portionsString.htmlStripped()
                        parsedRecipe?.portions = portionsString.toInt()
                    } catch (e: NumberFormatException) {
                        parsedRecipe?.portions = Constants.defaultRecipePortions
                    }
                }

                // Recipe video url, if any.
                element = document.select("div[class*=media__video]").first()
                // A video URL is set only when the first media__video div contains a contentUrl
                // meta tag.
                if (element != null) {
                    val subElement = element.select("meta[itemprop*=contentUrl]").first()
                    if (subElement != null) {
                        val videoUrl = subElement.attr("content")
                        parsedRecipe?.videoUrl = videoUrl
                    }
                }

                val ingredientGroups = mutableListOf<ParsedIngredientGroup>()
                val stepGroups = mutableListOf<ParsedStepGroup>()

                // Every matching list becomes a group, even one with no ingredients, so empty
                // groups can appear in the result.
                elements = document.select("div[class*=ingredients__list]")
                for (tempElement in elements) {
                    val group = ParsedIngredientGroup()
                    val parsedIngredients = mutableListOf<ParsedIngredient>()

                    // Exact class match here, unlike the substring matches used elsewhere.
                    val ingredientElements = tempElement.select("div[class=ingredient]")
                    // A group is named only when the element immediately before the list is an h3;
                    // otherwise its name is left unset.
                    var siblingElement: Element? = tempElement.previousElementSibling()
                    if (siblingElement != null) {
                        val nodeName = siblingElement.nodeName()
                        if (nodeName.equals("h3", ignoreCase = true)) {
                            group.name = siblingElement.text().htmlStripped()
                        }
                    }
                    for (ingredientElement in ingredientElements) {
                        val parsedIngredient = RecipeUtils.parseIngredientText(
                            context,
                            ingredientElement.text().htmlStripped()
                        )
                        parsedIngredients.add(parsedIngredient)
                        foundIngredients = true
                    }

                    group.ingredients = parsedIngredients
                    ingredientGroups.add(group)
                }

                // Only the first steps section is read; each ol inside it becomes one step group.
                elements = document.select("div[class*=recipe__stepsSection]")
                element = elements.first()
                if (element != null) {
                    elements = element.select("ol")
                    for (tempElement in elements) {
                        val group = ParsedStepGroup()
                        val parsedSteps = mutableListOf<ParsedStep>()

                        // jsoup's select matches all descendants, so items of nested lists are
                        // collected as steps as well.
                        val stepElements = tempElement.select("li")
                        // A step group is named only when the element immediately before the ol is
                        // a p.
                        var siblingElement: Element? = tempElement.previousElementSibling()
                        if (siblingElement != null) {
                            val nodeName = siblingElement.nodeName()
                            if (nodeName.equals("p", ignoreCase = true)) {
                                group.name = siblingElement.text().htmlStripped()
                            }
                        }
                        for (stepElement in stepElements) {
                            foundSteps = true
                            val step = ParsedStep()
                            step.stepText = stepElement.text().htmlStripped()
                            parsedSteps.add(step)
                        }
                        group.steps = parsedSteps
                        stepGroups.add(group)
                    }
                }

                parsedRecipe?.ingredientGroups = ingredientGroups
                parsedRecipe?.stepGroups = stepGroups
                // Every recipe from this site is tagged POULTRY.
                parsedRecipe?.categories = mutableListOf(RecipeCategory.POULTRY)
                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl

                // A page that lacks a name, ingredients or steps is treated as not being a single
                // recipe.
                if ((!foundName) || (!foundIngredients) || (!foundSteps)) {
                    completionHandler(null)
                } else {
                    completionHandler(parsedRecipe)
                }
            } catch (e: Exception) {
                // The error is logged with the header text so the site can be identified, then the
                // caller gets null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }
}
