/*
 * Imports a recipe from a Delish page by downloading its HTML, scanning the JSON-LD script blocks
 * and decoding the first block whose type mentions Recipe. Each block is first decoded as
 * ParsedDelishWebRecipe, whose instructions are grouped in sections. If those sections hold no
 * items, the same JSON is decoded again as ParsedDelishWebRecipe2, which has a flat step list.
 * Each form has its own converter to ParsedRecipe, and the two share the keyword-to-category
 * matching. The handler gets the recipe, or null when no block qualifies or an exception escapes,
 * from a coroutine started on the main dispatcher.
 */
package com.cyrilio.cuisine.recipes.delish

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
import org.jsoup.select.Elements
import timber.log.Timber

class DelishRecipeParser : RecipeParser() {

	companion object {
		const val hostUrl: String = "https://www.delish.com"
	}

	/**
	 * Because the coroutine starts on Dispatchers.Main, each of the three handler calls below runs
	 * on the main thread.
	 */
	private val uiScope = CoroutineScope(Dispatchers.Main)

	override val headerText: String = "Delish"

	/**
	 * The handler receives the first recipe decoded from any qualifying block, or null when every
	 * block is skipped or fails, or when downloading or selecting throws.
	 */
	override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
		uiScope.launch {
			try {
				val doc = downloadHTMLDocument(url)
				val elements: Elements = doc.select("script")
				for (element in elements) {
					// Only JSON-LD script blocks are decoded. Every such block is tried in turn
					// until one yields a recipe.
					if (element.attr("type") != "application/ld+json") continue
					val json = element.html().trim()
					if (json.isEmpty()) continue
					val moshi = MoshiUtils.moshiBuilder
					try {
						val adapter = moshi.adapter(ParsedDelishWebRecipe::class.java)
						val sectionedWebRecipe = adapter.fromJson(json)
						if (sectionedWebRecipe == null) {
							continue
						} else if (!sectionedWebRecipe.type.contains("Recipe")) {
							// Blocks of other types (organization, breadcrumbs, video) are skipped.
							continue
						} else {
							// Counts the step items across all sections. For example, sections
							// with 3 and 0 items give 3, so the sectioned converter is used. A
							// total of 0 sends the same JSON through the flat-format adapter.
							val countItemListElements = sectionedWebRecipe.recipeInstructions
								.map { it.itemListElement.count() }
								.sum()
							val parsedRecipe: ParsedRecipe
							// No sectioned instructions found: fall back to the flat instruction format
							if (countItemListElements == 0) {
								val alternativeAdapter = moshi.adapter(ParsedDelishWebRecipe2::class.java)
								val webRecipe = alternativeAdapter.fromJson(json)
								if (webRecipe == null) {
									continue
								}
								parsedRecipe = convertToParsedRecipe2(context, url, webRecipe)
							} else {
								parsedRecipe = convertToParsedRecipe(context, url, sectionedWebRecipe)
							}
							// After the handler runs, return@launch ends the loop so later blocks
							// are not tried, and the final null call is not reached.
							withContext(Dispatchers.Main) {
								completionHandler(parsedRecipe)
							}
							return@launch
						}
					} catch (e: JsonDataException) {
						// A decode failure skips this block and the loop moves on to the next
						// block.
						Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
					}
				}
				// Reached only when no block produced a recipe.
				completionHandler(null)
			} catch (e: Exception) {
				// Unlike decode errors, any other exception, such as a failed download, abandons
				// the whole scan.
				Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
				completionHandler(null)
			}
		}
	}

	private fun getCategoriesFromKeywords(webRecipe: ParsedDelishWebRecipe): List<RecipeCategory> =
		getCategoriesFromKeywords(webRecipe.keywords)

	private fun getCategoriesFromKeywords(webRecipe: ParsedDelishWebRecipe2): List<RecipeCategory> =
		getCategoriesFromKeywords(webRecipe.keywords)

	/**
	 * Splits only on comma plus space, so "Dinner,Easy" stays one keyword. Each lowercased keyword
	 * is checked against every display category's notations. The set keeps one copy when several
	 * keywords map to the same category and keeps insertion order. Because split always returns at
	 * least one element, the size check always passes.
	 */
	private fun getCategoriesFromKeywords(keywords: String): List<RecipeCategory> {
		val categories = mutableSetOf<RecipeCategory>()
		val keywordsArray = keywords.split(", ")
		if (keywordsArray.isNotEmpty()) {
			for (keyword in keywordsArray) {
				val matchingCategories = RecipeCategory.allDisplayValues().filter {
					it.parsingPossibleNotations.contains(keyword.lowercase())
				}
				categories.addAll(matchingCategories)
			}
		}

		// Guarantees a non-empty category list, with OTHER when nothing matched.
		if (categories.isEmpty()) categories.add(RecipeCategory.OTHER)
		return categories.toList()
	}

	private fun convertToParsedRecipe(context: Context, url: String, webRecipe: ParsedDelishWebRecipe): ParsedRecipe {
		val recipe = ParsedRecipe()

		val ingredients = mutableListOf<ParsedIngredient>()
		val stepGroups = mutableListOf<ParsedStepGroup>()

		recipe.language = RecipeLanguage.ENGLISH

		for (ingredient in webRecipe.recipeIngredient) {
			val ingredientText = ingredient.htmlStripped().replace("**MARK**", " ")
			// Removes \p{Punct} characters other than slash and dot from the trimmed text before
			// it is parsed into an ingredient.
			val cleanedIngredientText = ingredientText.trim().replace("""[\p{Punct}&&[^/.]]""".toRegex(), "")
			// For example, "1/2 cup (4 oz.) butter, softened" reaches the ingredient parser as
			// "1/2 cup 4 oz. butter softened".
			ingredients.add(RecipeUtils.parseIngredientText(context, cleanedIngredientText))
		}

		val ingredientGroup = ParsedIngredientGroup()
		ingredientGroup.ingredients = ingredients
		recipe.ingredientGroups = mutableListOf(ingredientGroup)

		// Only HowToSection entries become step groups, each named after its section. Inside a
		// section, only HowToStep items become steps, with newlines turned into spaces. Entries of
		// any other type are dropped without a log.
		for (recipeInstruction in webRecipe.recipeInstructions) {
			when (recipeInstruction.type) {
				"HowToSection" -> {
					val stepsInGroup = mutableListOf<ParsedStep>()
					for (instruction in recipeInstruction.itemListElement) {
						when (instruction.type) {
							"HowToStep" -> {
								val step = ParsedStep()
								step.stepText = instruction.text.htmlStripped().replace("\n", " ")
								stepsInGroup.add(step)
							}
						}
					}
					val stepGroup = ParsedStepGroup()
					stepGroup.name = recipeInstruction.name
					stepGroup.steps = stepsInGroup
					stepGroups.add(stepGroup)
				}
			}
		}
		recipe.stepGroups = stepGroups

		recipe.portions = Constants.defaultRecipePortions
		// Only a leading integer token is used: "6 servings" gives 6. "Serves 4", "4-6" and an
		// empty yield all throw NumberFormatException and keep the default.
		val recipeYieldArray = webRecipe.recipeYield.split(" ")
		if (recipeYieldArray.isNotEmpty()) {
			try {
				recipe.portions = recipeYieldArray[0].toInt()
			} catch (exp: java.lang.NumberFormatException) {
				recipe.portions = Constants.defaultRecipePortions
			}
		}

		recipe.categories = getCategoriesFromKeywords(webRecipe)

		recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
		recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
		// When cookTime gives 0, cooking time becomes total minus preparation, floored at 0. For
		// example, PT1H total and PT15M prep give 3600 − 900 = 2700 seconds.
		if (recipe.cookingTime == 0) {
			recipe.cookingTime = maxOf(0, webRecipe.totalTime.convertPTTimeStringToSeconds() - recipe.preparationTime)
		}

		recipe.name = webRecipe.name
		recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
		recipe.numRatings = webRecipe.aggregateRating.reviewCount
		recipe.videoUrl = webRecipe.video.contentUrl
		// Only the first image is used; with no images, imageUrl is left unset.
		webRecipe.image.firstOrNull()?.let { recipe.imageUrl = it.url }

		recipe.importedUrl = url
		// importedUrl keeps the page address, while importedFrom always holds the site root.
		recipe.importedFrom = hostUrl

		return recipe
	}

	/**
	 * Performs the same mapping as convertToParsedRecipe, except that instructions form a flat
	 * list. Each HowToStep entry becomes a step in a single unnamed group, other types are
	 * dropped, and newlines in step text are kept rather than replaced by spaces.
	 */
	private fun convertToParsedRecipe2(context: Context, url: String, webRecipe: ParsedDelishWebRecipe2): ParsedRecipe {
		val recipe = ParsedRecipe()

		val ingredients = mutableListOf<ParsedIngredient>()
		val steps = mutableListOf<ParsedStep>()

		recipe.language = RecipeLanguage.ENGLISH

		for (ingredient in webRecipe.recipeIngredient) {
			val ingredientText = ingredient.htmlStripped().replace("**MARK**", " ")
			val cleanedIngredientText = ingredientText.trim().replace("""[\p{Punct}&&[^/.]]""".toRegex(), "")
			ingredients.add(RecipeUtils.parseIngredientText(context, cleanedIngredientText))
		}

		val ingredientGroup = ParsedIngredientGroup()
		ingredientGroup.ingredients = ingredients
		recipe.ingredientGroups = mutableListOf(ingredientGroup)

		for (recipeInstruction in webRecipe.recipeInstructions) {
			when (recipeInstruction.type) {
				"HowToStep" -> {
					val step = ParsedStep()
					step.stepText = recipeInstruction.text.htmlStripped()
					steps.add(step)
				}
			}
		}
		val stepGroup = ParsedStepGroup()
		stepGroup.steps = steps
		recipe.stepGroups = mutableListOf(stepGroup)

		recipe.portions = Constants.defaultRecipePortions
		// Follows the same leading-integer yield rule, falling back to the default portions.
		val recipeYieldArray = webRecipe.recipeYield.split(" ")
		if (recipeYieldArray.isNotEmpty()) {
			try {
				recipe.portions = recipeYieldArray[0].toInt()
			} catch (exp: java.lang.NumberFormatException) {
				recipe.portions = Constants.defaultRecipePortions
			}
		}

		recipe.categories = getCategoriesFromKeywords(webRecipe)

		recipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
		recipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
		// The same cooking-time fallback applies: total minus preparation, never below 0.
		if (recipe.cookingTime == 0) {
			recipe.cookingTime = maxOf(0, webRecipe.totalTime.convertPTTimeStringToSeconds() - recipe.preparationTime)
		}

		recipe.name = webRecipe.name
		recipe.rating = webRecipe.aggregateRating.ratingValue.toFloat()
		recipe.numRatings = webRecipe.aggregateRating.reviewCount
		recipe.videoUrl = webRecipe.video.contentUrl
		webRecipe.image.firstOrNull()?.let { recipe.imageUrl = it.url }

		recipe.importedUrl = url
		recipe.importedFrom = hostUrl

		return recipe
	}
}
