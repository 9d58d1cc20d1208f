/*
 * Scrapes one recipe page from the site into a ParsedRecipe and passes the result to a callback.
 * parseRecipe starts a coroutine on the main dispatcher, downloads the HTML and fills the shared
 * parsedRecipe field from h1, meta, div and li tags. parseRecipeInfo reads times from labelled
 * spans when the meta tags lack either time, and getCategoriesFromKeywords turns the category meta
 * content into RecipeCategory values. The callback gets the recipe only if a name, a time or yield
 * meta tag, an ingredients pass and a steps pass were all seen; otherwise, or on any exception, it
 * gets null.
 */
package com.cyrilio.cuisine.recipes.troisfoisparjour

import android.content.Context
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeInfoType
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import timber.log.Timber
import java.util.Locale

class TroisFoisParJourRecipeParser: RecipeParser()
{

    companion object {
        /**
         * Stored as importedFrom on every parsed recipe.
         */
        const val hostUrl = "https://www.troisfoisparjour.com"
    }

    /**
     * Coroutines run on the main dispatcher, so completionHandler is called on that thread.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Recipe under construction; each parseRecipe call replaces it, and parseRecipeInfo writes
     * into whichever recipe is set at that moment.
     */
    private var parsedRecipe: ParsedRecipe? = null

    /**
     * Also put into the error log messages.
     */
    override val headerText: String = "Trois Fois Par Jour"

