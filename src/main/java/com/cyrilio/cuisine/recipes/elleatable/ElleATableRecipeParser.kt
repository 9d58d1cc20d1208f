/*
 * Imports one recipe from a page by scanning its ld+json script blocks in order, decoding each
 * with Moshi into the web recipe model and converting the first whose type is "Recipe". The
 * completion handler receives the converted recipe, or null when no block qualifies or reading
 * fails. The conversion fixes the language to French and puts every ingredient in one group and
 * every step in one group. It derives portions, times, categories and ratings, falling back to
 * defaults or zero.
 */
package com.cyrilio.cuisine.recipes.elleatable

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebImageInstructionStringListRecipe
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.bulletNumberingPrefixStripped
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.nodes.Document
import timber.log.Timber

class ElleATableRecipeParser : RecipeParser() {

	private val uiScope = CoroutineScope(Dispatchers.Main)

	override val headerText = "Elle À Table"

	override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {

		uiScope.launch {

			try {

				val doc: Document = downloadHTMLDocument(url)

				for (link in doc.select("script")) {

					// Only scripts whose type attribute matches exactly are decoded.
					if (link.attr("type").compareTo("application/ld+json") == 0) {

						val txt: String = link.html().trim()

						if (txt.isNotEmpty()) {

							val moshi: Moshi = MoshiUtils.moshiBuilder
							val moshiAdapter: JsonAdapter<ParsedWebImageInstructionStringListRecipe> =
									moshi.adapter(ParsedWebImageInstructionStringListRecipe::class.java)

							// A JsonDataException in one block is logged and the loop moves on to
							// the next block, while other exceptions reach the outer catch and end
							// with null.
							try {

								val webRecipe: ParsedWebImageInstructionStringListRecipe? = moshiAdapter.fromJson(txt)

								if (webRecipe == null) {

									// Invalid JSON, the next block is tried

								} else {

									// Blocks with another schema type, such as breadcrumbs, are
									// skipped.
									if (webRecipe.type.compareTo("Recipe") == 0) {

										val recipe: ParsedRecipe = convertToParsedRecipe(context, url, webRecipe)

										withContext(Dispatchers.Main) {

											completionHandler(recipe)
										}

										// Returning ends the scan so later blocks cannot trigger a
										// second callback.
										return@launch
									}
								}

							} catch (e: JsonDataException) {

								Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
							}
						}
					}
				}

				completionHandler(null)

			} catch (e: Exception) {

				Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))

				completionHandler(null)
			}
		}
	}

	/**
	 * Splits recipeCategory on ", " and collects each display category whose parsing notations
	 * contain the lowercased item. The set drops duplicates when several items map to one
	 * category, and OTHER is returned alone when nothing matches.
	 */
	private fun getCategoriesFromKeywords(webRecipe: ParsedWebImageInstructionStringListRecipe): List<RecipeCategory> {

		val resultingCategories: MutableSet<RecipeCategory> = mutableSetOf()

		webRecipe.recipeCategory.split(", ").apply {

			if (isNotEmpty()) {

				forEach { item ->

					resultingCategories.addAll(
							RecipeCategory.allDisplayValues().filter { category -> category.parsingPossibleNotations.contains(item.lowercase()) }
					)
				}
			}
		}

		if (resultingCategories.isEmpty()) {

			resultingCategories.add(RecipeCategory.OTHER)
		}

		return resultingCategories.toList()
	}

	private fun convertToParsedRecipe(
			context: Context,
			url: String,
			webRecipe: ParsedWebImageInstructionStringListRecipe
	): ParsedRecipe {

		val result = ParsedRecipe()
		val ingredients: MutableList<ParsedIngredient> = mutableListOf()
		val steps: MutableList<ParsedStep> = mutableListOf()

		result.language = RecipeLanguage.FRENCH

		webRecipe.recipeIngredient.forEach {

			ingredients.add(RecipeUtils.parseIngredientText(context, it.htmlStripped()))
		}

		result.ingredientGroups = mutableListOf(
				ParsedIngredientGroup().apply {
					this.ingredients = ingredients
				}
		)

		webRecipe.recipeInstructions.forEach {

			steps.add(
					ParsedStep().apply {
						// After HTML and any bullet or number prefix are stripped, a leading ". "
						// that may remain is removed as well.
						stepText = it.htmlStripped().bulletNumberingPrefixStripped().removePrefix(". ")
					}
			)
		}

		result.stepGroups = mutableListOf(
				ParsedStepGroup().apply {
					this.steps = steps
				}
		)

		result.portions = Constants.defaultRecipePortions

		// Portions come from the first space-separated token of the yield, so "4 personnes" gives
		// 4, while a non-numeric token or 0 falls back to the default.
		webRecipe.recipeYield.split(" ").apply {

			if (isNotEmpty()) {

				try {
					result.portions = this[0].toInt()
				} catch (e: NumberFormatException) {
					result.portions = Constants.defaultRecipePortions
				}
			}

			if (result.portions == 0) {
				result.portions = Constants.defaultRecipePortions
			}
		}

		result.categories = getCategoriesFromKeywords(webRecipe)

		result.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
		result.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()

		// A missing cook time is derived as total minus preparation, floored at zero: total 3600
		// and preparation 900 give 2700.
		if (result.cookingTime == 0) {
			result.cookingTime = (webRecipe.totalTime.convertPTTimeStringToSeconds() - result.preparationTime).coerceAtLeast(0)
		}

		result.name = webRecipe.name

		try {
			// Commas become dots so "4,5" parses as 4.5, and unparsable values give 0.
			result.rating = webRecipe.aggregateRating.ratingValue.replace(",", ".").toFloat()
		} catch (e: NumberFormatException) {
			result.rating = 0f
		}

		try {
			result.numRatings = webRecipe.aggregateRating.reviewCount.toInt()
		} catch (e: NumberFormatException) {
			result.numRatings = 0
		}

		result.imageUrl = webRecipe.image

		result.importedUrl = url
		// importedFrom stores the fixed host, while importedUrl keeps the exact page address.
		result.importedFrom = hostUrl

		return result
	}

	companion object {

		const val hostUrl = "https://www.elle.fr"
	}
}
