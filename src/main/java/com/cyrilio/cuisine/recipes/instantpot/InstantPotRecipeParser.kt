/*
 * Imports a recipe from an Instant Pot recipe page. It downloads the page's HTML, decodes the
 * first ld+json script of type Recipe with Moshi, and maps it onto a ParsedRecipe. parseRecipe
 * runs this work in a coroutine and reports the result through its completion handler. It reports
 * null on any failure. convertToParsedRecipe does the field mapping and calls
 * getCategoriesFromKeywords to turn the keyword string into categories.
 */
package com.cyrilio.cuisine.recipes.instantpot

import android.content.Context

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebMultiImageInstructionStringListRecipe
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

class InstantPotRecipeParser : RecipeParser() {
	override val headerText = "Instant Pot"
	/**
	 * The launched coroutine runs on the main dispatcher, so every call to the completion handler
	 * happens on the main thread.
	 */
	private val uiScope = CoroutineScope(Dispatchers.Main)
	
	companion object {
		// Stored as importedFrom on every converted recipe, whatever page URL was actually
		// imported.
		const val hostUrl = "https://recipes.instantpot.com"
	}
	
	
	override fun parseRecipe(
		context: Context,
		url: String,
		completionHandler: (ParsedRecipe?) -> Unit
	) {
		uiScope.launch {
			try {
				val doc = downloadHTMLDocument(url)
				// The first ld+json script that decodes to a block typed "Recipe" is reported;
				// null is reported when none does.
				for (element in doc.select("script")) {
					if (element.attr("type") == "application/ld+json") {
						val jsonString = element.html().trim()
						if (jsonString.isNotEmpty()) {
							val jsonAdapter = MoshiUtils.moshiBuilder
								.adapter(ParsedWebMultiImageInstructionStringListRecipe::class.java)
							try {
								val parsedWebRecipe = jsonAdapter.fromJson(jsonString)
								if (parsedWebRecipe != null && parsedWebRecipe.type == "Recipe") {
									val parsedRecipe =
										convertToParsedRecipe(context, url, parsedWebRecipe)
									withContext(Dispatchers.Main) {
										completionHandler(parsedRecipe)
									}
									return@launch
								}
							} catch (e: JsonDataException) {
								// Only JsonDataException is caught here, so the loop moves on to
								// the next script. Any other exception reaches the outer catch and
								// ends the whole scan with null.
								Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
							}
						}
					}
				}
				completionHandler(null)
			} catch (e: Exception) {
				// Also covers failures of the download itself, so callers see the same null result
				// as for a page without a recipe.
				Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
				completionHandler(null)
			}
		}
	}
	
	private fun getCategoriesFromKeywords(webRecipe: ParsedWebMultiImageInstructionStringListRecipe): List<RecipeCategory> {
		// A set, so a category matched by several keywords is listed only once.
		val categories = mutableSetOf<RecipeCategory>()
		// Keywords are split on comma plus space, so "Soup, Dinner" gives "Soup" and "Dinner".
		// Each part is lowercased and compared with every category's parsing notations.
		val parts = webRecipe.keywords.split(", ")
		if (parts.isNotEmpty()) {
			for (part in parts) {
				val matchedCategories = RecipeCategory.allDisplayValues().filter { option ->
					option.parsingPossibleNotations.contains(
						part.lowercase()
					)
				}
				categories.addAll(matchedCategories)
			}
		}
		// With no match at all, the recipe still gets the single category OTHER.
		if (categories.isEmpty()) {
			categories.add(RecipeCategory.OTHER)
		}
		return categories.toList()
	}
	
	private fun convertToParsedRecipe(
		context: Context,
		url: String,
		webRecipe: ParsedWebMultiImageInstructionStringListRecipe
	): ParsedRecipe {
		val recipe = ParsedRecipe()
		val ingredients = mutableListOf<ParsedIngredient>()
		val steps = mutableListOf<ParsedStep>()
		recipe.language = RecipeLanguage.ENGLISH
		
		for (ingredientText in webRecipe.recipeIngredient) {
			ingredients.add(RecipeUtils.parseIngredientText(context, ingredientText.htmlStripped()))
		}
		
		// All ingredients go into one group, and likewise all steps, each kept in the page's order
		// with HTML tags stripped.
		val ingredientGroup = ParsedIngredientGroup()
		ingredientGroup.ingredients = ingredients
		recipe.ingredientGroups = mutableListOf(ingredientGroup)
		
		for (instructionText in webRecipe.recipeInstructions) {
			val step = ParsedStep()
			step.stepText = instructionText.htmlStripped()
			steps.add(step)
		}
		
		val stepGroup = ParsedStepGroup()
		stepGroup.steps = steps
		recipe.stepGroups = mutableListOf(stepGroup)
		
		try {
			// The leading integer of the yield is used, so "6" and "6 servings" both parse. Anything
			// else falls back to 4 portions.
			recipe.portions = webRecipe.recipeYield.trim().substringBefore(" ").toInt()
		} catch (e: NumberFormatException) {
			recipe.portions = Constants.defaultRecipePortions
		}
		
		recipe.categories = getCategoriesFromKeywords(webRecipe)
		
		recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
		recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
		recipe.name = webRecipe.name
		
		try {
			// A rating such as "4.5" gives 4.5f, and text that is not a number gives 0.
			recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
		} catch (e: NumberFormatException) {
			recipe.rating = 0f
		}
		
		try {
			// A count such as "12" gives 12, but "12.0" fails toInt and also gives 0.
			recipe.numRatings = webRecipe.aggregateRating.ratingCount.toInt()
		} catch (e: NumberFormatException) {
			recipe.numRatings = 0
		}
		
		// The first listed image is used, and an empty image list gives an empty URL.
		recipe.imageUrl = webRecipe.image.firstOrNull() ?: ""
		
		recipe.importedUrl = url
		recipe.importedFrom = hostUrl
		
		return recipe
	}
}
