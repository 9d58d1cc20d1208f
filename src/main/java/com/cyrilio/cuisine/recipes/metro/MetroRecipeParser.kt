/*
 * Downloads one recipe page and builds a ParsedRecipe from the itemprop attributes on its span and
 * div elements. The work runs in a coroutine on the main dispatcher, so completionHandler is
 * called on the main thread. The result is kept in the parsedRecipe field, which the first pass
 * over spans and the second pass over divs both fill. The handler receives the recipe only when a
 * name, a detail, an ingredient and the instructions were all found. It receives null when a
 * section is missing or when any exception is thrown.
 */
package com.cyrilio.cuisine.recipes.metro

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
import com.cyrilio.cuisine.utils.encodeUrl
import com.cyrilio.cuisine.utils.htmlStripped
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class MetroRecipeParser : RecipeParser() {
    companion object {
        /**
         * Stored as importedFrom on every recipe this parser builds.
         */
        const val hostUrl = "https://www.metro.ca"
    }

    /**
     * Shared by every call on this instance and replaced with a fresh recipe at the start of each
     * parse.
     */
    private var parsedRecipe: ParsedRecipe? = null
    override val headerText: String = "Metro"
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                val htmlDocument = downloadHTMLDocument(url)
                // Pages default to French, and only URLs under the English path switch the
                // language.
                parsedRecipe = ParsedRecipe().apply { language = RecipeLanguage.FRENCH }
                var foundName = false
                var foundDetails = false
                var foundIngredients = false
                var foundInstructions = false
                if (url.startsWith("https://www.metro.ca/en/")) {
                    parsedRecipe?.language = RecipeLanguage.ENGLISH
                }

                val parsedIngredients = mutableListOf<ParsedIngredient>()
                for (element in htmlDocument.select("span")) {
                    val itemPropAttr = element.attr("itemprop")
                    // The attribute is matched by substring and the branches are tried in order,
                    // so an itemprop containing "name" is taken as the name before any later test.
                    // A later matching span overwrites an earlier value.
                    if (itemPropAttr.contains("name")) {
                        parsedRecipe?.name = element.text().htmlStripped()
                        foundName = true
                    } else if (itemPropAttr.contains("image")) {
                        parsedRecipe?.imageUrl = element.text().htmlStripped().encodeUrl()
                    } else if (itemPropAttr.contains("prepTime")) {
                        // The prep time and the cook time each count as a found detail, so one of
                        // them alone is enough to satisfy the final check.
                        parsedRecipe?.preparationTime = element.text().htmlStripped().convertPTTimeStringToSeconds()
                        foundDetails = true
                    } else if (itemPropAttr.contains("cookTime")) {
                        parsedRecipe?.cookingTime = element.text().htmlStripped().convertPTTimeStringToSeconds()
                        foundDetails = true
                    } else if (itemPropAttr.contains("recipeYield")) {
                        try {
                            // Only a bare number parses: "4" gives 4, while "4 portions" throws
                            // and falls back to the default portion count.
                            parsedRecipe?.portions = element.text().htmlStripped().toInt()
                        } catch (e: NumberFormatException) {
                            parsedRecipe?.portions = Constants.defaultRecipePortions
                        }
                        foundDetails = true
                    } else if (itemPropAttr.contains("recipeIngredient")) {
                        val ingredientText = element.text().htmlStripped()
                        val ingredient = RecipeUtils.parseIngredientText(context, ingredientText)
                        parsedIngredients.add(ingredient)
                        foundIngredients = true
                    }
                }
                parsedRecipe?.apply {
                    // All ingredients go into one unnamed group in page order, and this group is
                    // created even when the list is empty.
                    ingredientGroups = mutableListOf(ParsedIngredientGroup().apply {
                        name = ""
                        ingredients = parsedIngredients
                    })
                }

                for (element in htmlDocument.select("div")) {
                    val itemPropAttr = element.attr("itemprop")
                    // Each matching div replaces stepGroups, so only the last instructions block
                    // on the page is kept.
                    if (itemPropAttr.contains("recipeInstructions")) {
                        val parsedSteps = mutableListOf<ParsedStep>()
                        // The select call also returns nested spans, and each of them becomes its
                        // own step.
                        for (spanElement in element.select("span")) {
                            parsedSteps.add(ParsedStep().apply { stepText = spanElement.text().htmlStripped() })
                        }
                        parsedRecipe?.apply {
                            stepGroups = mutableListOf(ParsedStepGroup().apply {
                                name = ""
                                steps = parsedSteps
                            })
                        }
                        foundInstructions = true
                    } else if (itemPropAttr.contains("aggregateRating")) {
                        // The `*=` selector matches any itemprop containing "ratingValue". If no
                        // such span exists, the rating is left untouched, and a non-numeric value
                        // such as "N/A" gives 0f.
                        val ratingValueElement = element.select("span[itemprop*=ratingValue]").first()
                        ratingValueElement?.let {
                            try {
                                parsedRecipe?.rating = it.text().htmlStripped().toFloat()
                            } catch (e: NumberFormatException) {
                                parsedRecipe?.rating = 0f
                            }
                        }
                        val ratingCountElement = element.select("span[itemprop*=ratingCount]").first()
                        ratingCountElement?.let {
                            try {
                                parsedRecipe?.numRatings = it.text().htmlStripped().toInt()
                            } catch (e: NumberFormatException) {
                                parsedRecipe?.numRatings = 0
                            }
                        }
                    }
                }

                // The flag is only ever set to true here, from a menu link whose
                // data-child-menu-name contains "Sans gluten". A missing link leaves the default
                // value.
                htmlDocument.select("a[data-child-menu-name*=Sans gluten]").first()?.let {
                    parsedRecipe?.isGlutenFree = true
                }
                htmlDocument.select("a[data-child-menu-name*=Sans lactose]").first()?.let {
                    parsedRecipe?.isLactoseFree = true
                }
                // Every recipe from this source gets the single category OTHER.
                parsedRecipe?.categories = listOf(RecipeCategory.OTHER)
                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl

                // The recipe is only usable when every section was found on the page
                if (foundName && foundDetails && foundIngredients && foundInstructions) {
                    completionHandler(parsedRecipe)
                } else {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                // The message is wrapped in a new Exception so that it gets logged. Failures such
                // as download errors end with a null result, just like an incomplete page.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }
}
