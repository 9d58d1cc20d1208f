/*
 * Imports a Rebel Recipes page by downloading its HTML, finding the ld+json script blocks and
 * decoding each one with Moshi into RebelRecipesRecipeData. parseRecipe walks the scripts in
 * document order and passes the first entry whose type mentions Recipe to convertToParsedRecipe.
 * That method fills a ParsedRecipe from the ingredients, the HowToSection steps, the yield, the
 * times and the image, and gets its categories from getCategoriesFromKeywords. The work runs in a
 * coroutine, and the result goes to the caller through the completion handler instead of being
 * returned.
 */
package com.cyrilio.cuisine.recipes.rebelrecipes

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
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class RebelRecipesRecipeParser : RecipeParser() {

    companion object {
        /**
         * Stored as importedFrom on every recipe this parser converts.
         */
        const val hostUrl = "https://www.rebelrecipes.com"
    }

    /**
     * Each parseRecipe call launches here on the main dispatcher, so the completion handler runs
     * on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    override val headerText = "Rebel Recipes"


    /**
     * Entry point for parse a recipe.
     */
    override fun parseRecipe(context: Context, url: String, completionHandler: (recipe: ParsedRecipe?) -> Unit) {
        // completionHandler fires once: with the first "Recipe" entry of any ld+json script, or
        // with null when no script holds one.
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)
                val scripts = doc.select("script")
                for (script in scripts) {
                    // The type must match exactly; scripts with any other type are skipped.
                    if (script.attr("type").compareTo("application/ld+json") == 0) {
                        var content = script.html().trim()
                        // Empty script bodies are skipped before decoding.
                        if (content.isNotEmpty()) {
                            val adapter = MoshiUtils.moshiBuilder.adapter(RebelRecipesRecipeData::class.java)
                            try {
                                val recipeData = adapter.fromJson(content)
                                if (recipeData != null) {
                                    for (webRecipe in recipeData.recipes) {
                                        // This uses contains, not equality, so any type string
                                        // that includes Recipe qualifies. The first match wins,
                                        // and later scripts are never inspected.
                                        if (webRecipe.type.contains("Recipe")) {
                                            val importedRecipe = convertToParsedRecipe(context, url, webRecipe)
                                            withContext(Dispatchers.Main) {
                                                completionHandler(importedRecipe)
                                            }
                                            return@launch
                                        }
                                    }
                                }
                            } catch (exc: JsonDataException) {
                                // A data mismatch only skips this script, and the loop moves on to
                                // the next ld+json block.
                                Timber.e(Exception("JSON decode failed - $headerText: ${exc.localizedMessage}"))
                            }
                        }
                    }
                }
                completionHandler(null)

            } catch (exc: Exception) {
                // Download errors, JSON failures other than JsonDataException and errors during
                // conversion all end here with a null result.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${exc.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Generates a list of supported RecipeCategories from the given keywords.
     */
    private fun getCategoriesFromKeywords(webRecipe: RebelRecipesRecipe): List<RecipeCategory> {
        // A set, so a category matched by several keywords appears once; for example, "Dinner" and
        // "dinner" both add the same category a single time.
        val categories = mutableSetOf<RecipeCategory>()

        for (category in webRecipe.recipeCategory) {
            // The keyword is lowercased and compared against each category's notations.
            categories.addAll(RecipeCategory
                    .allDisplayValues()
                    .filter{ it.parsingPossibleNotations.contains(category.lowercase()) }
            )
        }

        // Recipes with no recognised keyword still get one category.
        if (categories.isEmpty()) {
            categories.add(RecipeCategory.VEGETARIAN)
        }
        return categories.toList()
    }

    /**
     * Creates a parsed recipe object from the JSON-LD web recipe.
     */
    private fun convertToParsedRecipe(context: Context, url: String, webRecipe: RebelRecipesRecipe): ParsedRecipe {
        val importedRecipe = ParsedRecipe()
        val ingredients: MutableList<ParsedIngredient> = mutableListOf()
        val stepGroups: MutableList<ParsedStepGroup> = mutableListOf()

        importedRecipe.language = RecipeLanguage.ENGLISH


        // Ingredients
        for (ingredient in webRecipe.recipeIngredient) {
            // Each ingredient string is stripped of HTML before it is parsed into amount and name.
            ingredients.add(RecipeUtils.parseIngredientText(context, ingredient.htmlStripped()))
        }
        // All ingredients go into a single unnamed group.
        val ingredientGroup = ParsedIngredientGroup()
        ingredientGroup.ingredients = ingredients
        importedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

        // Step Groups
        for (howToSection in webRecipe.recipeInstructions) {

            // Only HowToSection entries are read, so top-level HowToStep entries are dropped.
            if (howToSection.type.compareTo("HowToSection") != 0)
                continue

            val steps: MutableList<ParsedStep> = mutableListOf()
            val stepGroup = ParsedStepGroup()
            stepGroup.name = howToSection.name
            for (instruction in howToSection.itemListElement) {

                if (instruction.type.compareTo("HowToStep") != 0)
                    continue

                val step = ParsedStep()
                step.stepText = instruction.text.htmlStripped()
                steps.add(step)
            }
            stepGroup.steps = steps
            // A section without any HowToStep still becomes an empty step group.
            stepGroups.add(stepGroup)
        }
        importedRecipe.stepGroups = stepGroups

        importedRecipe.portions = webRecipe.recipeYield
        // A yield of 0, which may also mean it was missing, falls back to the default portion
        // count.
        if (importedRecipe.portions == 0) {
            importedRecipe.portions = Constants.defaultRecipePortions
        }

        importedRecipe.categories = getCategoriesFromKeywords(webRecipe)
        // The prep and cook durations are converted to seconds by the imported string extension.
        importedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        importedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
        importedRecipe.name = webRecipe.name
        // Ratings are never imported; they always start at zero.
        importedRecipe.rating = 0.0f
        importedRecipe.numRatings = 0
        // An empty image list leaves imageUrl empty.
        webRecipe.image.firstOrNull()?.let { importedRecipe.imageUrl = it }
        // importedUrl keeps the exact page address, while importedFrom keeps only the site root.
        importedRecipe.importedUrl = url
        importedRecipe.importedFrom = hostUrl

        return importedRecipe
    }
}
