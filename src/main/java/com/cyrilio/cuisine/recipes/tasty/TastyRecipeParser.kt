/*
 * Imports a recipe from a web page by downloading its HTML, scanning its JSON-LD script tags for
 * an object typed "Recipe", and mapping that object into the app's ParsedRecipe model. parseRecipe
 * runs the work in a main-thread coroutine and reports either the converted recipe or null through
 * the completion handler. convertToParsedRecipe builds the model and takes its categories from
 * getCategoriesFromKeywords. Numeric fields that cannot be parsed fall back to defaults or zero,
 * so a bad field does not fail the whole import.
 */
package com.cyrilio.cuisine.recipes.tasty

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebImageStepsRatingStringsRecipe
import com.cyrilio.cuisine.recipes.RecipeParser
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.MoshiUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertPTTimeStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import com.squareup.moshi.JsonDataException
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class TastyRecipeParser : RecipeParser() {

  override val headerText = "Tasty"

  private val uiScope = CoroutineScope(Dispatchers.Main)

  override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {

    uiScope.launch {
      // Stops later script tags from being converted once one recipe has been reported, and tells
      // the end of the loop whether null still has to be reported.
      var recipeFound = false
      try {
        val document = downloadHTMLDocument(url)

        // Recipe data is embedded as JSON-LD in script tags
        document.select("script").forEach {
          // compareTo returning 0 means an exact, case-sensitive match, so only script tags whose
          // type attribute is exactly "application/ld+json" are decoded.
          if (!recipeFound && it.attr("type").compareTo("application/ld+json") == 0) {
            val jsonStr = it.html().trim()

            if (jsonStr.isNotEmpty()) {
              val adapter = MoshiUtils.moshiBuilder.adapter(ParsedWebImageStepsRatingStringsRecipe::class.java)

              try {
                val webRecipe = adapter.fromJson(jsonStr)

                if (webRecipe == null) {
                  Timber.e(Exception("JSON decode returned null - $headerText"))
                } else if (webRecipe.type.compareTo("Recipe") == 0) {
                  val parsedRecipe = convertToParsedRecipe(context, url, webRecipe)
                  recipeFound = true
                  withContext(Dispatchers.Main) {
                    completionHandler(parsedRecipe)
                  }
                }
              } catch (ex: JsonDataException) {
                // A block that fails to decode is only logged, and the remaining script tags are
                // still tried.
                Timber.e(Exception("JSON decode failed - $headerText: ${ex.localizedMessage}"))
              }
            }
          }
        }
        // Reached when no block produced a recipe, which includes a page with no script tags at
        // all.
        if (!recipeFound) {
          completionHandler(null)
        }
      } catch (ex: Exception) {
        // Download or conversion errors end the import here and report null.
        Timber.e(Exception("Unexpected error reading HTML - $headerText: ${ex.localizedMessage}"))
        completionHandler(null)
      }
    }
  }



  /**
   * Splits recipeCategory on ", ", lowercases each keyword and adds every category whose
   * parsingPossibleNotations contain it. The LinkedHashSet drops repeats while keeping first-match
   * order, so "Dinner, dinner" adds the matching categories only once. If nothing matches, the
   * result is OTHER alone.
   */
  private fun getCategoriesFromKeywords(webRecipe: ParsedWebImageStepsRatingStringsRecipe): List<RecipeCategory> {
    val tempCategories = RecipeCategory.allDisplayValues()
    val categories: MutableSet<RecipeCategory> = LinkedHashSet()
    val keywords = webRecipe.recipeCategory.split(", ")

    if (keywords.isNotEmpty()) {
      keywords.forEach { keyword ->
        val matchingCategories = tempCategories.filter { it.parsingPossibleNotations.contains(keyword.lowercase()) }
        categories.addAll(matchingCategories)
      }
    }

    if (categories.isEmpty()) {
      categories.add(RecipeCategory.OTHER)
    }

    return categories.toList()
  }

  private fun convertToParsedRecipe(context: Context, url: String,
                                    webRecipe: ParsedWebImageStepsRatingStringsRecipe): ParsedRecipe {
    val finalRecipe = ParsedRecipe()
    val tempIngredients = ArrayList<ParsedIngredient>()
    val tempInstructions = ArrayList<ParsedStep>()

    finalRecipe.language = RecipeLanguage.ENGLISH

    // Each ingredient line has its HTML stripped before parsing, and all of them go into one
    // unnamed group.
    webRecipe.recipeIngredient.forEach {
      tempIngredients.add(RecipeUtils.parseIngredientText(context, it.htmlStripped()))
    }

    val ingredientGroup = ParsedIngredientGroup()
    ingredientGroup.ingredients = tempIngredients

    finalRecipe.ingredientGroups = mutableListOf(ingredientGroup)

    // Only entries of type HowToStep, compared case-insensitively, that have non-empty text become
    // steps; entries of any other type are dropped.
    webRecipe.recipeInstructions.forEach { instruction ->
      if (instruction.text.isNotEmpty() && instruction.type.equals("HowToStep", true)) {
        val step = ParsedStep()
        step.stepText = instruction.text.htmlStripped()
        tempInstructions.add(step)
      }
    }

    val stepGroup = ParsedStepGroup()
    stepGroup.steps = tempInstructions

    finalRecipe.stepGroups = mutableListOf(stepGroup)

    finalRecipe.portions = Constants.defaultRecipePortions
    // Portions come from the first space-separated token: "4 servings" gives 4, while "Serves 4"
    // throws NumberFormatException and keeps the default.
    val servingStrs = webRecipe.recipeYield.split(" ")

    if (servingStrs.isNotEmpty()) {
      try {
        val portions = Integer.parseInt(servingStrs[0])
        finalRecipe.portions = portions
      } catch (ex: NumberFormatException) {
        finalRecipe.portions = Constants.defaultRecipePortions
      }
    }

    finalRecipe.categories = getCategoriesFromKeywords(webRecipe)

    finalRecipe.preparationTime = Constants.defaultRecipePrepTime
    finalRecipe.cookingTime = Constants.defaultRecipeCookTime

    // A time is converted to seconds only when the string is present; otherwise the default set
    // above stays.
    if (webRecipe.prepTime.isNotEmpty()) {
      finalRecipe.preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
    }

    if (webRecipe.cookTime.isNotEmpty()) {
      finalRecipe.cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()
    }

    // The name is plain text and is kept as it is.
    finalRecipe.name = webRecipe.name

    try {
      // Commas become dots, so "4,5" parses as 4.5; unparseable text gives 0.
      finalRecipe.rating = webRecipe.aggregateRating.ratingValue.replace(",", ".").toFloat()
    } catch (ex: NumberFormatException) {
      finalRecipe.rating = 0.0f
    }

    try {
      // A count such as "1,234" cannot be parsed by parseInt and becomes 0.
      finalRecipe.numRatings = Integer.parseInt(webRecipe.aggregateRating.ratingCount)
    } catch (ex: NumberFormatException) {
      finalRecipe.numRatings = 0
    }

    var imageUrl = webRecipe.image

    if (imageUrl.startsWith("//")) {
      imageUrl = "https:" + imageUrl
    } else if (imageUrl.startsWith("/")) {
      imageUrl = hostUrl + imageUrl
    }

    finalRecipe.imageUrl = imageUrl
    finalRecipe.importedUrl = url
    finalRecipe.importedFrom = hostUrl
    finalRecipe.videoUrl = webRecipe.video.contentUrl

    return finalRecipe
  }

  companion object {
    const val hostUrl = "https://www.tasty.co"
  }
}
