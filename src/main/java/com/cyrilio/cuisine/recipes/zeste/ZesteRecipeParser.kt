/*
 * Imports a recipe from a Zeste page by downloading its HTML and reading both its embedded ld+json
 * data and its markup. parseRecipe runs on a coroutine on the main dispatcher and walks the page's
 * script blocks until one decodes into a recipe. convertToParsedRecipe builds a French
 * ParsedRecipe from that data and from the page's sections. Steps and ingredients come from the
 * section markup, while name, rating, image, yield and times come from the JSON. The page's own
 * timing and quantity blocks are a fallback, and a video element adds a player URL when present.
 * The completion handler receives the recipe, or null when nothing usable is found or an error
 * occurs.
 */
package com.cyrilio.cuisine.recipes.zeste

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
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.nodes.Document

import timber.log.Timber

class ZesteRecipeParser : RecipeParser() {
    override val headerText: String = "Zeste"

    /**
     * Coroutines launched here run on the main dispatcher, so the completion handler is invoked on
     * the UI thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                val doc = downloadHTMLDocument(url)

                val scriptElements = doc.select("script")
                // Each non-empty ld+json block is decoded in document order until one holds a
                // recipe, and the completion handler is called once.
                for (sc in scriptElements) {
                    if (sc.attr("type") == "application/ld+json") {
                        val jsonScript = sc.html().trim()
                        if (jsonScript.isEmpty()) {
                            continue
                        }

                        // The adapter decodes a wrapper whose recipes list is checked below; a
                        // block that fails to decode only logs an error, and the loop moves on.
                        val adapter = MoshiUtils.moshiBuilder.adapter(ParsedZesteRecipe::class.java)

                        try {
                            val webRecipe = adapter.fromJson(jsonScript)
                            if (webRecipe == null) {
                                continue
                            } else if (webRecipe.recipes.firstOrNull()?.type == "Recipe") {
                                val recipe =
                                    convertToParsedRecipe(context, doc, url, webRecipe.recipes.first())

                                withContext(Dispatchers.Main) {
                                    completionHandler(recipe)
                                }
                                // Returning here ends the coroutine so the trailing null
                                // completion is not also delivered.
                                return@launch
                            }
                        } catch (e: JsonDataException) {
                            Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
                        }
                    }
                }
                // Reached when no script block produced a recipe, including pages with no ld+json
                // at all.
                completionHandler(null)
            } catch (e: Exception) {
                // Any exception from the download or from conversion ends with a null result, so
                // the caller always gets exactly one callback.
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    private fun convertToParsedRecipe(
        context: Context,
        doc: Document,
        url: String,
        webRecipe: ZesteRecipe
    ): ParsedRecipe {
        val recipe = ParsedRecipe()
        recipe.language = RecipeLanguage.FRENCH
        var hasTiming = false

        // Sections are matched by a substring of their class attribute, so a class such as
        // "preparation-steps-list" also counts. Other sections are ignored.
        var sectionElements = doc.select("section")

        for (section in sectionElements) {
            val sectionClasses = section.attr("class")
            if (sectionClasses.contains("preparation-steps")) {
                // Parse the steps
                val stepGroups = mutableListOf<ParsedStepGroup>()
                // The group name is declared outside the loop, so an ol with no subheading item
                // keeps the name of the previous group, starting from the localized "steps" label.
                var stepGroupName = context.getString(R.string.steps)
                val stepGroupElements = section.select("ol")
                for (groupElement in stepGroupElements) {
                    val steps = mutableListOf<ParsedStep>()
                    // Subheading items are read only for the group name and are not turned into
                    // steps. An ol without recipe-item entries still yields an empty group.
                    val stepElements = groupElement.select("li[class*=recipe-item]")
                    val groupHeaderElement =
                        groupElement.select("li[class*=subheading]").firstOrNull()
                    groupHeaderElement?.let {
                        stepGroupName = it.text().htmlStripped()
                    }
                    stepElements.forEach {
                        val step = ParsedStep()
                        step.stepText = it.text().htmlStripped()
                        steps += step
                    }

                    val stepGroup = ParsedStepGroup()
                    stepGroup.name = stepGroupName
                    stepGroup.steps = steps
                    stepGroups += stepGroup
                }
                recipe.stepGroups = stepGroups
            } else if (sectionClasses.contains("ingredients")) {
                // Parse the ingredients
                val ingredientGroups = mutableListOf<ParsedIngredientGroup>()
                // As with steps, a sublist without a subheading inherits the previous group's
                // name, starting from the localized "ingredients" label.
                var ingredientGroupName = context.getString(R.string.ingredients)
                val ingredientGroupElements = section.select("ul[class*=recipe-sublist]")
                for (groupElement in ingredientGroupElements) {
                    val ingredients = mutableListOf<ParsedIngredient>()
                    val ingredientElements = groupElement.select("li[class*=recipe-item]")
                    val groupHeaderElement =
                        groupElement.select("li[class*=subheading]").firstOrNull()
                    groupHeaderElement?.let {
                        ingredientGroupName = it.text().htmlStripped()
                    }
                    ingredientElements.forEach {
                        val ingredientText = it.text().htmlStripped()
                        // Each ingredient line is split into its parts by the shared parser rather
                        // than being stored as raw text.
                        ingredients += RecipeUtils.parseIngredientText(context, ingredientText)
                    }

                    val ingredientGroup = ParsedIngredientGroup()
                    ingredientGroup.name = ingredientGroupName
                    ingredientGroup.ingredients = ingredients
                    ingredientGroups += ingredientGroup
                }
                recipe.ingredientGroups = ingredientGroups
            }
        }
        // Parse portions/yield. Default to 4
        recipe.portions = Constants.defaultRecipePortions
        // Only the leading token of the yield is read: "6 portions" gives 6, while "environ 6"
        // throws NumberFormatException and keeps the default.
        val portionsSplit = webRecipe.recipeYield.split(" ")
        if (portionsSplit.isNotEmpty()) {
            try {
                recipe.portions = portionsSplit[0].toInt()
                hasTiming = true
            } catch (e: NumberFormatException) {
                recipe.portions = Constants.defaultRecipePortions
            }
        }

        recipe.categories = getCategoriesFromKeywords(webRecipe)

        // Parse the preparation and cooking times
        if (webRecipe.prepTime.isNotEmpty()) {
            // Times in the JSON are ISO 8601 style durations such as "PT15M", converted to
            // seconds.
            recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
            hasTiming = true
        }
        if (webRecipe.cookTime.isNotEmpty()) {
            recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
            hasTiming = true
        }

        // Parse the starting information
        recipe.name = webRecipe.name
        recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
        recipe.numRatings = webRecipe.aggregateRating.ratingCount
        recipe.imageUrl = webRecipe.image
        recipe.importedUrl = url
        // The companion's host URL is recorded as the source rather than the page URL, which is
        // stored separately above.
        recipe.importedFrom = hostUrl

        // When the JSON has no name, the first h1 whose class contains "title" supplies it, with
        // its markup stripped.
        if (recipe.name.isEmpty()) {
            val titleElement = doc.select("h1[class*=title]").firstOrNull()
            titleElement?.let {
                recipe.name = it.html().htmlStripped()
            }
        }

        // The markup fallback runs only while hasTiming is still false after the JSON fields above
        // were read.
        if (!hasTiming) {
            // Parse the timings manually if not given already
            val timingsBlock = doc.select("article[class*=comp-recipe-timings]").firstOrNull()
            timingsBlock?.let { timings ->
                val prepTimeElement = timings.select("p[class*=preparation]").firstOrNull()
                prepTimeElement?.let { prepElement ->
                    val prepDescriptionElement = prepElement.nextElementSibling()
                    var isPrepTime = false
                    prepDescriptionElement?.let {
                        // The paragraph that follows must mention "Préparation" before the time is
                        // taken. The worded duration is read from the preparation paragraph
                        // itself, not from that label.
                        if (it.html().htmlStripped().contains("Préparation")) {
                            isPrepTime = true
                        }
                    }
                    if (isPrepTime) {
                        val prepTimeElement2 = prepDescriptionElement?.nextElementSibling()
                        recipe.preparationTime = prepElement.html().htmlStripped()
                            .convertTimeWordedStringToSeconds()
                    }
                }
                val cookTimeElement = timings.select("p[class*=cuisson]").firstOrNull()
                cookTimeElement?.let { cookElement ->
                    val cookDescriptionElement = cookElement.nextElementSibling()
                    var isCookTime = false
                    cookDescriptionElement?.let {
                        // The cooking time follows the same rule, with the next sibling required
                        // to mention "Cuisson".
                        if (it.html().htmlStripped().contains("Cuisson")) {
                            isCookTime = true
                        }
                    }
                    if (isCookTime) {
                        val cookTimeElement2 = cookDescriptionElement?.nextElementSibling()
                        recipe.cookingTime = cookElement.html().htmlStripped()
                            .convertTimeWordedStringToSeconds()
                    }
                }
            }
            // Parse the portions manually if not given already
            // span[class*=quantity]
            val quantityElement = doc.select("span[class*=quantity]").firstOrNull()
            quantityElement?.let {
                // Only the first space-separated token of the quantity text is parsed; a
                // non-numeric token resets the portions to the default.
                val quantitySplit = it.html().htmlStripped().split(" ")
                try {
                    recipe.portions = quantitySplit[0].toInt()
                } catch (e: NumberFormatException) {
                    recipe.portions = Constants.defaultRecipePortions
                }
            }
        }

        val videoElement = doc.select("video").firstOrNull()
        videoElement?.let {
            val videoId = it.attr("data-video-id")
            val player = it.attr("data-player")
            val account = it.attr("data-account")
            val videoWrapper = "https://players.brightcove.net"
            // All three data attributes must be present, or no video URL is set. For account A,
            // player P and id V, the URL path becomes A/P_default/index.html?videoId=V.
            if (videoId.isNotEmpty() && player.isNotEmpty() && account.isNotEmpty()) {
                recipe.videoUrl = "$videoWrapper/$account/${player}_default/index.html?videoId=$videoId"
            }
        }

        return recipe
    }

    /**
     * Maps the comma-separated JSON keywords to categories, with OTHER as a fallback so the
     * returned list is never empty.
     */
    private fun getCategoriesFromKeywords(webRecipe: ZesteRecipe): List<RecipeCategory> {
        // A set keeps each category once even when several keywords match it, such as "Dessert,
        // dessert".
        val categories = mutableSetOf<RecipeCategory>()

        val keywordStrings = webRecipe.keywords.split(",")
        if (keywordStrings.isNotEmpty()) {
            keywordStrings.forEach { keyword ->
                val lowerKeyword = keyword.trim().lowercase()
                categories.addAll(
                    RecipeCategory.allDisplayValues()
                        .filter { it.parsingPossibleNotations.contains(lowerKeyword) }
                )
            }
        }

        if (categories.isEmpty()) {
            categories += RecipeCategory.OTHER
        }
        return categories.toList()
    }

    companion object {
        const val hostUrl = "https://www.zeste.ca"
    }
}
