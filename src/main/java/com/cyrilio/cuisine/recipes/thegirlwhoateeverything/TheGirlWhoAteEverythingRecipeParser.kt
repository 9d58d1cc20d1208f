/*
 * Imports a recipe from the site by downloading the page, finding its JSON-LD script blocks and
 * decoding each one with Moshi into the shared MyGourmetConnection data classes. parseRecipe walks
 * the scripts in page order on a main-dispatcher coroutine. It hands the first Recipe node it
 * finds to convertToParsedRecipe, which builds one ingredient group and one step group and calls
 * getCategoriesFromKeywords to map keywords onto categories. The completion handler gets that
 * recipe, or null when no script yields a Recipe node or an unexpected exception escapes.
 */
package com.cyrilio.cuisine.recipes.thegirlwhoateeverything

import android.content.Context

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.recipes.mygourmet.MyGourmetConnectionRecipe
import com.cyrilio.cuisine.recipes.mygourmet.MyGourmetConnectionRecipeData
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class TheGirlWhoAteEverythingRecipeParser: RecipeParser() {

    companion object {
        const val hostUrl = "https://www.the-girl-who-ate-everything.com"
    }

    override val headerText = "The Girl Who Ate Everything"
    /**
     * Coroutines launched here run on the main dispatcher, so each call to the completion handler
     * in parseRecipe happens on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(context: Context,
                             url: String,
                             completionHandler: (ParsedRecipe?) -> Unit) {

        uiScope.launch {
            try {
                // Any failure while downloading or selecting is caught by the outer handler below,
                // which reports it and passes null.
                val doc = downloadHTMLDocument(url)
                val scripts = doc.select("script")
                // Recipe data is embedded in the page as JSON-LD
                for (script in scripts) {
                    if (script.attr("type") != "application/ld+json") {
                        continue
                    }
                    val jsonData = script.html().trim()
                    if (jsonData.isEmpty()) {
                        continue
                    }

                    // The adapter is looked up again for every JSON-LD script. Decoding targets
                    // the MyGourmetConnection graph shape, so a script with a different shape
                    // either throws JsonDataException or yields no Recipe node.
                    val jsonAdapter = MoshiUtils.moshiBuilder
                        .adapter(MyGourmetConnectionRecipeData::class.java)

                    try {
                        val jsonResponse = jsonAdapter.fromJson(jsonData)
                        jsonResponse?.let {
                            // The completion handler is called once, for the first Recipe node
                            // found in any JSON-LD script.
                            for (recipe in it.graph.filter { rwd -> rwd.type == "Recipe" }) {
                                val parsedRecipe = convertToParsedRecipe(context, url, recipe)
                                withContext(Dispatchers.Main) {
                                    completionHandler(parsedRecipe)
                                }
                                return@launch
                            }
                        }
                    } catch (e: JsonDataException) {
                        Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                        // A script that cannot be decoded is skipped, and the loop goes on to
                        // later scripts.
                    }
                }
                // This is reached only when no script produced a Recipe node, including pages with
                // no JSON-LD at all.
                completionHandler(null)
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: MyGourmetConnectionRecipe): ParsedRecipe {
        var servings: Int? = null
        var prepTime: Int? = null
        var cookTime: Int? = null
        var rating: Float? = null
        var numRatings: Int? = null
        val ingredients: MutableList<ParsedIngredient> = mutableListOf()
        val steps: MutableList<ParsedStep> = mutableListOf()


        for (ingredientText in webRecipe.recipeIngredient) {
            // HTML is stripped before each line goes to the ingredient parser, so markup in the
            // JSON does not reach the parsed text.
            ingredients.add(RecipeUtils.parseIngredientText(context, ingredientText.htmlStripped()))
        }
        val instructions = webRecipe.recipeInstructions
        for (instruction in instructions) {
            // Only entries with non-empty text whose type is HowToStep, compared without regard to
            // case, become steps. Entries of any other type are dropped.
            if (instruction.text.isNotEmpty() &&
                instruction.type.equals("HowToStep", true)
            ) {
                steps.add(ParsedStep().apply {
                    stepText = instruction.text.htmlStripped()
                })
            }
        }

        try {
            // Only the first yield entry is used, and it must be a bare integer such as "8". A
            // value like "8 servings" throws and leaves servings null, so portions falls back to
            // 4. An empty yield list also leaves servings null.
            servings = webRecipe.recipeYield.firstOrNull()?.toInt()
        } catch (ex: NumberFormatException) {
        }

        // Both times are assigned straight from the extension, so whatever it returns, including
        // null, is passed through as preparationTime and cookingTime.
        prepTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        cookTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        try {
            // A rating value that does not parse as a number, such as "", leaves rating null, so
            // the recipe gets 0F. The count below falls back to 0 in the same way.
            rating = webRecipe.aggregateRating.ratingValue.toFloat()
        } catch (ex: NumberFormatException) {
        }
        try {
            numRatings = webRecipe.aggregateRating.ratingCount.toInt()
        } catch (ex: NumberFormatException) {
        }

        val categories = getCategoriesFromKeywords(webRecipe)
        val ingredientGroup = ParsedIngredientGroup().apply {
            this.ingredients = ingredients
        }
        val stepGroup = ParsedStepGroup().apply {
            this.steps = steps
        }

        // Every result has exactly one ingredient group and one step group, and its language is
        // fixed to English.
        return ParsedRecipe().apply {
            name = webRecipe.name
            this.rating = rating ?: 0F
            this.numRatings = numRatings ?: 0
            portions = servings ?: Constants.defaultRecipePortions
            preparationTime = prepTime
            cookingTime = cookTime
            this.categories = categories
            importedFrom = hostUrl
            importedUrl = url
            ingredientGroups = mutableListOf(ingredientGroup)
            stepGroups = mutableListOf(stepGroup)
            language = RecipeLanguage.ENGLISH
            if (webRecipe.image.isNotEmpty()) {
                // Only the first image URL is kept. An empty image list leaves imageUrl at its
                // default.
                imageUrl = webRecipe.image.first()
            }
        }
    }


    private fun getCategoriesFromKeywords(webRecipe: MyGourmetConnectionRecipe): List<RecipeCategory> {
        val categories = mutableSetOf<RecipeCategory>()
        // Keywords are split only on comma plus space. For example, "Dinner, Easy" becomes
        // ["Dinner", "Easy"], while "Dinner,Easy" stays one keyword. An empty string still splits
        // into one empty keyword, so the isNotEmpty check always passes.
        val keywords = webRecipe.keywords.split(", ")
        if (keywords.isNotEmpty()) {
            for (keyword in keywords) {
                // Each lowercased keyword is checked against every category's notations. The set
                // collapses a category matched by several keywords into one entry.
                val categoryMatches = RecipeCategory.allDisplayValues().filter {
                    it.parsingPossibleNotations.contains(keyword.lowercase())
                }
                categories.addAll(categoryMatches)
            }
        }
        // A recipe whose keywords match nothing still gets at least one category.
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.OTHER)
        }
        return categories.toList()
    }

}
