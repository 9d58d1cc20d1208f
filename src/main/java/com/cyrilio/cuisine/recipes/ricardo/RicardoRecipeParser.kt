/*
 * Imports a recipe from a web page into a ParsedRecipe and passes it to a callback. parseRecipe
 * runs in a main-dispatcher coroutine: it downloads the HTML, tries to find a video URL, then
 * scans ld+json script blocks for the first one whose type is "Recipe". It resolves the video URL
 * from a JSON props attribute and a second JSON document. That Recipe block goes to
 * convertToParsedRecipe, which maps ingredients, step sections, yield, keywords, times and rating
 * onto the result. The video URL passes between the two phases through the videoUrl field, so the
 * lookup must finish before conversion reads it, and any unhandled error makes the callback
 * receive null.
 */
package com.cyrilio.cuisine.recipes.ricardo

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

class RicardoRecipeParser : RecipeParser() {
	companion object {
		const val hostUrl = "https://www.ricardocuisine.com"
	}
	
	/**
	 * Coroutines launched here start on the main dispatcher, so the completion handler runs on the
	 * main thread.
	 */
	private val uiScope = CoroutineScope(Dispatchers.Main)
	/**
	 * Written by the video lookup in parseRecipe and copied into the result by
	 * convertToParsedRecipe.
	 */
	private var videoUrl = ""
	
	override val headerText = "Ricardo"
	
