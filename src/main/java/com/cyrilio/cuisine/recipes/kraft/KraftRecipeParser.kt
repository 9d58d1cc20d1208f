/*
 * Imports a recipe from a Kraft Canada page by downloading its HTML, decoding each LD+JSON script
 * with Moshi and converting the first one typed "Recipe" into a ParsedRecipe. parseRecipe runs in
 * a coroutine on the main dispatcher, hands the decoded web recipe to convertToParsedRecipe and
 * reports the result through completionHandler. convertToParsedRecipe fills in the language, one
 * ingredient group, one step group, portions, categories, times, name, rating and an absolute
 * image URL. It gets the categories from getCategoriesFromKeywords. The handler receives null when
 * no script decodes to a recipe or when reading the page throws.
 */
package com.cyrilio.cuisine.recipes.kraft

import android.content.Context

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebImageStepsRecipe
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.nodes.Document

import timber.log.Timber

class KraftRecipeParser : RecipeParser() {

    companion object {
        /**
         * Site root, used to detect French pages, to complete root-relative image URLs and as
         * importedFrom.
         */
        const val hostUrl = "https://www.kraftcanada.ca"
    }

    override val headerText = "Kraft"

    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(
         context: Context,
         url: String,
         completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch() {

            val doc: Document

            try {
                doc = downloadHTMLDocument(url)
                // Makes sure only the first Recipe-typed script is converted and reported, and
                // tells the code after the loop whether null must still be sent.
                var recipeFound = false

                // Some websites may have more than one LD+JSON script, so go through each script element

                doc.select("script").forEach { jsonElem ->

                    if (jsonElem.attr("type").compareTo("application/ld+json") == 0) {
                        // Script elements with only whitespace are skipped rather than handed to
                        // the JSON decoder.
                        jsonElem.html().trim().let { scriptTrimmed ->

                            if (scriptTrimmed.isNotEmpty()) {
                                val moshi = MoshiUtils.moshiBuilder
                                val adapter =
                                    moshi.adapter(ParsedWebImageStepsRecipe::class.java)

                                try {
                                    adapter.fromJson(scriptTrimmed)?.let { webRecipe ->

                                        if (!recipeFound && webRecipe.type.compareTo("Recipe") == 0) {
                                           recipeFound = true
                                           val recipe = convertToParsedRecipe(context, url, webRecipe)

                                           withContext(Dispatchers.Main) {
                                               completionHandler(recipe)
                                           }
                                        }

                                    } ?: run {
                                        // Nothing decoded; the handler is called once after the loop.
                                    }
                                } catch (ex: JsonDataException) {
                                    // A script that fails to decode is only logged, and the loop
                                    // moves on to the next script.
                                    Timber.e(Exception(
                                        "JSON decode failed - $headerText: ${ex.localizedMessage}"
                                    ))
                                }
                            }

                        }
                    }
                }

                // Reached when the page has no LD+JSON recipe, so the caller still gets a result.
                if (!recipeFound) {
                    completionHandler(null)
                }
            }
            catch (ex: Exception) {
                // Catches any failure, including a failed download, so the handler is given null.
                Timber.e(Exception(
                    "Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"
                ))
                completionHandler(null)
            }
        }
    }

    /**
     * Maps the comma-separated recipe categories to known categories, falling back to OTHER.
     */
    private fun getCategoriesFromKeywords(webRecipe: ParsedWebImageStepsRecipe): List<RecipeCategory> {
        // A set keeps a category once even when several tokens map to it, so "Dinner, dinner"
        // yields a single entry.
        val cats = mutableSetOf<RecipeCategory>()

        // "Main Dish, Chicken" becomes "Main Dish" and "Chicken". Each is lowercased and compared
        // with every category's accepted notations.
        webRecipe.recipeCategory.split(",").map { it.trim() }.forEach { trimmed ->
            cats.addAll(RecipeCategory.allDisplayValues().filter { cat -> cat.parsingPossibleNotations.contains(trimmed.lowercase()) })
        }

        if (cats.isEmpty()) {
            cats.add(RecipeCategory.OTHER)
        }

        return cats.toList()
    }

