/*
 * Downloads one recipe page in a coroutine on the main dispatcher and reads its recette-details
 * content block. From it the code fills the title, image, optional video, preparation and cooking
 * times, portions, one ingredient group and one step group, plus a fixed poultry category and the
 * source URLs. The recipe being built lives in the parsedRecipe field, and every step writes to it
 * through safe calls. Three local flags record whether a title, any ingredient and any step were
 * found. The handler receives the recipe only when all three flags are set, and receives null
 * otherwise, including when the download or the parsing throws.
 */
package com.cyrilio.cuisine.recipes.canardslacbrome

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
import org.jsoup.nodes.Document
import timber.log.Timber

class CanardsLacBromeRecipeParser: RecipeParser() {

    companion object {
        /**
         * Stored as importedFrom on each recipe that is built, whatever URL was actually parsed.
         */
        const val hostUrl = "https://canardsdulacbrome.com"
    }

    override val headerText = "Canards du Lac Brome"
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Replaced by a fresh ParsedRecipe at the start of each parse, and this same object is what
     * the handler receives on success.
     */
    private var parsedRecipe: ParsedRecipe? = null

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                // Parse the HTML
                val doc: Document = downloadHTMLDocument(url)

                // For validation
                var hasTitle = false
                var hasIngredients = false
                var hasSteps = false

                // Create our parsed recipe
                parsedRecipe = ParsedRecipe()

                // Default language
                parsedRecipe?.language = if (LanguageUtils.isAppFrench()) RecipeLanguage.FRENCH else RecipeLanguage.ENGLISH

                // Get content
                val contentDiv = doc.select("div[class*=recette-details]").first()
                // Without this block none of the flags are set, so the handler receives null.
                if (contentDiv != null) {

                    // -- Find the title --
                    val nameH1 = contentDiv.select("h1").first()
                    if (nameH1 != null) {
                        hasTitle = true
                        val nameStr = nameH1.text()
                        parsedRecipe?.name = nameStr.htmlStripped()
                    }

                    // Find the recipe image
                    val imageEl = contentDiv.select("img[class*=wp-post-image]").first()
                    // Only protocol-relative sources get "https:", while root-relative and
                    // absolute sources are stored as found.
                    if (imageEl != null) {
                        var imageUrl = imageEl.attr("src")
                        if (imageUrl.startsWith("//"))
                            imageUrl = "https:$imageUrl"
                        parsedRecipe?.imageUrl = imageUrl
                    }

                    // Default times just in case they are not set
                    parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
                    parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime
                    parsedRecipe?.portions = Constants.defaultRecipePortions

                    // -- Find video
                    val videoEl = contentDiv.select("a[class*=_js-popup-video]").first()
                    if (videoEl != null) {
                        // Set URL
                        parsedRecipe?.videoUrl = videoEl.attr("href")
                    }

                    // -- Find times and portions
                    val liElements = contentDiv.select("li")
                    // Every li in the content block is checked, including the ingredient and step
                    // items, and the first label that matches ends the checks for that item.
                    for (el in liElements) {
                        // Labels are matched without regard to case, but replace removes only the
                        // exact-case text, so "Préparation : 15 minutes" becomes "15 minutes"
                        // before it is turned into seconds. The cooking check also accepts
                        // "Cuisson :" without the trailing space that replace removes.
                        val infoString = el.text().htmlStripped()

                        // Find preparation time
                        if (infoString.contains(other = "Pr\u00e9paration : ", ignoreCase = true) || infoString.contains(other = "Preparation : ", ignoreCase = true)) {

                            // Set string
                            parsedRecipe?.preparationTime = infoString.replace("Pr\u00e9paration : ", "").replace("Preparation : ", "").convertTimeWordedStringToSeconds()

                            // Continue
                            continue
                        }

                        // Find cooking time
                        if (infoString.contains(other = "Cuisson :", ignoreCase = true) || infoString.contains(other = "Cooking :", ignoreCase = true)) {

                            // Set string
                            parsedRecipe?.cookingTime = infoString.replace("Cuisson : ","").replace("Cooking : ","").convertTimeWordedStringToSeconds()

                            // Continue
                            continue
                        }

                        // Find portions
                        if (infoString.contains(other = "Portions : ", ignoreCase = true)) {

                            // Get string
                            val stringSplit = infoString.replace("Portions : ", "").split(" ")
                            // Only the first word after the label is read, so "Portions : 4
                            // personnes" gives 4, while a first word such as "4-6" throws and
                            // falls back to the default.
                            try {
                                parsedRecipe?.portions = stringSplit.first().toInt()
                            }
                            catch (e: NumberFormatException) {
                                // Use a default value
                                parsedRecipe?.portions = Constants.defaultRecipePortions
                            }

                            // Continue
                            continue
                        }
                    }

                    // No rating available
                    parsedRecipe?.rating = 0f
                    parsedRecipe?.numRatings = 0

                    // Set up 2 arrays : ingredients and steps
                    val parsedIngredients = mutableListOf<ParsedIngredient>()
                    val parsedSteps = mutableListOf<ParsedStep>()

                    // -- Find ingredients
                    val ingredientsListHeader = contentDiv.select("ul[class=list]").first()
                    // Only the first ul whose class is exactly "list" is read, and its items all
                    // go into a single group. If the list exists but has no li, an empty group is
                    // still set but validation fails.
                    if (ingredientsListHeader != null) {

                        val ingredientElements = ingredientsListHeader.select("li")
                        for (ingredientEl in ingredientElements) {
                            hasIngredients = true
                            val ingredientString = ingredientEl.text().htmlStripped()
                            // Each item's stripped text is parsed with the context by
                            // RecipeUtils.parseIngredientText, one ParsedIngredient per li.
                            parsedIngredients.add(RecipeUtils.parseIngredientText(context, ingredientString))
                        }

                        // Create groups
                        val parsedIngredientGroup = ParsedIngredientGroup()
                        parsedIngredientGroup.ingredients = parsedIngredients
                        parsedRecipe?.ingredientGroups = mutableListOf(parsedIngredientGroup)
                    }

                    // -- Find steps
                    val stepsListHeader = contentDiv.select("ol[class*=list-numbers]").first()
                    // Steps come from the first ol whose class contains list-numbers, and each li
                    // becomes a step that holds only its text.
                    if (stepsListHeader != null) {

                        val stepsElements = stepsListHeader.select("li")
                        for (stepEl in stepsElements) {
                            hasSteps = true
                            val parsedStep = ParsedStep()
                            val stepString = stepEl.text().htmlStripped()
                            parsedStep.stepText = stepString
                            parsedSteps.add(parsedStep)
                        }

                        // Create groups
                        val parsedStepGroup = ParsedStepGroup()
                        parsedStepGroup.steps = parsedSteps
                        parsedRecipe?.stepGroups = mutableListOf(parsedStepGroup)
                    }

                    // Default categories
                    parsedRecipe?.categories = listOf(RecipeCategory.POULTRY)

                    // URL and site information
                    parsedRecipe?.importedUrl = url
                    // importedUrl keeps the requested URL while importedFrom is always the fixed
                    // host.
                    parsedRecipe?.importedFrom = hostUrl
                }

                // See if valid
                if (hasTitle && hasIngredients && hasSteps) {
                    // The handler gets the shared field object built above.
                    completionHandler(parsedRecipe)
                }
                else {
                    completionHandler(null)
                }
            }
            catch (e: Exception) {
                // Any exception is logged with the site name and reported to the caller as null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }
}
