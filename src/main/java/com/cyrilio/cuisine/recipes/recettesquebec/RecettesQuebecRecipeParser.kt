/*
 * Imports one recipe site's HTML page into a ParsedRecipe that is always tagged French.
 * parseRecipe launches a coroutine on the main dispatcher and downloads the document. It reads the
 * name from the header, then passes each recognised section to parseRecipeInfo, parseIngredients
 * or parseSteps, and finally reads the image and category from div elements. The three helpers
 * write into the shared parsedRecipe field, so they only have an effect after parseRecipe has
 * created it; before that, their safe-call writes do nothing. The handler gets the recipe only
 * when the name, info, ingredients and method were all found, and gets null otherwise or on any
 * exception.
 */
package com.cyrilio.cuisine.recipes.recettesquebec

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
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Element
import timber.log.Timber

class RecettesQuebecRecipeParser : RecipeParser() {
    /**
     * Holds the recipe being built. Each parseRecipe call replaces it, and the helpers write into
     * whichever instance is current.
     */
    private var parsedRecipe: ParsedRecipe? = null
    /**
     * completionHandler is invoked from coroutines launched in this main-dispatcher scope.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Also used as the prefix of every error message logged below.
     */
    override val headerText: String = "Recettes Du Québec"

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)
                parsedRecipe = ParsedRecipe()
                parsedRecipe?.language = RecipeLanguage.FRENCH
                // Each flag is set once its element is seen, even if the helper then catches an
                // error and fills nothing. So "found" means the markup exists, not that its
                // contents parsed.
                var nameFound = false
                var infosFound = false
                var ingredientsFound = false
                var instructionsFound = false

                val headerElements = document.select("header")
                for (element in headerElements) {
                    val attributes = element.attr("class")
                    // contains matches substrings of the class attribute. If several headers
                    // match, the last one's first h1 overwrites the name.
                    if (attributes.contains("recipe-header")) {
                        val h1Elements = element.select("h1")
                        if (!h1Elements.isNullOrEmpty()) {
                            h1Elements.first()?.let {
                                parsedRecipe?.name = it.text().htmlStripped()
                            }
                            nameFound = true
                        }
                    }
                }

                // Branch order decides ties: a section whose class contains both "ingredients" and
                // "method" is parsed only as ingredients.
                for (element in document.select("section")) {
                    val attributes = element.attr("class")
                    if (attributes.contains("recipe-infos")) {
                        parseRecipeInfo(element)
                        infosFound = true
                    } else if (attributes.contains("ingredients")) {
                        parseIngredients(context, element)
                        ingredientsFound = true
                    } else if (attributes.contains("method")) {
                        parseSteps(element)
                        instructionsFound = true
                    }
                }

                val divElements = document.select("div")
                val categories = mutableSetOf<RecipeCategory>()
                for (element in divElements) {
                    val attributes = element.attr("class")
                    if (attributes.contains("recipe-main-image")) {
                        val sourceElements = element.select("source")
                        // For a srcset of "a.jpg, b.jpg 2x", splitting on whitespace yields
                        // "a.jpg," and removeSuffix drops the comma. An empty srcset stores an
                        // empty imageUrl.
                        if (!sourceElements.isNullOrEmpty()) {
                            // The first candidate URL of the first source's srcset is stored.
                            sourceElements.first()?.let { parsedRecipe?.imageUrl = it.attr("srcset").trim().split(Regex("\\s+")).first().removeSuffix(",") }
                        }
                    } else if (attributes.contains("categories")) {
                        // Only the first li of each categories div is used. Its lowercased text
                        // can add several categories if it appears in several notation lists, and
                        // the set removes duplicates across divs.
                        val liElements = element.select("li")
                        if (!liElements.isNullOrEmpty()) {
                            liElements.first()?.let {
                                val categoryName = it.text().htmlStripped().lowercase()
                                for (category in RecipeCategory.allDisplayValues()) {
                                    if (category.parsingPossibleNotations.contains(categoryName)) {
                                        categories.add(category)
                                    }
                                }
                            }
                        }
                    }
                }
                // Guarantees the recipe never ends up with an empty category list.
                if (categories.isEmpty()) {
                    categories.add(com.cyrilio.cuisine.data.RecipeCategory.OTHER)
                }
                parsedRecipe?.categories = categories.toList()

                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl

                // All four parts are required. Otherwise the partly filled recipe is discarded and
                // null is reported.
                if (nameFound && infosFound && ingredientsFound && instructionsFound) {
                    completionHandler(parsedRecipe)
                } else {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                // An exception thrown by the handler call above is also caught here, which invokes
                // the handler again with null.
                Timber.e(java.lang.Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Spans alternate between a "cat" label and a "value". infoType carries the label's meaning
     * forward to the following value span. Class names are compared exactly, ignoring case, unlike
     * the contains checks elsewhere.
     */
    private fun parseRecipeInfo(section: Element) {
        try {
            val spanElements = section.select("span")
            // infoType is not reset after a value, so a second value span under the same label
            // overwrites the same field.
            var infoType = RecipeInfoType.Ignore
            for (element in spanElements) {
                val cssClass = element.attr("class")
                if (cssClass.compareTo("cat", true) == 0) {
                    val infoName = element.text().htmlStripped()
                    infoType = when {
                        infoName.contains("Préparation", true) -> RecipeInfoType.PreparationTime
                        infoName.contains("Cuisson", true) -> RecipeInfoType.CookingTime
                        // Plain substring match, so the parentheses are literal characters, not a
                        // pattern.
                        infoName.contains("Portion(s)", true) -> RecipeInfoType.Portions
                        else -> RecipeInfoType.Ignore
                    }
                } else if (cssClass.compareTo("value", true) == 0) {
                    // Only the first space-separated token is parsed. "15 min" gives "15", while
                    // "1h30" or empty text (which splits to [""]) throws NumberFormatException and
                    // falls back to the default.
                    val value = element.text().split(" ")
                    when (infoType) {
                        RecipeInfoType.PreparationTime -> {
                            if (!value.isNullOrEmpty()) {
                                try {
                                    // The number is multiplied by 60 before storing: "15 min" is
                                    // stored as 900.
                                    parsedRecipe?.preparationTime = value[0].toInt() * 60
                                } catch (ex: NumberFormatException) {
                                    parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime
                                }
                            }
                        }
                        RecipeInfoType.CookingTime -> {
                            if (!value.isNullOrEmpty()) {
                                try {
                                    parsedRecipe?.cookingTime = value[0].toInt() * 60
                                } catch (ex: NumberFormatException) {
                                    parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
                                }
                            }
                        }
                        RecipeInfoType.Portions -> {
                            if (!value.isNullOrEmpty()) {
                                try {
                                    // Portions are stored unscaled: "4 portions" gives 4.
                                    parsedRecipe?.portions = value[0].toInt()
                                } catch (ex: NumberFormatException) {
                                    parsedRecipe?.portions = Constants.defaultRecipePortions
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(java.lang.Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        }
    }

    /**
     * Each ul becomes one group, named from an h6 that is its immediately previous sibling.
     * Without one, the name carries over from the previous list, starting from the ingredients
     * string resource. Only li items whose class contains "itemListe" contribute, each through its
     * first label, so a group can end up with no ingredients.
     */
    private fun parseIngredients(context: Context, section: Element) {
        try {
            val ingredientGroups = mutableListOf<ParsedIngredientGroup>()
            var preparation = context.getString(R.string.ingredients)
            for (ingredientsList in section.select("ul")) {
                val parsedIngredients = mutableListOf<ParsedIngredient>()
                val liElements = ingredientsList.select("li")
                val previous = ingredientsList.previousElementSibling()
                if (previous != null && previous.nodeName().compareTo("h6", true) == 0) {
                    preparation = previous.text().htmlStripped()
                }
                for (li in liElements) {
                    val cssClass = li.attr("class")
                    if (cssClass.contains("itemListe")) {
                        val labelElements = li.select("label")
                        if (!labelElements.isNullOrEmpty()) {
                            labelElements.first()?.let { parsedIngredients.add(RecipeUtils.parseIngredientText(context, it.text().htmlStripped())) }
                        }
                    }
                }
                val ingredientGroup = ParsedIngredientGroup()
                // Stripping is applied again here, to both heading text and the resource string.
                ingredientGroup.name = preparation.htmlStripped()
                ingredientGroup.ingredients = parsedIngredients
                ingredientGroups.add(ingredientGroup)
            }
            // Assigned only after every list is processed. An exception midway keeps whatever
            // ingredientGroups the recipe already had.
            parsedRecipe?.ingredientGroups = ingredientGroups
        } catch (e: Exception) {
            Timber.e(java.lang.Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        }
    }

    /**
     * Every p without a strong descendant becomes a step, in document order, inside one unnamed
     * group. Paragraphs containing strong are skipped. A section with no such paragraphs yields a
     * group with zero steps.
     */
    private fun parseSteps(section: Element) {
        try {
            val steps = mutableListOf<ParsedStep>()
            for (step in section.select("p")) {
                var strongElements = step.select("strong")
                if (strongElements.size == 0) {
                    val parsedStep = ParsedStep()
                    parsedStep.stepText = step.text().htmlStripped()
                    steps.add(parsedStep)
                }
            }
            val stepGroup = ParsedStepGroup()
            stepGroup.steps = steps
            parsedRecipe?.stepGroups = mutableListOf(stepGroup)
        } catch (e: Exception) {
            Timber.e(java.lang.Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        }
    }

    companion object {
        /**
         * Stored as importedFrom on every parsed recipe.
         */
        const val hostUrl = "https://www.recettes.qc.ca"
    }
}
