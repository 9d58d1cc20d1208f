/*
 * Imports a Télé-Québec cooking recipe from its web address into the app's ParsedRecipe model.
 * parseRecipe takes the recipe id from the URL and fetches the recipe on the IO dispatcher. When
 * the recipe has a media id, it also asks a second API for video stream details.
 * convertToParsedRecipe then maps ingredients, steps, categories, times, rating, image and video
 * link into one ParsedRecipe. The completion handler receives null when a request fails or any
 * step throws.
 */
package com.cyrilio.cuisine.recipes.cuisineztelequebec

import android.content.Context

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.services.telequebec.TeleQuebecApiClient
import com.cyrilio.cuisine.services.telequebec.TeleQuebecParserRecipe
import com.cyrilio.cuisine.services.telequebec.TeleQuebecRecipeVideoInfo
import com.cyrilio.cuisine.services.telequebec.TeleQuebecVideoApiClient
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class CuisinezTeleQuebecRecipeParser : RecipeParser() {

    /**
     * Main-dispatcher scope, so the launched coroutine starts on the UI thread and the catch path
     * reports there; network work is moved to IO inside it.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override val headerText: String = "Cuisinez Télé-Québec"

    override fun parseRecipe(
        context: Context,
        url: String,
        completionHandler: (ParsedRecipe?) -> Unit
    ) {
        uiScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val apiURLString = url.replace("$hostUrl/recettes/", "")
                    val recipeId = apiURLString.split("/").first()
                    val result = TeleQuebecApiClient.apiService.getRecipe(recipeId)

                    if (result.isSuccessful && result.body() != null) {
                        val webRecipe = result.body()!!

                        // A media id of 0 is treated as no video: the recipe is converted without
                        // video info and the second request is skipped.
                        if (webRecipe.media.id == 0) {
                            withContext(Dispatchers.Main) {
                                completionHandler(
                                    convertToParsedRecipe(
                                        context,
                                        url,
                                        webRecipe,
                                        null
                                    )
                                )
                            }
                            return@withContext
                        }

                        // Call the secondary API to get the brightcove ID for the video
                        val videoResult = TeleQuebecVideoApiClient.apiService.getRecipeVideo(
                            webRecipe.media.id.toString()
                        )

                        // A failed or empty video response still yields the recipe, just without a
                        // video URL.
                        if (videoResult.isSuccessful && videoResult.body() != null) {
                            withContext(Dispatchers.Main) {
                                completionHandler(
                                    convertToParsedRecipe(context, url, webRecipe, videoResult.body()!!)
                                )
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                completionHandler(convertToParsedRecipe(context, url, webRecipe, null))
                            }
                        }
                    } else {
                        // An HTTP failure or missing body on the recipe request reports null.
                        withContext(Dispatchers.Main) {
                            completionHandler(null)
                        }
                    }
                }
            } catch (exception: Exception) {
                // Any exception, including one thrown during conversion, is logged and reported as
                // null; this runs on the main scope because it sits outside withContext.
                Timber.e(Exception("Unexpected error reading JSON - $headerText: ${exception.localizedMessage}"))
                completionHandler(null)
            }
        }
    }

    /**
     * Gets as many categories as possible from the comma-separated category names of the recipe
     */
    private fun getCategoriesFromKeywords(teleQuebecCategories: String): List<RecipeCategory> {
        // A set, so a category matched by several names is kept once.
        val recipeCategories = mutableSetOf<RecipeCategory>()

        val foundCategories = teleQuebecCategories.split(", ")

        if (foundCategories.isNotEmpty()) {
            for (category in foundCategories) {
                // Each name is lowercased and checked against every category's
                // parsingPossibleNotations; "Desserts, Soupes" is tested as "desserts" and
                // "soupes", and each adds every category listing that notation.
                recipeCategories.addAll(RecipeCategory.allDisplayValues().filter {
                    it.parsingPossibleNotations.contains(category.lowercase())
                })
            }
        }

        // If no category matched, we add the OTHER category
        if (recipeCategories.isEmpty()) {
            recipeCategories.add(RecipeCategory.OTHER)
        }
        return recipeCategories.toList()
    }

    /**
     * Builds the result only from the two API objects, with no network access; context is passed
     * through to ingredient text parsing, and the language is always French.
     */
    internal fun convertToParsedRecipe(
        context: Context,
        url: String,
        webRecipe: TeleQuebecParserRecipe,
        videoInfo: TeleQuebecRecipeVideoInfo?
    ): ParsedRecipe {
        val parsedRecipe = ParsedRecipe()
        val ingredientGroups = mutableListOf<ParsedIngredientGroup>()
        val stepGroups = mutableListOf<ParsedStepGroup>()

        parsedRecipe.language = RecipeLanguage.FRENCH

        // Ingredients
        for (section in webRecipe.sectionIngredients.filter { it.type == "sectionIngredients" }) {
            val ingredientGroup = ParsedIngredientGroup()
            val ingredients = mutableListOf<ParsedIngredient>()
            ingredientGroup.name = section.titre?.trim() ?: ""

            // Only sections typed "sectionIngredients" become groups, and within them only
            // "ingredient" items; other item types are dropped.
            for (ingredient in section.listeItems.filter { it.type == "ingredient" }) {
                ingredients.add(
                    RecipeUtils.parseIngredientText(
                        context,
                        ingredient.texteSansHtml?.trim() ?: ""
                    )
                )
            }

            ingredientGroup.ingredients = ingredients
            ingredientGroups.add(ingredientGroup)
        }

        parsedRecipe.ingredientGroups = ingredientGroups

        // Steps
        for (section in webRecipe.sectionInstructions.filter { it.type == "sectionInstructions" }) {
            val stepGroup = ParsedStepGroup()
            val steps = mutableListOf<ParsedStep>()
            stepGroup.name = section.titre?.trim() ?: ""

            // Likewise, only "etape" items become steps, and missing text gives an empty step.
            for (step in section.listeItems.filter { it.type == "etape" }) {
                val parsedStep = ParsedStep()
                parsedStep.stepText = step.texteSansHtml?.trim() ?: ""

                steps.add(parsedStep)
            }

            stepGroup.steps = steps
            stepGroups.add(stepGroup)
        }

        parsedRecipe.stepGroups = stepGroups
        parsedRecipe.portions = webRecipe.rendement

        // Names of entries typed "categorie" are joined with ", " and split again by
        // getCategoriesFromKeywords.
        val listCategories = webRecipe.categories
            .filter { it.type == "categorie" }
            .map { it.nom }

        parsedRecipe.categories = getCategoriesFromKeywords(listCategories.joinToString(", "))

        // Rough estimations, replaced below by the detailed times when available
        parsedRecipe.preparationTime = webRecipe.dureeTotal * 60 / 2
        // dureeTotal is multiplied by 60 and halved: 40 gives 40 * 60 / 2 = 1200 seconds for
        // preparation and 1200 for cooking.
        parsedRecipe.cookingTime = webRecipe.dureeTotal * 60 / 2

        if (webRecipe.temps.isNotEmpty()) {
            // first throws NoSuchElementException when no entry has this typeTemps; that reaches
            // the catch in parseRecipe, and the whole result becomes null.
            val preparationTime = webRecipe.temps.first { it.typeTemps == "Préparation" }
            if (preparationTime.duree > 0) {
                // Only a positive duree replaces the estimate, and the seconds come from
                // converting the ISO 8601 duration string.
                parsedRecipe.preparationTime = preparationTime.dureeIso8601.toString().convertPTTimeStringToSeconds()
            }

            val cookingTime = webRecipe.temps.first { it.typeTemps == "Cuisson" }
            if (cookingTime.duree > 0) {
                parsedRecipe.cookingTime = cookingTime.dureeIso8601.toString().convertPTTimeStringToSeconds()
            }
        }

        parsedRecipe.name = webRecipe.titre?.trim() ?: ""

        // A moyenne that is not a valid number falls back to a rating of 0.
        try {
            parsedRecipe.rating = webRecipe.evaluations.moyenne.toFloat()
        } catch (_: NumberFormatException) {
            parsedRecipe.rating = 0.0f
        }

        parsedRecipe.numRatings = webRecipe.evaluations.total

        // Photo
        parsedRecipe.imageUrl = ""
        // Uses the first declinaison of the first image; first throws on an empty list, which also
        // ends in a null result.
        val media = webRecipe.images.first()
        val declinaison = media.declinaisons.first()
        // The CDN base, media.path and the file name are concatenated with no separator added.
        val mediaURL = "https://cdn.telequebec.tv/cuisinez2021" + media.path + declinaison.file
        parsedRecipe.imageUrl = mediaURL

        // Video
        if (videoInfo != null) {
            // Only the first stream is checked. A video URL is set only when its source is
            // Brightcove, with sourceId as the videoId parameter; otherwise videoUrl is left
            // untouched.
            val streamInfo = videoInfo.streamInfos?.first()
            streamInfo?.let { info ->
                if (info.source == "Brightcove") {
                    parsedRecipe.videoUrl = "https://players.brightcove.net/6150020952001/22gPKdt7f_default/index.html?videoId=" + info.sourceId
                }
            }
        }

        // importedFrom records the site root, while importedUrl keeps the exact page address.
        parsedRecipe.importedUrl = url
        parsedRecipe.importedFrom = hostUrl

        return parsedRecipe
    }

    companion object {
        /**
         * This is also the base of the prefix stripped in parseRecipe to find the recipe id.
         */
        const val hostUrl = "https://cuisinez.telequebec.tv"
    }
}
