/*
 * Downloads a recipe page, decodes its JSON-LD script blocks with Moshi into LeCoupDeGraceRecipe,
 * and turns the first block whose type is "Recipe" into a ParsedRecipe. Control runs from
 * parseRecipe through convertToParsedRecipe, which calls getCategoriesFromKeywords. The completion
 * handler gets null when no block matches or when reading fails.
 */
package com.cyrilio.cuisine.recipes.lecoupdegrace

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
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.bulletNumberingPrefixStripped
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import timber.log.Timber
import java.util.Locale

class LeCoupDeGraceRecipeParser: RecipeParser() {

    override val headerText: String
        get() = "Le Coup De Grâce"

    companion object {
        const val hostUrl = "https://lecoupdegrace.ca"
    }

    /**
     * Bound to Dispatchers.Main, so the launched body runs on the main thread, and every call to
     * completionHandler happens there.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)


    override fun parseRecipe(context: Context, url: String, completionHandler: (parsedRecipe: ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val doc: Document = downloadHTMLDocument(url)
                val json_ld_objects: Elements = doc.select("script")
                // The recipe data is embedded as JSON-LD in a script tag
                for (json_ld_object in json_ld_objects) {
                    // compareTo == 0 is an exact, case-sensitive match, so a type attribute with
                    // different casing or extra parameters is skipped.
                    if (json_ld_object.attr("type").compareTo("application/ld+json") == 0) {
                        val jsonStr = json_ld_object.html().trim()
                        if (jsonStr.isNotEmpty()) {
                            val webRecipeAdapter = MoshiUtils.moshiBuilder.adapter(LeCoupDeGraceRecipe::class.java)
                            try {
                                // A JsonDataException from a block whose shape does not fit is
                                // logged, and the loop moves on to the next block. Malformed JSON
                                // raises Moshi's JsonEncodingException instead, which reaches the
                                // outer catch and ends the whole parse with null.
                                val webRecipe: LeCoupDeGraceRecipe? = webRecipeAdapter.fromJson(jsonStr)
                                if (webRecipe != null) {
                                    if (webRecipe.type.compareTo("Recipe") == 0) {
                                        val recipe: ParsedRecipe? = convertToParsedRecipe(context, url, webRecipe)
                                        withContext(Dispatchers.Main) {
                                            completionHandler(recipe)
                                        }
                                        // Stops at the first "Recipe" block, so the handler is
                                        // called exactly once.
                                        return@launch
                                    }
                                }
                            } catch (e: JsonDataException) {
                                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                            }
                        }
                    }
                }
                // Reached only when no script block decoded to a "Recipe".
                completionHandler(null)

            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * The set removes categories matched by more than one word. For example, "Plat principal"
     * splits into "Plat" and "principal", and each word is lowercased before it is looked up in
     * every category's parsingPossibleNotations. Subcategories are matched whole, without
     * splitting.
     */
    private fun getCategoriesFromKeywords(webRecipe: LeCoupDeGraceRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()
        val recipeCategories = webRecipe.recipeCategory.split(" ")
        if (recipeCategories.isNotEmpty()) {
            for (recipeCat in recipeCategories) {
                categories.addAll(RecipeCategory.allDisplayValues().filter { recipeCat.lowercase(Locale.ROOT) in it.parsingPossibleNotations })
            }
        }
        if (webRecipe.recipeSubCategories.isNotEmpty()) {
            for (recipeCat in webRecipe.recipeSubCategories) {
                categories.addAll(RecipeCategory.allDisplayValues().filter { recipeCat.lowercase(Locale.ROOT) in it.parsingPossibleNotations })
            }
        }
        // Guarantees at least one category, so callers never get an empty list.
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }
        return categories.toList()
    }


    private fun convertToParsedRecipe(context: Context, urlString: String, webRecipe: LeCoupDeGraceRecipe): ParsedRecipe {
        val recipe = ParsedRecipe()
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        val parsedSteps = mutableListOf<ParsedStep>()

        recipe.language = RecipeLanguage.FRENCH
        // French is the default, and a page counts as English only when its URL starts with the
        // host followed by "/en/recipe/".
        if (urlString.startsWith("$hostUrl/en/recipe/")) recipe.language = RecipeLanguage.ENGLISH

        for (ingredientText in webRecipe.recipeIngredient) {
            parsedIngredients.add(RecipeUtils.parseIngredientText(context, ingredientText.htmlStripped()))
        }

        // All ingredients go into one unnamed group, because the JSON-LD list carries no grouping.
        val parsedIngredientGroup = ParsedIngredientGroup()
        parsedIngredientGroup.ingredients = parsedIngredients
        recipe.ingredientGroups = mutableListOf(parsedIngredientGroup)

        for (stepText in webRecipe.recipeInstructions) {
            val parsedStep = ParsedStep()
            // HTML is stripped first, so that the bullet or numbering prefix sits at the start of
            // the text when it is removed.
            parsedStep.stepText = stepText.htmlStripped().bulletNumberingPrefixStripped()
            parsedSteps.add(parsedStep)
        }

        val parsedStepGroup = ParsedStepGroup()
        parsedStepGroup.steps = parsedSteps
        recipe.stepGroups = mutableListOf(parsedStepGroup)

        try {
            // Only the first space-separated token is read. "4 portions" gives 4, while "4-6
            // portions" or an empty yield throws NumberFormatException and falls back to the
            // default.
            recipe.portions = webRecipe.recipeYield.split(" ")[0].toInt()
        } catch (e: NumberFormatException) {
            recipe.portions = Constants.defaultRecipePortions
        }

        recipe.categories = getCategoriesFromKeywords(webRecipe)
        recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        // When cookTime is missing or zero, cooking time is derived from total minus prep. For
        // example, prep 900 and total 2700 give 1800. If total does not exceed prep, cooking time
        // stays 0.
        if (recipe.cookingTime == 0) {
            val totalTime = webRecipe.totalTime.convertPTTimeStringToSeconds()
            if (totalTime > recipe.preparationTime) recipe.cookingTime = totalTime - recipe.preparationTime
        }
        recipe.name = webRecipe.name
        // The source ratings are not imported, so every recipe starts unrated.
        recipe.rating = 0.0f
        recipe.numRatings = 0
        // An empty image list leaves imageUrl empty.
        webRecipe.image.firstOrNull()?.let { recipe.imageUrl = it }
        recipe.importedUrl = urlString
        // Records the site's root rather than the page, and the page URL is kept in importedUrl.
        recipe.importedFrom = hostUrl

        return recipe
    }
}
