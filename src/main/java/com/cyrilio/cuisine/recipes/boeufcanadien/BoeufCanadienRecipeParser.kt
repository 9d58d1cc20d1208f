/*
 * Turns a recipe web page from the English or French host into a ParsedRecipe by picking elements
 * whose class attribute contains given substrings. parseRecipe works inside a main-thread
 * coroutine and fills the shared parsedRecipe field section by section, setting a flag for each
 * required section it finds. Only when the title, time/servings, ingredient and direction flags
 * are all set is the recipe passed to completionHandler; otherwise, or on any exception, the
 * handler gets null. getCategoriesFromKeywords maps the page's category text to RecipeCategory
 * values.
 */
package com.cyrilio.cuisine.recipes.boeufcanadien

import android.content.Context
import com.cyrilio.cuisine.R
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
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class BoeufCanadienRecipeParser : RecipeParser() {

    companion object {
        const val hostUrl: String = "https://canadabeef.ca"
        const val frenchHostUrl: String = "https://fr.canadabeef.ca"
    }

    override val headerText: String = "Boeuf Canadien"
    /**
     * Holds the recipe being built and is replaced with a fresh instance at the start of each
     * parse.
     */
    private var parsedRecipe: ParsedRecipe? = null
    /**
     * Because this scope uses Dispatchers.Main, completionHandler is invoked on the main thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    
    override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
        // Returns at once; the result arrives later through completionHandler.
        uiScope.launch {
            try {
                val document = downloadHTMLDocument(url)
                var isTitleOK = false
                var areRecipeTimesOK =  false
                var areIngredientsOK = false
                var areStepsOK = false
                parsedRecipe = ParsedRecipe()

                parsedRecipe?.language = RecipeLanguage.ENGLISH
                if (url.startsWith(frenchHostUrl)) {
                    parsedRecipe?.language = RecipeLanguage.FRENCH
                }

                // The `*=` selector matches a substring of the class attribute, so a class like
                // "entry-post-title" also matches; only the first match is used.
                document.select("h1[class*=post-title]").first()?.let { titleElement ->
                    isTitleOK = true
                    parsedRecipe?.name = titleElement.text().htmlStripped()
                }


                document.select("img[class*=wp-post-image]").first()?.let { imageElement ->

                    val lazyImageUrl = imageElement.attr("data-lazy-src")
                    // Prefers the lazy-loading attribute and falls back to src; jsoup's attr
                    // returns an empty string when an attribute is absent. The image never affects
                    // the completeness flags.
                    if (lazyImageUrl.isNotEmpty()) {
                        parsedRecipe?.imageUrl = lazyImageUrl
                    }
                    else {
                        val normalImageUrl = imageElement.attr("src")
                        parsedRecipe?.imageUrl = normalImageUrl
                    }
                }

                document.select("span[class*=cooked-prep-time]").first()?.let { preparationTimeElement ->
                    areRecipeTimesOK = true
                    // Removes the localized label text, then converts the remaining worded
                    // duration to seconds.
                    parsedRecipe?.preparationTime =
                        preparationTimeElement.text().htmlStripped().replace(context.getString(R.string.preparationBeefCanada), "")
                            .convertTimeWordedStringToSeconds()
                }

                document.select("span[class*=cooked-cook-time]").first()?.let { cookingTimeElement ->
                    areRecipeTimesOK = true
                    parsedRecipe?.cookingTime =
                        cookingTimeElement.text().htmlStripped().replace(context.getString(R.string.cookingBeefCanada), "")
                            .convertTimeWordedStringToSeconds()
                }

                // Servings also set areRecipeTimesOK, so any one of prep time, cook time or
                // servings satisfies that flag.
                document.select("span[class*=cooked-servings]").first()?.let { servingsElement ->
                    val servingsElementArray = servingsElement.text().htmlStripped().split(" ")
                    if (!servingsElementArray.isEmpty()) {
                        areRecipeTimesOK = true
                        try {
                            // Uses the first space-separated token, so "4 servings" gives 4, while
                            // a non-numeric token such as "Serves" throws and falls back to the
                            // default portions.
                            parsedRecipe?.portions = servingsElementArray[0]
                                .replace(context.getString(R.string.portionsBeefCanada), "")
                                .toInt()
                        }
                        catch (e: NumberFormatException) {
                            parsedRecipe?.portions = Constants.defaultRecipePortions
                        }
                    }
                }

                document.select("span[class*=blog-categories]").first()?.let { categoriesElement ->
                    val categories = categoriesElement.text().htmlStripped()
                    parsedRecipe?.categories = getCategoriesFromKeywords(categories)
                }

                val allIngredientGroups: MutableList<ParsedIngredientGroup> = ArrayList()
                // A heading div immediately before an ingredient starts a new named group. The
                // current group is closed only if it already has ingredients. For example, heading
                // A, i1, i2, heading B, i3 yields [A: i1, i2] and [B: i3]. Ingredients that come
                // before any heading stay in an unnamed group.
                document.select("div[class*=cooked-recipe-ingredients]").first()?.let { ingredientsElement ->
                    areIngredientsOK = true
                    val children = ingredientsElement.select("div[class*=cooked-ingredient]")
                    var ingredientGroup = ParsedIngredientGroup()
                    var ingredients: MutableList<ParsedIngredient> = ArrayList()
                    for (oneChild in children) {
                        if ((oneChild.previousElementSibling()?.nodeName()
                                .equals("div", true)) == true &&
                            (oneChild.previousElementSibling()?.className()
                                ?.contains("cooked-heading") == true)) {
                            if (ingredients.isNotEmpty()) {
                                ingredientGroup.ingredients = ingredients
                                allIngredientGroups.add(ingredientGroup)
                                ingredientGroup = ParsedIngredientGroup()
                                ingredients = ArrayList()
                            }
                            ingredientGroup.name = oneChild.previousElementSibling()?.text()?.htmlStripped() ?: ""
                        }
                        var ingredientText = oneChild.text().htmlStripped()
                        // Removes the description span's text from the full ingredient text before
                        // the amount, unit and name are parsed.
                        val ingredientSupToRemove = oneChild.select("span[class*=cooked-ing-description]").first()
                        if (ingredientSupToRemove != null) {
                            ingredientText = ingredientText.replace(ingredientSupToRemove.text(), "")
                        }
                        ingredients.add(RecipeUtils.parseIngredientText(context, ingredientText))
                    }
                    // The last open group is always appended, so a section with no ingredient
                    // children still yields one empty group.
                    ingredientGroup.ingredients = ingredients
                    allIngredientGroups.add(ingredientGroup)
                }
                parsedRecipe?.ingredientGroups = allIngredientGroups


                val allStepGroups: MutableList<ParsedStepGroup> = ArrayList()
                document.select("div[class*=cooked-recipe-directions]").first()?.let { stepsElement ->
                    areStepsOK = true
                    // Directions are grouped under headings in the same way as ingredients.
                    val children = stepsElement.select("div[class*=cooked-direction]")
                    var stepGroup = ParsedStepGroup()
                    var steps: MutableList<ParsedStep> = ArrayList()
                    for (oneChild in children) {
                        if ((oneChild.previousElementSibling()?.nodeName().equals("div", true)) == true &&
                            (oneChild.previousElementSibling()?.className()?.contains("cooked-heading") == true)) {
                            if (steps.isNotEmpty()) {
                                stepGroup.steps = steps
                                allStepGroups.add(stepGroup)
                                stepGroup = ParsedStepGroup()
                                steps = ArrayList()
                            }
                            stepGroup.name = oneChild.previousElementSibling()?.text()?.htmlStripped() ?: ""
                        }

                        // Each paragraph becomes its own step, so a direction with two paragraphs
                        // yields two steps and one with no paragraphs adds none.
                        val cleanStepText = oneChild.select("p")
                        for (cleanStep in cleanStepText) {
                            val step = ParsedStep()
                            step.stepText = cleanStep.text().htmlStripped()
                            steps.add(step)
                        }
                    }
                    stepGroup.steps = steps
                    allStepGroups.add(stepGroup)
                }
                parsedRecipe?.stepGroups = allStepGroups


                parsedRecipe?.importedUrl = url
                // Records which host the recipe came from, using the same prefix test as the
                // language choice.
                parsedRecipe?.importedFrom = if (url.startsWith(frenchHostUrl)) frenchHostUrl else hostUrl

                // The image, servings value and categories are optional; the other four sections
                // decide whether any recipe is returned.
                if (isTitleOK && areRecipeTimesOK && areIngredientsOK && areStepsOK) {
                    completionHandler(parsedRecipe)
                } else {
                    completionHandler(null)
                }
            } catch (e: Exception) {
                // Logs a wrapped exception tagged with the site name, then reports failure as
                // null.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun getCategoriesFromKeywords(keyWords: String): List<RecipeCategory> {
        val foundCategories = mutableSetOf<RecipeCategory>()

        // Splits on both commas and spaces, so "Beef, Stew" becomes "Beef", "" and "Stew".
        val keywordsToParse = keyWords.split(",", " ")
        if (keywordsToParse.isNotEmpty()) {
            for (keyword in keywordsToParse) {
                val tempCategories = mutableListOf<RecipeCategory>()
                for (category in RecipeCategory.allDisplayValues()) {
                    // Matches each token in lowercase against every category's notations. One
                    // token can add several categories, and the set drops repeats.
                    if (keyword.lowercase() in category.parsingPossibleNotations) tempCategories.add(category)
                }
                foundCategories.addAll(tempCategories)
            }
        }

        // Guarantees at least one category by falling back to OTHER.
        if (foundCategories.isEmpty()) foundCategories.add(RecipeCategory.OTHER)

        // mutableSetOf keeps insertion order, so categories come back in the order they were first
        // matched.
        return foundCategories.toList()
    }
}
