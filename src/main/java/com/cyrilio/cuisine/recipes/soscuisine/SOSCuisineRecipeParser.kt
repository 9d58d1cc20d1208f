package com.cyrilio.cuisine.recipes.soscuisine

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.bulletNumberingPrefixStripped
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.nodes.Document
import timber.log.Timber

/**
 * A parser for SOS Cuisine.
 */
class SOSCuisineRecipeParser: RecipeParser() {

	companion object {
		const val hostUrl = "https://www.soscuisine.com"
	}

	// Coroutine scope for UI operations.
	private val uiScope = CoroutineScope(
		Dispatchers.Main
	)

	override val headerText: String = "SOS Cuisine"

	override fun parseRecipe(
		context: Context,
		url: String,
		completionHandler: (recipe: ParsedRecipe?) -> Unit
	) {

		uiScope.launch {
			try {
				// "Document" is in Jsoup library, jsoup is a HTML parser library
				val document: Document = downloadHTMLDocument(url)

				// We know that the data we need is in a schema tag, so we find all script tags like:
				// <script type="application/ld+json">{"@context":"http:\/\/schema.org"...
				val tags = document.select("script")

				// Each tag that fails to decode is skipped and the loop goes on; the handler is
				// invoked once, with the first recipe found or with null.
				for (tag in tags) {

					// Only JSON-LD script tags can hold the recipe data.
					if (tag.attr("type") != "application/ld+json") {
						continue
					}

					val tagHtml = tag.html().trim()
					if (tagHtml.isEmpty()) {
						continue
					}

					// We decode the script tag contents into a SOSCuisineRecipe object.
					var decodedRecipe: SOSCuisineRecipe?
					try {
						val adapter = MoshiUtils.moshiBuilder.adapter(SOSCuisineRecipe::class.java)
						decodedRecipe = adapter.fromJson(tagHtml)
					} catch (e: JsonDataException) {
						Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
						continue
					}

					if (decodedRecipe == null) {
						continue
					}

					// Decoded tags of any other type are skipped without calling the handler.
					if (decodedRecipe.type == "Recipe") {
						val parsedRecipe = convertToParsedRecipe(context, url, decodedRecipe)
						// Invoke the completion handler on the main thread.
						withContext(Dispatchers.Main) {
							completionHandler.invoke(parsedRecipe)
						}
						return@launch
					}
				}
				completionHandler.invoke(null)
			} catch (e: Exception) {
				// Download, parse or conversion errors all end here and report null.
				Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
				completionHandler.invoke(null)
			}
		}
	}

	private fun getCategoriesFromKeywords(webRecipe: SOSCuisineRecipe): List<RecipeCategory> {

		// A set keeps a category once even when several keywords match it.
		val categoriesSet: MutableSet<RecipeCategory> = mutableSetOf()
		// Keywords
		if (webRecipe.recipeCategory.isNotEmpty()) {
			webRecipe.recipeCategory.split(",").forEach { category ->
				val noteValue = category.trim().lowercase()
				for (recipeCategory in RecipeCategory.allDisplayValues()) {
					if (recipeCategory.parsingPossibleNotations.contains(noteValue)) {
						categoriesSet.add(recipeCategory)
					}
				}
			}
		}
		// The result is never empty: with no match, the list is just OTHER.
		if (categoriesSet.isEmpty()) {
			// If we didn't find a matching category, we set it as 'other'.
			categoriesSet.add(RecipeCategory.OTHER)
		}
		return categoriesSet.toList()
	}

	private fun convertToParsedRecipe(
		context: Context,
		url: String,
		webRecipe: SOSCuisineRecipe
	): ParsedRecipe {
		val parsedRecipe = ParsedRecipe()
		val parsedIngredients = mutableListOf<ParsedIngredient>()
		val parsedSteps = mutableListOf<ParsedStep>()

		// Assume a French recipe by default.
		parsedRecipe.language = RecipeLanguage.FRENCH
		// Only URLs under this English path are marked English; every other URL keeps the French
		// default.
		if (url.startsWith("https://www.soscuisine.com/recipe/")) {
			parsedRecipe.language = RecipeLanguage.ENGLISH
		}

		// Ingredients
		for (ingredientText in webRecipe.recipeIngredient) {
			val cleanedIngredientText = ingredientText.htmlStripped()
			val parsedIngredient = RecipeUtils.parseIngredientText(context, cleanedIngredientText)
			parsedIngredients.add(parsedIngredient)
		}
		val ingredientGroup = ParsedIngredientGroup()
		ingredientGroup.ingredients = parsedIngredients
		// All ingredients go into a single unnamed group; steps are grouped the same way.
		parsedRecipe.ingredientGroups = mutableListOf(ingredientGroup)

		// Instructions / Steps
		for (instruction in webRecipe.recipeInstructions) {
			val parsedStep = ParsedStep()
			// The leading ". " is removed only after HTML and bullet numbering are stripped, so it
			// catches what those two steps leave at the start.
			val instructionText = instruction.htmlStripped().bulletNumberingPrefixStripped().removePrefix(". ")
			parsedStep.stepText = instructionText
			parsedSteps.add(parsedStep)
		}
		val stepGroup = ParsedStepGroup()
		stepGroup.steps = parsedSteps
		parsedRecipe.stepGroups = mutableListOf(stepGroup)

		// Basic Information
		parsedRecipe.portions = webRecipe.recipeYield
		parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
		parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
		parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
		// Cooking time falls back to total minus preparation, e.g. a total of PT1H (3600) and a
		// preparation of PT15M (900) give 2700 seconds.
		if (parsedRecipe.cookingTime == 0) {
			// If we didn't find a cooking time, calculate it from the total time.
			parsedRecipe.cookingTime = (webRecipe.totalTime.convertPTTimeStringToSeconds() - parsedRecipe.preparationTime).coerceAtLeast(0)
		}
		parsedRecipe.name = webRecipe.name
		parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
		parsedRecipe.numRatings = webRecipe.aggregateRating.reviewCount

		// Image
		parsedRecipe.imageUrl = webRecipe.image

		// Importing meta.
		parsedRecipe.importedUrl = url
		parsedRecipe.importedFrom = hostUrl

		return parsedRecipe
	}

}
