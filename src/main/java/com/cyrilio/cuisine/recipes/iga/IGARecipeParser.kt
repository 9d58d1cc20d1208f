/*
 * Downloads a recipe page and fills a ParsedRecipe from elements carrying itemprop attributes:
 * title, image, prep and cook times, ingredients, yield and instructions. The work runs in a
 * coroutine on the main dispatcher, and the result goes to completionHandler rather than being
 * returned. Each section scans every matching tag, so when several elements match, the last one in
 * document order wins. The recipe is handed back only when the name, time, ingredient and step
 * flags are all set; otherwise, or on any exception, the handler receives null.
 */
package com.cyrilio.cuisine.recipes.iga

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
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class IGARecipeParser : RecipeParser() {

    override val headerText = "IGA"
    /**
     * Coroutines launched here start on the main dispatcher, so completionHandler is invoked from
     * that dispatcher.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private var parsedRecipe: ParsedRecipe? = null

    companion object {
        /**
         * Also serves as the search engine's base URL and is stored as importedFrom on every
         * recipe parsed here.
         */
        const val hostUrl = "https://www.iga.net"
    }

    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {

        uiScope.launch {
            try {
                // Any exception from the download or the parsing below falls to the final catch
                // and yields null.
                val doc = downloadHTMLDocument(url)

                parsedRecipe = ParsedRecipe()

                // Only URLs under hostUrl followed by "/en/" switch to English; "/fr/" or any
                // other path stays French.
                parsedRecipe?.language = RecipeLanguage.FRENCH

                if (url.startsWith("$hostUrl/en/")) {
                    parsedRecipe?.language = RecipeLanguage.ENGLISH
                }

                // Parse Title Name
                var nameSuccess = false

                for (e in doc.select("h3")) {

                    val itemProp = e.attr("itemprop")

                    // contains() is a substring test, so any itemprop value that includes "name"
                    // matches, and a later match overwrites an earlier name.
                    if (itemProp.contains("name")) {

                        parsedRecipe?.name = e.text().htmlStripped()

                        nameSuccess = true
                    }
                }

                // Parse Image URL
                for (e in doc.select("img")) {

                    val itemProp = e.attr("itemprop")

                    // No flag is set for the image, so a page without one can still succeed.
                    if (itemProp.contains("image")) {

                        parsedRecipe?.imageUrl = e.attr("src").encodeUrl()

                    }
                }

                // Parse Preparation & Cooking Times
                var timeSuccess = false

                for (e in doc.select("time")) {

                    val itemProp = e.attr("itemprop")

                    if (itemProp.contains("prepTime")) {

                        // Either prepTime or cookTime alone is enough to set timeSuccess.
                        parsedRecipe?.preparationTime = e.attr("dateTime").convertPTTimeStringToSeconds()

                        timeSuccess = true

                    } else if (itemProp.contains("cookTime")) {

                        parsedRecipe?.cookingTime = e.attr("dateTime").convertPTTimeStringToSeconds()

                        timeSuccess = true
                    }
                }

                // Parse Recipe Ingredients
                var ingredientSuccess = false

                val ingredients = mutableListOf<ParsedIngredient>()

                for (e in doc.select("li")) {

                    val itemProp = e.attr("itemprop")

                    if (itemProp.contains("ingredients")) {

                        val ingredient = RecipeUtils.parseIngredientText(
                            context = context,
                            ingredientText = e.text().htmlStripped()
                        )

                        ingredients.add(ingredient)

                        ingredientSuccess = true
                    }
                }

                // All ingredients go into one unnamed group; the group is assigned even when the
                // list is empty, but ingredientSuccess then stays false.
                parsedRecipe?.ingredientGroups = mutableListOf(
                    ParsedIngredientGroup().apply {
                        name = ""
                        this.ingredients = ingredients
                    }
                )

                // Parse Size / Portions and Steps (falling back to steps from generic paragraphs if they exist)
                var stepSuccess = false

                for (e in doc.select("div")) {

                    val itemProp = e.attr("itemprop")

                    if (itemProp.contains("recipeYield")) {

                        try {
                            // A yield that is not a plain integer, such as "4 à 6", throws
                            // NumberFormatException and falls back to
                            // Constants.defaultRecipePortions.
                            parsedRecipe?.portions = e.text().htmlStripped().toInt()

                        } catch (nfe: NumberFormatException) {

                            parsedRecipe?.portions = Constants.defaultRecipePortions
                        }

                        timeSuccess = true

                    } else if (itemProp.contains("recipeInstructions")) {

                        val steps = mutableListOf<ParsedStep>()

                        for (f in e.select("li")) {

                            val step = ParsedStep()

                            step.stepText = f.text().htmlStripped()

                            steps.add(step)
                        }

                        // If there were no <li> steps, look for <p> steps instead.

                        if (steps.isEmpty()) {

                            for (f in e.select("p")) {

                                val step = ParsedStep()

                                step.stepText = f.text().htmlStripped()

                                steps.add(step)
                            }
                        }

                        // Each recipeInstructions block replaces stepGroups with its own single
                        // group, so with several blocks only the last is kept.
                        parsedRecipe?.stepGroups = mutableListOf(ParsedStepGroup().apply {

                            name = ""
                            this.steps = steps
                        })

                        // Set as soon as an instructions block exists, even if it produced no
                        // steps.
                        stepSuccess = true
                    }
                }

                // Default categories and sources
                parsedRecipe?.categories = listOf(RecipeCategory.OTHER)

                parsedRecipe?.importedUrl = url

                parsedRecipe?.importedFrom = hostUrl

                // Confirm successful recipe parse before returning

                if (nameSuccess && timeSuccess && ingredientSuccess && stepSuccess) {

                    // A page lacking, for instance, the instructions block returns null even when
                    // name and ingredients were filled.
                    completionHandler(parsedRecipe)

                } else {

                    completionHandler(null)
                }

            } catch(e: Exception) {

                // The failure is logged with headerText, then the caller gets null just as for an
                // incomplete parse.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))

                completionHandler(null)
            }
        }
    }
}