    private suspend fun convertToParsedRecipe(context: Context,
                                              url: String,
                                              webRecipe: ParsedWebImageStepsRecipe): ParsedRecipe {

        val recipe = ParsedRecipe()
        val ingredients = ArrayList<ParsedIngredient>()
        val steps = ArrayList<ParsedStep>()

        recipe.language = RecipeLanguage.ENGLISH

        // Pages under the host's /fr-ca/ path are marked French, and all others stay English.
        if (url.startsWith("${hostUrl}/fr-ca/")) {
            recipe.language = RecipeLanguage.FRENCH
        }

        for (ingredientText in webRecipe.recipeIngredient) {

            // HTML markup is stripped before the ingredient text is parsed.
            val ingredient = RecipeUtils.parseIngredientText(context, ingredientText.htmlStripped())
            ingredients.add(ingredient)
        }

        val ingredGroup = ParsedIngredientGroup()
        ingredGroup.ingredients = ingredients

        recipe.ingredientGroups = mutableListOf(ingredGroup)

        for (rawStep in webRecipe.recipeInstructions) {
            // Only entries typed HowToStep become steps, and any other instruction type is
            // dropped.
            if (rawStep.type.compareTo("HowToStep") == 0) {

                val step = ParsedStep()
                step.stepText = rawStep.text.htmlStripped()

                steps.add(step)
            }
        }

        val stepGroup = ParsedStepGroup()
        stepGroup.steps = steps
        recipe.stepGroups = mutableListOf(stepGroup)

        // Default portions, used when the yield can't be parsed
        recipe.portions = Constants.defaultRecipePortions

        // The first word of the yield becomes the portion count. "4 servings" gives 4, while
        // "Makes 4" fails on "Makes" and keeps the default.
        webRecipe.recipeYield.split(" ").let { tokens ->
            if (tokens.isNotEmpty()) {
                try {
                    recipe.portions = tokens[0].toInt()
                }
                catch (ex: NumberFormatException) {
                    recipe.portions = Constants.defaultRecipePortions
                }
            }
        }

        recipe.categories = getCategoriesFromKeywords(webRecipe)

        recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()

        try {
            // Percent-encoded names are decoded, so "Mac%20%26%20Cheese" becomes "Mac & Cheese". A
            // malformed escape throws IllegalArgumentException and keeps the raw name.
            recipe.name = URLDecoder.decode(webRecipe.name, "UTF-8")
        }
        catch (ex: UnsupportedEncodingException) {
            recipe.name = webRecipe.name
        }
        catch (ex: IllegalArgumentException) {
            recipe.name = webRecipe.name
        }

        try {
            // A rating that isn't a number becomes 0, and the review count below is handled the
            // same way.
            recipe.rating = webRecipe.aggregateRating.RatingValue.toFloat()
        }
        catch (ex: NumberFormatException) {
            recipe.rating = 0.0f
        }

        try {
            recipe.numRatings = webRecipe.aggregateRating.ReviewCount.toInt()
        }
        catch (ex: NumberFormatException) {
            recipe.numRatings = 0
        }

        recipe.imageUrl = webRecipe.image

        // Make protocol-relative and root-relative image URLs absolute
        if (recipe.imageUrl.startsWith("//")) {
            // A protocol-relative path such as "//cdn/a.jpg" gets the https scheme.
            recipe.imageUrl = "https:"+recipe.imageUrl
        }
        else if (recipe.imageUrl.startsWith("/")) {
            // A path such as "/images/a.jpg" is prefixed with hostUrl.
            recipe.imageUrl = hostUrl+recipe.imageUrl
        }

        // importedUrl keeps the exact page that was parsed, and importedFrom records only the site
        // root.
        recipe.importedUrl = url
        recipe.importedFrom = hostUrl

        return recipe
    }

}
