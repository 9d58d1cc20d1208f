/*
 * Downloads a PBS Food recipe page and turns it into a ParsedRecipe, which it hands to the
 * completion handler. The recipe starts with the default language, portions and times. Fields are
 * read only if a div#recipe or a div#content container exists. The name is read from inside that
 * container, while image, yield, tags, ingredients and directions are read from the whole
 * document. The handler gets the recipe only when a name, an ingredient list and a directions list
 * were all found; otherwise, or on any exception, it gets null.
 */
package com.cyrilio.cuisine.recipes.pbsfood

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
import com.cyrilio.cuisine.utils.htmlStripped

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jsoup.select.Elements

import timber.log.Timber

class PBSFoodRecipeParser : RecipeParser() {
    companion object {
        /**
         * Stored as importedFrom on every parsed recipe.
         */
        const val hostUrl = "https://www.pbs.org"
    }

    override val headerText = "PBS Food"
    /**
     * Replaced with a new object at the start of each parse, and that same object is what the
     * handler receives.
     */
    private var parsedRecipe: ParsedRecipe? = null
    /**
     * Work is launched on the Main dispatcher, so the completion handler is also called from
     * there.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Returns at once; the result arrives later through completionHandler.
     */
    override fun parseRecipe(context: Context, url: String, completionHandler: (recipe: ParsedRecipe?) -> Unit) {
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)
                // All three flags must end up true, or the handler receives null.
                var foundName = false
                var foundIngredients = false
                var foundSteps = false

                parsedRecipe = ParsedRecipe()
                parsedRecipe?.language = RecipeLanguage.ENGLISH
                parsedRecipe?.portions = Constants.defaultRecipePortions // Default
                parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime // Default value
                parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime // Default value

                // Only the first matching container is used, and div#content is tried only when no
                // div#recipe exists.
                var recipeElement = document.select("div[id=recipe]").first()

                if (recipeElement == null) {
                    recipeElement = document.select("div[id=content]").first()
                }

                // Without either container nothing below runs, so every flag stays false and the
                // result is null.
                if (recipeElement != null) {
                    // Name
                    recipeElement.select("h1.recipe-title").first()?.let {
                        foundName = true
                        parsedRecipe?.name = it.text().htmlStripped().trim()
                    }

                    // Runs after the recipe-title check, so when both headings exist the
                    // entry-title text wins.
                    recipeElement.select("h1.entry-title").first()?.let {
                        foundName = true
                        parsedRecipe?.name = it.text().htmlStripped().trim()
                    }

                    // Image
                    document
                        .select("img[class*=wp-post-image]").first()?.let {
                            parsedRecipe?.imageUrl = it.attr("src")
                        }

                    // Portions
                    document
                        .select("p.yield")
                        .first()?.let {
                            // "4-6 servings" becomes "4-6", splits to ["4", "6"] and yields 6, the
                            // upper end. The word is removed regardless of case. A last token that is
                            // not a number leaves the default portions.
                            val substrings = it.text().htmlStripped()
                                .replace("servings", "", ignoreCase = true)
                                .replace("serving", "", ignoreCase = true)
                                .trim()
                                .split(" ", "-")

                            // An empty yield text splits to a single empty string, so last() does
                            // not throw and the default portions remain.
                            substrings.last().toIntOrNull()?.let { portions -> parsedRecipe?.portions = portions }
                        }

                    // Keywords
                    document.select("div.taxonomies").first()?.let {
                        val aTags = it.select("a[rel*=tag]")
                        parsedRecipe?.categories = getCategoriesFromKeywords(aTags)
                    }

                    // Ingredients
                    val ingredientGroups = ArrayList<ParsedIngredientGroup>()

                    // Only the first ul.ingredients is read, and finding it counts as found even
                    // if it has no items.
                    document.select("ul.ingredients").first()?.let {
                        foundIngredients = true
                        var ingredientGroup = ParsedIngredientGroup()
                        var parsedIngredients = ArrayList<ParsedIngredient>()
                        val liTags = it.select("li")

                        for (liTag in liTags) {
                            val boldTag = liTag.select("b").first()

                            // Example: items [b Sauce], "1 cup stock", [b Topping], "2 eggs" give
                            // the groups Sauce (1 cup stock) and Topping (2 eggs). Ingredients
                            // before any bold item go into an unnamed group. Two bold items in a
                            // row leave only the second name, because no group is flushed while
                            // the list is empty.
                            if (boldTag != null) { // Looking for bold text within li tags.
                                                   // If it is bold it signifies the beginning of a new section
                                if (parsedIngredients.isNotEmpty()) {
                                    ingredientGroup.ingredients = parsedIngredients
                                    ingredientGroups.add(ingredientGroup)
                                    ingredientGroup = ParsedIngredientGroup()
                                    parsedIngredients = ArrayList()
                                }
                                ingredientGroup.name = boldTag.text().htmlStripped()
                            }
                            else {
                                val ingredient = RecipeUtils.parseIngredientText(context, liTag.text().htmlStripped().trim())
                                parsedIngredients.add(ingredient)
                            }
                        }

                        // The last group is always added, so an empty list still yields one group
                        // with no ingredients.
                        ingredientGroup.ingredients = parsedIngredients
                        ingredientGroups.add(ingredientGroup)
                    }

                    parsedRecipe?.ingredientGroups = ingredientGroups

                    // Steps
                    val stepGroups = ArrayList<ParsedStepGroup>()
                    document
                        .select("ol.directions").first()?.let {
                            foundSteps = true
                        val liTags = it.select("li")

                        val stepGroup = ParsedStepGroup()
                        val parsedSteps = ArrayList<ParsedStep>()

                        for (liTag in liTags) {
                            val parsedStep = ParsedStep()
                            parsedStep.stepText = liTag.text().htmlStripped()

                            parsedSteps.add(parsedStep)
                        }

                        stepGroup.steps = parsedSteps
                        stepGroups.add(stepGroup)
                    }

                    parsedRecipe?.stepGroups = stepGroups

                }

                // Set on every run, even when the result will be null.
                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl

                if (!foundName || !foundIngredients || !foundSteps) {
                    completionHandler(null)
                } else {
                    completionHandler(parsedRecipe)
                }
            } catch (e: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Matches each tag's lowercased text against every display category's
     * parsingPossibleNotations. Example: tags "Dessert", "dessert" and "Vegan" give each matching
     * category once, in first-seen order, because the linked set drops repeats. When nothing
     * matches, the list is just OTHER.
     */
    private fun getCategoriesFromKeywords(aTags: Elements): List<RecipeCategory> {
        val recipeCategories = linkedSetOf<RecipeCategory>()

        for (aTag in aTags) {
            val name = aTag.text().htmlStripped()
            val matchedCategories = ArrayList<RecipeCategory>()

            // One tag may match several categories, and all of them are kept.
            for (allDisplayCategory in RecipeCategory.allDisplayValues()) {
                if (allDisplayCategory.parsingPossibleNotations.contains(name.lowercase())) {
                    matchedCategories.add(allDisplayCategory)
                }
            }

            recipeCategories.addAll(matchedCategories)
        }

        if (recipeCategories.isEmpty()) {
            recipeCategories.add(RecipeCategory.OTHER)
        }

        return recipeCategories.toList()
    }
}
