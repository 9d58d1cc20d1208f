/*
 * Imports a recipe from a cooking site: it downloads the page, finds the page's JSON-LD Recipe
 * block and maps it into a ParsedRecipe. parseRecipe runs in a coroutine on the main dispatcher.
 * It first stores the page's video id in a field, then decodes script blocks with Moshi. The first
 * block typed Recipe goes to convertToParsedRecipe, which builds ingredients, step groups,
 * portions, times, rating and links, and takes categories from getCategoriesFromKeywords. The
 * completion handler gets the recipe, or null when no block matches or an error occurs.
 */
package com.cyrilio.cuisine.recipes.distasio

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.recipes.parsers.ParsedDiStasioRecipe
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class DiStasioRecipeParser : RecipeParser()
{
	/**
	 * Used as the source label in the error messages logged by parseRecipe.
	 */
	override val headerText: String
		get() = "di Stasio"

	private val uiScope = CoroutineScope(Dispatchers.Main)
	/**
	 * Shared between parseRecipe and convertToParsedRecipe, so it must be set before the
	 * conversion runs.
	 */
	private var videoId = ""

	override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit)
	{
		uiScope.launch {
			try
			{
				val document = downloadHTMLDocument(url)
				val ldTags = document.select("script")
				val videoElement = document.select("video-js").first()
				videoId = ""
				if (videoElement != null)
				{
					// Read later by convertToParsedRecipe to build videoUrl; it is cleared for
					// each page and set when the page has a video-js element.
					videoId = videoElement.attr("data-video-id")
				}
				for (element in ldTags)
				{
					val type = element.attr("type")
					// Only script tags whose type is exactly application/ld+json are decoded;
					// the first Recipe block calls completionHandler, other blocks are skipped.
					if (type.compareTo("application/ld+json") == 0)
					{
						val rawJson = element.html().trim()
						if (rawJson.isNotEmpty())
						{
							// The adapter is built again for each ld+json block. A block that
							// fails to decode is logged, and the loop goes on to the next block.
							val adapter: JsonAdapter<ParsedDiStasioRecipe> = MoshiUtils.moshiBuilder.adapter(ParsedDiStasioRecipe::class.java)
							try
							{
								val webRecipe = adapter.fromJson(rawJson)
								if (webRecipe != null && webRecipe.type == "Recipe")
								{
									val recipe = convertToParsedRecipe(context, url, webRecipe)
									withContext(Dispatchers.Main)
									{
										completionHandler(recipe)
									}
									return@launch
								}
							}
							catch (e: JsonDataException)
							{
								Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
							}
						}
					}
				}
				// Reached when no block decoded to a Recipe, including pages with no ld+json
				// script at all.
				completionHandler(null)
			}
			catch (e: java.lang.Exception)
			{
				// Any other failure ends with a null result, whether it comes from the download,
				// HTML selection or the conversion.
				Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
				completionHandler(null)
			}
		}
	}

	/**
	 * Splits the category text on comma plus space, lowercases each keyword and keeps every
	 * category whose notations contain it. The set drops categories matched by more than one
	 * keyword, and OTHER is used when nothing matches.
	 */
	private fun getCategoriesFromKeywords(webRecipe: ParsedDiStasioRecipe): List<RecipeCategory>
	{
		val recipeCategories = mutableSetOf<RecipeCategory>()
		val keywords = webRecipe.recipeCategory.split(", ")
		if (keywords.isNotEmpty())
		{
			for (keyword in keywords)
			{
				val result = RecipeCategory.allDisplayValues().filter { it.parsingPossibleNotations.contains(keyword.lowercase()) }
				recipeCategories.addAll(result)
			}
		}
		if (recipeCategories.isEmpty())
		{
			recipeCategories.add(RecipeCategory.OTHER)
		}
		return recipeCategories.toList()
	}

	private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedDiStasioRecipe): ParsedRecipe
	{
		val recipe = ParsedRecipe()
		val ingredients = mutableListOf<ParsedIngredient>()
		val stepGroups = mutableListOf<ParsedStepGroup>()
		recipe.language = RecipeLanguage.FRENCH

		for (ingredientString in webRecipe.recipeIngredient)
		{
			val parsedIngredient = RecipeUtils.parseIngredientText(context, ingredientString.htmlStripped())
			ingredients.add(parsedIngredient)
		}
		val ingredientGroup = ParsedIngredientGroup()
		ingredientGroup.ingredients = ingredients
		// All ingredients go into one unnamed group, keeping source order.
		recipe.ingredientGroups = mutableListOf(ingredientGroup)

		for (instruction in webRecipe.recipeInstructions)
		{
			// Only HowToSection entries become step groups, named after the section. Instructions
			// given directly as HowToStep outside a section are not kept.
			if (instruction.type.compareTo("HowToSection") == 0)
			{
				val steps = mutableListOf<ParsedStep>()
				for (item in instruction.itemListElement)
				{
					if (item.type.compareTo("HowToStep") == 0)
					{
						val step = ParsedStep()
						// HTML is stripped and line breaks become spaces, so each step is one line
						// of text.
						step.stepText = item.text.htmlStripped().replace("\n", " ")
						steps.add(step)
					}
				}
				val stepGroup = ParsedStepGroup()
				stepGroup.name = instruction.name
				stepGroup.steps = steps
				stepGroups.add(stepGroup)
			}
		}
		recipe.stepGroups = stepGroups

		// Default to 4 portions when the yield doesn't start with a number
		recipe.portions = Constants.defaultRecipePortions
		// For example, "6 portions" gives "6" and so 6 portions. "Donne 6 portions" gives "Donne",
		// which fails toInt and falls back to the default.
		val yieldArray = webRecipe.recipeYield.split(" ")
		if (yieldArray.isNotEmpty())
		{
			try
			{
				recipe.portions = yieldArray[0].toInt()
			}
			catch (e: NumberFormatException)
			{
				recipe.portions = Constants.defaultRecipePortions
			}
		}

		recipe.categories = getCategoriesFromKeywords(webRecipe)
		// Prep and cook times are converted from PT-style duration strings into seconds.
		recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
		recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
		recipe.name = webRecipe.name
		recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
		recipe.numRatings = webRecipe.aggregateRating.ratingCount
		recipe.imageUrl = webRecipe.image
		recipe.importedUrl = url
		recipe.importedFrom = hostUrl
		// The player URL is only set when parseRecipe found a video-js element with a video id.
		if (videoId.isNotEmpty())
		{
			recipe.videoUrl = "https://players.brightcove.net/2522903500001/default_default/index.html?videoId=$videoId"
		}
		return recipe
	}

	companion object
	{
		// Stored as importedFrom on every recipe this parser produces.
		const val hostUrl = "https://www.joseedistasio.ca"
	}
}
