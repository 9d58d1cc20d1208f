/*
 * Imports a recipe from a web page by downloading its HTML, scanning the script tags that hold
 * JSON-LD, decoding each with Moshi into ParsedRachaelRayRecipe, and converting the first block
 * whose type is "Recipe" into a ParsedRecipe. parseRecipe does this in a coroutine on the main
 * dispatcher and reports through completionHandler, passing null when no block matches or an
 * unexpected exception occurs. convertToParsedRecipe builds a single ingredient group and a single
 * step group, reads portions from the yield text, and turns keywords into diet flags and
 * categories through getCategoriesFromKeywords.
 */
package com.cyrilio.cuisine.recipes.rachaelray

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
import com.cyrilio.cuisine.utils.convertP0DTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class RachaelRayRecipeParser: RecipeParser() {

    companion object {
        const val hostUrl = "https://www.rachaelrayshow.com"
    }

    /**
     * Coroutines launched here run on the main thread, so completionHandler is called on the main
     * thread on every path.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText = "Rachael Ray"

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {

        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)
                val linkedDataScripts = document.select("script")

                for (script in linkedDataScripts) {
                    // compareTo equal to 0 is an exact, case-sensitive match, so only scripts
                    // whose type attribute is exactly "application/ld+json" are decoded.
                    if(script.attr("type").compareTo("application/ld+json") == 0) {
                        val jsonString = script.html().trim()

                        if(jsonString.isNotEmpty()) {
                            val moshi = MoshiUtils.moshiBuilder
                            val adapter = moshi.adapter(ParsedRachaelRayRecipe::class.java)

                            try {
                                val webRecipe = adapter.fromJson(jsonString)

                                // A block that decodes to null, or to another type such as a page
                                // or site description, is passed over, so the first "Recipe" block
                                // in document order wins.
                                if (webRecipe == null) {
                                    continue
                                } else if (webRecipe.type.compareTo("Recipe") == 0){
                                    val recipe = convertToParsedRecipe(context, url, webRecipe)
                                    withContext(Dispatchers.Main) {
                                        completionHandler(recipe)
                                    }
                                    return@launch
                                }
                            } catch (j: JsonDataException) {
                                Timber.e(Exception("JSON decode failed - $headerText: ${j.localizedMessage}"))
                                continue
                            }
                        }
                    }
                }
                // Reached only when no script produced a "Recipe" block.
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun getCategoriesFromKeywords(webRecipe: ParsedRachaelRayRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()

        // Each keyword is lowercased and checked against every category's
        // parsingPossibleNotations; the set keeps a category once even when several keywords match
        // it.
        for (category in webRecipe.keywords) {

            categories += RecipeCategory.allDisplayValues()
                    .filter { it.parsingPossibleNotations.contains(category.lowercase()) }

        }

        // Falling back to OTHER means the returned list is never empty.
        if(categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }

        return categories.toList()
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedRachaelRayRecipe): ParsedRecipe {

        //Construct local Recipe object
        val recipe = ParsedRecipe()
        val ingredients = mutableListOf<ParsedIngredient>()
        val steps = mutableListOf<ParsedStep>()

        recipe.language = RecipeLanguage.ENGLISH

        //Format ingredients
        for (ingredientText in webRecipe.recipeIngredient) {
            val parsedIngredient = RecipeUtils.parseIngredientText(context, ingredientText.htmlStripped())
            ingredients.add(parsedIngredient)
        }

        //Add ingredients to list
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredients
        recipe.ingredientGroups = mutableListOf(ingredientGroup)


        //Parse instructions
        for (instruction in webRecipe.recipeInstructions) {
            // Only HowToStep entries become steps; entries with any other type are dropped.
            if(instruction.type.compareTo("HowToStep") == 0) {
                val step = ParsedStep()
                step.stepText = instruction.text.htmlStripped()
                steps.add(step)
            }
        }

        //Add steps to list
        val stepGroup = ParsedStepGroup()
        stepGroup.steps = steps
        recipe.stepGroups = mutableListOf(stepGroup)


        //Set other remaining properties
        recipe.portions = Constants.defaultRecipePortions
        // The first space-separated token is read as the portion count: "4 servings" gives 4,
        // while "Serves 4" throws NumberFormatException and keeps the default. An empty yield
        // splits into one empty token, which also fails to parse and keeps the default.
        val yields = webRecipe.recipeYield.split(" ")
        if (yields.isNotEmpty()) {
            try {
                recipe.portions = yields[0].toInt()
            } catch (nf: NumberFormatException) {
                recipe.portions = Constants.defaultRecipePortions
            }
        }

        // Keywords are lowercased so the diet checks below match regardless of case.
        val keywors = webRecipe.keywords.map {it.lowercase()}

        if(keywors.contains("gluten-free")) {
            recipe.isGlutenFree = true
        }

        if(keywors.contains("dairy-free")) {
            // A dairy-free keyword sets both the milk-free and lactose-free flags.
            recipe.isMilkFree = true
            recipe.isLactoseFree = true
        }

        recipe.categories = getCategoriesFromKeywords(webRecipe)
        recipe.preparationTime = webRecipe.prepTime.convertP0DTTimeStringToSeconds()
        recipe.cookingTime = webRecipe.cookTime.convertP0DTTimeStringToSeconds()
        recipe.name = webRecipe.headline
        recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        recipe.numRatings = webRecipe.aggregateRating.ratingCount
        recipe.imageUrl = webRecipe.image.url
        recipe.importedUrl = url
        // importedUrl keeps the exact page address, while importedFrom records only the site's
        // host URL.
        recipe.importedFrom = hostUrl
        recipe.videoUrl = webRecipe.video.contentUrl

        return recipe
    }
}