    override fun parseRecipe(
            context: Context,
            url: String,
            completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            // Any exception from download or parsing ends at the catch below, which logs it and
            // reports null.
            try {
                // initialization
                val doc = downloadHTMLDocument(url)
                parsedRecipe = ParsedRecipe()
                parsedRecipe?.language = RecipeLanguage.FRENCH

                // flags that will determine if the parsing was successful or not
                var nameTagFound = false
                // Set only by prepTime, cookTime or recipeYield; a recipeCategory meta alone does
                // not set it.
                var metaTagFound = false
                var ingredientsFound = false
                var stepsFound = false
                var preparationTimeFound = false
                var cookingTimeFound = false

                // name
                for (headingTag in doc.select("h1")) {
                    val itemPropTagValue = headingTag.attr("itemprop")
                    // Substring match on itemprop; if several h1 tags match, the last one's text
                    // wins.
                    if (itemPropTagValue.contains("name")) {
                        parsedRecipe?.name = headingTag.text().htmlStripped()
                        nameTagFound = true
                    }
                }

                // preparation time, cooking time, portions, categories
                for (metaTag in doc.select("meta")) {

                    val itemPropTagValue = metaTag.attr("itemprop")

                    // Branches are exclusive, so a meta whose itemprop contains several of these
                    // names is handled by the first match only.
                    if (itemPropTagValue.contains("prepTime")) {
                        val value = metaTag.attr("content")
                        parsedRecipe?.preparationTime = value.convertPTTimeStringToSeconds()
                        metaTagFound = true
                        preparationTimeFound = true
                    } else if (itemPropTagValue.contains("cookTime")) {
                        val value = metaTag.attr("content")
                        parsedRecipe?.cookingTime = value.convertPTTimeStringToSeconds()
                        metaTagFound = true
                        cookingTimeFound = true
                    } else if (itemPropTagValue.contains("recipeYield")) {
                        val value = metaTag.attr("content")
                        // Yield is split on spaces: "Portions 4" takes the second word and gives
                        // 4, "4" gives 4, and "4 portions" fails on "portions" and falls back to
                        // the default.
                        val valueSplit = value.split(" ")
                        if (valueSplit.size > 1) {
                            try {
                                val portionWord = valueSplit[1]
                                parsedRecipe?.portions = portionWord.toInt()
                            } catch (ex: NumberFormatException) {
                                parsedRecipe?.portions = Constants.defaultRecipePortions
                            }
                        } else if (valueSplit.isNotEmpty()) {
                            try {
                                val firstValue = valueSplit[0]
                                parsedRecipe?.portions = firstValue.toInt()
                            } catch (ex: NumberFormatException) {
                                parsedRecipe?.portions = Constants.defaultRecipePortions
                            }
                        }
                        metaTagFound = true
                    } else if (itemPropTagValue.contains("recipeCategory")) {
                        parsedRecipe?.categories = getCategoriesFromKeywords(metaTag)
                    }
                }

                // Runs when either time is missing; it can overwrite a time already taken from
                // meta if a labelled span for it exists.
                if(!(preparationTimeFound && cookingTimeFound))
                    parseRecipeInfo(doc)

                // ingredients and steps
                for (mainDiv in doc.select("div")) {
                    // Every div whose class contains this text rebuilds both lists, so the last
                    // such div's ingredients and steps are kept.
                    if (mainDiv.attr("class").contains("article-recipe__content--inner")) {
                        // ingredients
                        run {
                            val ingredientGroups = arrayListOf<ParsedIngredientGroup>()
                            // The name carries over: a list with no h5 right before it reuses the
                            // previous group's name, and the first group defaults to the resource
                            // string.
                            var groupName = context.getString(R.string.ingredients)
                            val tagGroups = mainDiv.select("ul")

                            for (tagGroup in tagGroups) {
                                val ingredients = arrayListOf<ParsedIngredient>()
                                val tags = tagGroup.select("li")
                                val previousTag = tagGroup.previousElementSibling()
                                if (previousTag != null && previousTag.nodeName() == "h5") {
                                    groupName = previousTag.text().htmlStripped()
                                }
                                for (tag in tags) {
                                    // Prefers a span whose class contains "ingredient"; otherwise
                                    // the whole li text is parsed.
                                    val tagIngredient =
                                            tag.select("span[class*=ingredient]").first()
                                    if (tagIngredient != null) {
                                        ingredients.add(
                                                RecipeUtils.parseIngredientText(
                                                        context,
                                                        tagIngredient.text().htmlStripped()
                                                )
                                        )
                                    } else {
                                        ingredients.add(
                                                RecipeUtils.parseIngredientText(
                                                        context,
                                                        tag.text().htmlStripped()
                                                )
                                        )
                                    }
                                }

                                val ingredientGroup =
                                        ParsedIngredientGroup().apply {
                                            name = groupName
                                            this.ingredients = ingredients
                                        }
                                ingredientGroups.add(ingredientGroup)
                            }
                            parsedRecipe?.ingredientGroups = ingredientGroups
                            // Set even when no ul was found, so an empty group list still counts
                            // as found.
                            ingredientsFound = true
                        }

                        // steps
                        run {
                            val stepGroups = arrayListOf<ParsedStepGroup>()
                            var groupName = context.getString(R.string.steps)
                            // Same grouping rules as the ingredients, using ordered lists and h5
                            // headings for step groups.
                            val tagGroups = mainDiv.select("ol")

                            for (tagGroup in tagGroups) {
                                val steps = arrayListOf<ParsedStep>()
                                val tags = tagGroup.select("li")
                                val previousTag = tagGroup.previousElementSibling()
                                if (previousTag != null && previousTag.nodeName() == "h5") {
                                    groupName = previousTag.text().htmlStripped()
                                }
                                for (tag in tags) {
                                    steps.add(ParsedStep().apply { stepText = tag.text().htmlStripped() })
                                }

                                val stepGroup =
                                    ParsedStepGroup().apply {
                                        name = groupName
                                        this.steps = steps
                                    }
                                stepGroups.add(stepGroup)
                            }
                            parsedRecipe?.stepGroups = stepGroups
                            stepsFound = true
                        }

                    } else if(mainDiv.attr("class").contains("recipe-image")) {
                        // IMAGE
                        val imageTag = mainDiv.select("img").first()
                        if(imageTag != null)
                        {
                            parsedRecipe?.imageUrl = imageTag.attr("src")
                        }
                    } else if(mainDiv.attr("class").contains("article-rating__vote-count")) {
                        // number of raters
                        try{
                            // A missing attribute reads as an empty string, whose toInt throws,
                            // giving 0.
                            parsedRecipe?.numRatings = mainDiv.attr("data-vote-count").toInt()
                        } catch (ex: NumberFormatException) {
                            parsedRecipe?.numRatings = 0
                        }
                    }
                }

                // rating
                val ratingTag = doc.select("li[class*=article-rating__single active]").first()
                if(ratingTag != null){
                    try {
                        // A value that does not parse as a float gives a rating of 0.
                        parsedRecipe?.rating = ratingTag.attr("data-vote_value").toFloat()
                    } catch (ex: NumberFormatException) {
                        parsedRecipe?.rating = 0.0F
                    }
                }

                // diet - there might be multiple ones listed
                for(dietTag in doc.select("li[itemprop=keywords]")){
                    val dietText = dietTag.text().htmlStripped()
                    when {
                        dietText.compareTo("sans gluten", true) == 0 || dietText.compareTo("gluten free", true) == 0 -> {
                            parsedRecipe?.isGlutenFree = true
                        }
                        dietText.compareTo("sans lactose", true) == 0 || dietText.compareTo("lactose free", true) == 0 -> {
                            parsedRecipe?.isLactoseFree = true
                        }
                        dietText.compareTo("sans noix", true) == 0 || dietText.compareTo("nut free", true) == 0 -> {
                            parsedRecipe?.isNutsFree = true
                        }
                        dietText.compareTo("sans arachides", true) == 0 || dietText.compareTo("peanut free", true) == 0 -> {
                            parsedRecipe?.isPeanutsFree = true
                        }
                        dietText.compareTo("sans oeufs", true) == 0 || dietText.compareTo("egg free", true) == 0 -> {
                            parsedRecipe?.isEggsFree = true
                        }
                        else -> {
                        }
                    }
                }

                parsedRecipe?.importedUrl = url
                parsedRecipe?.importedFrom = hostUrl

                // All four flags are needed; a recipe lacking any of them is reported as null even
                // though parsedRecipe was filled.
                if(nameTagFound && metaTagFound && ingredientsFound && stepsFound)
                    completionHandler(parsedRecipe)
                else
                    completionHandler(null)
            } catch (ex: Exception) {
                Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Walks every span in document order, using label spans to decide which time the next span
     * holds, and writes the times into parsedRecipe.
     */
    private fun parseRecipeInfo(doc: Document) {
        // prepation and cooking time should be found here
        try {

            // Holds which time, if any, the next non-label span should supply.
            var wordAfterLabel = RecipeInfoType.Ignore
            val infoLabelTags = doc.select("span")
            // A span whose class is exactly "label" (ignoring case) only selects which time comes
            // next. Only the first non-label span after it is read as that time; the selection is
            // then cleared.
            for (infoLabelTag in infoLabelTags) {
                // we search the label class to know which value we're looking for
                if (infoLabelTag.attr("class").compareTo("label", true) == 0) {
                    // the next tag is our value
                    val infoLabelTagStripped = infoLabelTag.text().htmlStripped()
                    // "Prep time" is checked first, so a label containing both phrases selects
                    // preparation time.
                    wordAfterLabel = when {
                        infoLabelTagStripped.contains("Prep time", true) -> {
                            RecipeInfoType.PreparationTime
                        }
                        infoLabelTagStripped.contains("Cook Time", true) -> {
                            RecipeInfoType.CookingTime
                        }
                        else -> {
                            RecipeInfoType.Ignore
                        }
                    }
                    continue
                }

                // Example: spans "Prep time" label, "15 minutes", "Cook Time" label, "1 hour" set
                // preparation from "15 minutes" and cooking from "1 hour"; unlike the label, the
                // value text is not htmlStripped.
                when (wordAfterLabel) {
                    RecipeInfoType.PreparationTime -> {
                        parsedRecipe?.preparationTime = infoLabelTag.text().convertTimeWordedStringToSeconds()
                    }
                    RecipeInfoType.CookingTime -> {
                        parsedRecipe?.cookingTime = infoLabelTag.text().convertTimeWordedStringToSeconds()
                    }
                    else -> {
                    }
                }
                // Reset so only the first span after a label is consumed.
                wordAfterLabel = RecipeInfoType.Ignore
            }
        } catch (ex: Exception) {
            // The error is only logged; times set before the exception are kept and parseRecipe
            // continues.
            Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
        }
    }

    /**
     * Collects categories for every keyword in the meta content, falling back to OTHER when none
     * match.
     */
    private fun getCategoriesFromKeywords(meta: Element):List<RecipeCategory>{
        val categories = mutableSetOf<RecipeCategory>()
        // Splits only on ", " exactly: "Dessert, Sans gluten" gives ["dessert", "sans gluten"],
        // but "a,b" stays one keyword.
        val keywordsAttribute = meta.attr("content").lowercase(Locale.ROOT).split(", ")
        // split never returns an empty list, so this check always passes.
        if(keywordsAttribute.isNotEmpty()){
            for(keyword in keywordsAttribute){
                // A keyword matches a category only if its notations contain the lowercased
                // keyword exactly; the set drops categories matched more than once.
                categories.addAll(
                        RecipeCategory.allDisplayValues().filter { recipeCategory ->
                            recipeCategory.parsingPossibleNotations.contains(keyword.lowercase(Locale.ROOT))
                }
                )
            }
        }

        // A recipeCategory meta always yields at least OTHER; recipes without such a meta keep
        // their default categories.
        if(categories.isEmpty())
            categories.add(RecipeCategory.OTHER)

        // mutableSetOf keeps insertion order, so categories come out in the order first matched.
        return categories.toList()
    }

}