	override fun parseRecipe(context: Context, url: String,
	                         completionHandler: (result: ParsedRecipe?) -> Unit) {
		uiScope.launch {
			try {
				val document = downloadHTMLDocument(url)
				val scripts = document.select("script")
				
				// Takes the first div whose class attribute contains "c-recipe-picture"; when
				// there is none, the video lookup is skipped.
				val videoDataDiv = document.select("div[class*=c-recipe-picture]").first()
				
				if (videoDataDiv != null) {
					// jsoup's attr returns an empty string for a missing attribute, which the next
					// check treats as no video.
					val videoJson = videoDataDiv.attr("data-react-app-props")
					
					if (videoJson.isNotEmpty()) {
						val moshi = MoshiUtils.moshiBuilder
						val videoDataAdapter = moshi.adapter(RicardoSearchRecipeVideo::class.java)
						
						try {
							val videoResult = videoDataAdapter.fromJson(videoJson)
							
							if (videoResult != null) {
								
								val videoSourceUrl = videoResult.video.url
								if (videoSourceUrl.isNotEmpty()) {
									// The video URL points to a JSON document holding playlist
									// data. Only JsonDataException is caught nearby, so a failed
									// fetch here reaches the outer catch and ends the whole import
									// with null.
									val videoSourceJson = getHTMLDocumentAsString(videoSourceUrl)
									val videoSourceDocAdapter =
										moshi.adapter(RicardoSearchRecipeVideoSourceData::class.java)
									
									val videoSourceDoc = videoSourceDocAdapter.fromJson(videoSourceJson)
									
									if (videoSourceDoc != null) {
										val videoSources = videoSourceDoc.playlist.firstOrNull()?.sources.orEmpty()
										// Takes the last "video/mp4" entry in the first playlist's
										// sources. If there is no playlist or no entry matches, the
										// video URL stays empty.
										videoUrl = videoSources.lastOrNull {
											it.type == "video/mp4"
										}?.file ?: ""
									}
								}
							}
						} catch (e: JsonDataException) {
							val scrapeError =
								Exception("JSON decode failed - $headerText: ${e.localizedMessage}")
							Timber.e(scrapeError)
							// The video is optional: the recipe is still imported without it.
							videoUrl = ""
						}
					}
				}
				
				// Blocks are checked in document order, and the first one that decodes to type
				// "Recipe" is used.
				for (script in scripts) {
					val scriptType = script.attr("type")
					
					if (scriptType.compareTo("application/ld+json") == 0) {
						val scriptJson = script.html().trim()
						
						if (scriptJson.isEmpty()) {
							continue
						}
						
						val recipeAdapter = MoshiUtils.moshiBuilder.adapter(ParsedRicardoRecipe::class.java)
						try {
							val webRecipe = recipeAdapter.fromJson(scriptJson)
							
							// Null blocks and blocks of other types are skipped.
							if (webRecipe != null && webRecipe.type == "Recipe") {
								val parsedRecipe = convertToParsedRecipe(context, url, webRecipe)
								
								withContext(Dispatchers.Main) {
									completionHandler(parsedRecipe)
								}
								// Ends the coroutine so the null callback below is not also
								// invoked.
								return@launch
							}
						} catch (e: JsonDataException) {
							val scrapeError =
								Exception("JSON decode failed - $headerText: ${e.localizedMessage}")
							Timber.e(scrapeError)
						}
					}
				}
				// Reached when no ld+json block decoded to a Recipe.
				completionHandler(null)
			} catch (e: Exception) {
				val downloadError = Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}")
				Timber.e(downloadError)
				completionHandler(null)
			}
		}
	}
	
	// match Ricardo keywords against the category notations
	private fun getCategoriesFromKeywords(webRecipe: ParsedRicardoRecipe): List<RecipeCategory> {
		val parsedCategories = mutableSetOf<RecipeCategory>()
		
		// For example, "Dessert, Chocolat" gives ["Dessert", "Chocolat"]. Each keyword is
		// lowercased and checked against every category's parsingPossibleNotations, and the set
		// drops a category matched by several keywords.
		val keywordArray = webRecipe.keywords.split(", ")
		if (keywordArray.isNotEmpty()) {
			for (keyword in keywordArray) {
				val matches = RecipeCategory.allDisplayValues().filter {
					return@filter it.parsingPossibleNotations.contains(keyword.lowercase())
				}
				parsedCategories.addAll(matches)
			}
		}
		
		// Guarantees at least one category.
		if (parsedCategories.isEmpty()) {
			parsedCategories.add(RecipeCategory.OTHER)
		}
		
		return parsedCategories.toList()
	}
	
	private fun convertToParsedRecipe(context: Context, url: String,
	                                  webRecipe: ParsedRicardoRecipe): ParsedRecipe {
		val parsedRecipe = ParsedRecipe()
		
		// generate ingredient list
		val parsedIngredients = arrayListOf<ParsedIngredient>()
		
		// generate instruction list
		val parsedInstructions = arrayListOf<ParsedStepGroup>()
		
		parsedRecipe.language = RecipeLanguage.FRENCH
		// Only URLs under the host's /en/ path are treated as English, and all others are treated
		// as French.
		if (url.startsWith("$hostUrl/en/")) {
			parsedRecipe.language = RecipeLanguage.ENGLISH
		}
		
		// All ingredients go into a single unnamed group.
		for (ingredient in webRecipe.recipeIngredient) {
			val parsedIngredient =
				RecipeUtils.parseIngredientText(context, ingredient.htmlStripped())
			parsedIngredients.add(parsedIngredient)
		}
		
		val ingredientsGroup = ParsedIngredientGroup().apply {
			this.ingredients = parsedIngredients
		}
		
		parsedRecipe.ingredientGroups = mutableListOf(ingredientsGroup)
		
		for (section in webRecipe.recipeInstructions) {
			// Only HowToSection entries become step groups, each named after its section. Entries
			// of other types at this level are dropped, as are non-HowToStep items inside a
			// section.
			if (section.type.compareTo("HowToSection") == 0) {
				val parsedStepList = arrayListOf<ParsedStep>()
				
				for (step in section.itemListElement) {
					if (step.type.compareTo("HowToStep") == 0) {
						val parsedStep = ParsedStep().apply {
							stepText = step.text.htmlStripped()
						}
						parsedStepList.add(parsedStep)
					}
				}
				
				val stepsGroup = ParsedStepGroup().apply {
					name = section.name
					steps = parsedStepList
				}
				parsedInstructions.add(stepsGroup)
			}
		}
		
		parsedRecipe.stepGroups = parsedInstructions
		
		// set 4 portions as the default (no serving suggestion was provided)
		parsedRecipe.portions = Constants.defaultRecipePortions
		
		// parse number of portions
		val yieldArray = webRecipe.recipeYield.split(" ")
		if (yieldArray.isNotEmpty()) {
			try {
				parsedRecipe.portions = yieldArray[0].toInt()
			} catch (e: NumberFormatException) {
				parsedRecipe.portions = Constants.defaultRecipePortions
			}
		}
		
		// to get category, need to compare Ricardo keywords with categories
		parsedRecipe.categories = getCategoriesFromKeywords(webRecipe)
		
		parsedRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
		parsedRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
		parsedRecipe.name = webRecipe.name
		parsedRecipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
		parsedRecipe.numRatings = webRecipe.aggregateRating.ratingCount
		// Only the first image is used; with an empty list, imageUrl keeps its existing value.
		webRecipe.image.firstOrNull()?.let { parsedRecipe.imageUrl = it }
		parsedRecipe.importedUrl = url
		parsedRecipe.importedFrom = hostUrl
		parsedRecipe.videoUrl = videoUrl
		
		return parsedRecipe
	}
}
