/*
 * Imports one recipe from a web page by reading its JSON-LD script blocks. parseRecipe downloads
 * the page on a main-thread coroutine and decodes each application/ld+json block into
 * ParsedWebMultiImageRecipe. It hands the first block typed "Recipe" to convertToParsedRecipe,
 * which maps it into a ParsedRecipe with one ingredient group and one step group, categories from
 * getCategoriesFromKeywords, and the companion's hostUrl as source. The completion handler
 * receives either that recipe or null.
 */
package com.cyrilio.cuisine.recipes.mariannelefebvre

import android.content.Context
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.recipes.ParsedStepGroup
import com.cyrilio.cuisine.recipes.ParsedWebMultiImageRecipe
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
import org.jsoup.nodes.Document
import timber.log.Timber

class MarianneLefebvreRecipeParser : RecipeParser() {
  private val uiScope = CoroutineScope(Dispatchers.Main)

  override fun parseRecipe(
      context: Context,
      url: String,
      completionHandler: (ParsedRecipe?) -> Unit
  ) {
    uiScope.launch {
      try {
        val doc: Document = downloadHTMLDocument(url)

        for (el in doc.select("script")) {
          // The type must match exactly, including case, and every other script tag is ignored.
          if (el.attr("type").compareTo("application/ld+json") == 0) {
            val htmlData = el.html().trim()

            if (htmlData.isNotEmpty()) {
              val jsonAdapter = MoshiUtils.moshiBuilder
              .adapter(ParsedWebMultiImageRecipe::class.java)

              try {
                val recipeItem = jsonAdapter.fromJson(htmlData)
                recipeItem?.let {
                  // Only the first block whose type is exactly "Recipe" is used, and return@launch
                  // skips the null report after the loop.
                  if (it.type == "Recipe") {
                    val recipe = convertToParsedRecipe(context, url, it)
                    withContext(Dispatchers.Main) { completionHandler(recipe) }
                    return@launch
                  }
                }
              } catch (e: JsonDataException) {
                // A block that does not fit the model is logged and skipped; null is reported once
                // after the loop when no Recipe block was found.
                Timber.e(Exception("JSON decode failed - $headerText: ${e.localizedMessage}"))
              }
            }
          }
        }
        completionHandler(null)
      } catch (e: Exception) {
        // Download failures and decoding errors other than JsonDataException end the whole scan
        // here with null.
        Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        completionHandler(null)
      }
    }
  }

  private fun convertToParsedRecipe(
      context: Context,
      url: String,
      webRecipe: ParsedWebMultiImageRecipe
  ): ParsedRecipe =
      ParsedRecipe().apply {
        val parsedIngredients = mutableListOf<ParsedIngredient>()
        val parsedSteps = mutableListOf<ParsedStep>()

        language = RecipeLanguage.FRENCH

        // HTML is stripped before each line goes to the shared ingredient parser, and the order of
        // recipeIngredient is kept.
        webRecipe.recipeIngredient.forEach { ingredientText ->
          parsedIngredients.add(RecipeUtils.parseIngredientText(context, ingredientText.htmlStripped()))
        }

        ingredientGroups =
            mutableListOf(
                ParsedIngredientGroup().apply {
                  ingredients = parsedIngredients
                }
            )

        webRecipe.recipeInstructions.forEach { instruction ->
          if (instruction.text.isNotEmpty() && instruction.type.compareTo("HowToStep", true) == 0) {
            parsedSteps.add(ParsedStep().apply {
              stepText = instruction.text.htmlStripped()
            })
          }
        }

        stepGroups =
            mutableListOf(
                ParsedStepGroup().apply {
                  steps = parsedSteps
                }
            )

        portions =
            try {
              // The first space-separated token must be an integer. "4 portions" gives 4, while
              // "environ 4", "4-6" or an empty yield throw NumberFormatException and fall back to
              // the default.
              webRecipe.recipeYield.split(" ").first().toInt()
            } catch (e: NumberFormatException) {
              Constants.defaultRecipePortions
            }

        categories = getCategoriesFromKeywords(webRecipe)

        preparationTime = webRecipe.prepTime.convertPTTimeStringToSeconds()
        cookingTime = webRecipe.cookTime.convertPTTimeStringToSeconds()

        name = webRecipe.name

        // Imported recipes start unrated.
        rating = 0.0f
        numRatings = 0

        // first() would throw on an empty list, so imageUrl keeps its default when the page lists
        // no image.
        if (webRecipe.image.isNotEmpty()) {
          imageUrl = webRecipe.image.first()
        }

        importedUrl = url
        importedFrom = hostUrl
      }

  private fun getCategoriesFromKeywords(webRecipe: ParsedWebMultiImageRecipe): List<RecipeCategory> {
    // A set drops categories matched by more than one keyword while keeping the order of first
    // match.
    val categories = mutableSetOf<RecipeCategory>()
    // Keywords are split on a comma plus a space and lowercased before lookup, so "Dessert, Tarte"
    // checks "dessert" and "tarte". A comma with no space after it leaves both words in one
    // keyword.
    webRecipe.keywords.split(", ").forEach { keyword ->
      val auxCategories =
          RecipeCategory.allDisplayValues().filter { category ->
            category.parsingPossibleNotations.contains(keyword.lowercase())
          }
      categories.addAll(auxCategories)
    }
    // INTERCULTURAL is always in the result, appended last unless a keyword already matched it.
    if (!categories.contains(RecipeCategory.INTERCULTURAL)) {
      categories.add(RecipeCategory.INTERCULTURAL)
    }
    return categories.toList()
  }

  /**
   * Used as the label in log messages.
   */
  override val headerText: String = "Sophie Gagnon"

  companion object {
    const val hostUrl = "https://sophiegagnon.example"
  }
}
