/*
 * Downloads an Epicure recipe page on a main-thread coroutine, fills a ParsedRecipe from the first
 * matching main container and passes it to the completion handler. The language is chosen from the
 * URL, and default times and portions are set before the navigation items may override them.
 * Ingredients and steps are read from sections located by their h3 headers. Three flags record
 * whether a name, an ingredients section and a preparation section were found. The recipe is
 * returned only when all three are set; otherwise, or on any exception, the handler gets null.
 */
package com.cyrilio.cuisine.recipes.epicure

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
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.convertTimeWordedStringToSeconds
import com.cyrilio.cuisine.utils.htmlStripped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * A class for parsing recipes from the Epicure website.
 */
class EpicureRecipeParser : RecipeParser() {

  companion object {
    const val hostUrl = "https://epicure.com"
  }

  /**
   * Kept in a field rather than a local: each call replaces it when its coroutine starts, and the
   * handler receives whatever instance the field holds when that parse finishes.
   */
  private var parsedRecipe: ParsedRecipe? = null

  // Override the headerText property with the value "Epicure"
  override val headerText: String = "Epicure"

  // Define a new coroutine scope for this class
  private val uiScope = CoroutineScope(Dispatchers.Main)

  // Parses a recipe given the context, URL, and a completion handler to handle the parsed recipe
  override fun parseRecipe(context: Context, url: String, completionHandler: (ParsedRecipe?) -> Unit) {
    uiScope.launch {

      try {
        // If doc is null, the container block is skipped, all three flags stay false and the
        // handler receives null.
        val doc = downloadHTMLDocument(url)

        // Initialize data
        var containsName = false
        var containsIngredients = false
        var containsSteps = false
        parsedRecipe = ParsedRecipe()

        // Determine language
        parsedRecipe?.language = RecipeLanguage.ENGLISH
        // Only URLs containing the French-Canadian recipe path are marked French; every other URL
        // keeps English.
        if (url.contains("fr-ca/recette")) {
          parsedRecipe?.language = RecipeLanguage.FRENCH
        }

        // Locate recipe
        doc?.select("main[class*=container]")?.first()?.let { recipeElement ->
          // Name
          recipeElement.select("h4")?.first()?.let { titleElement ->
            containsName = true
            parsedRecipe?.name = titleElement.text().htmlStripped()
          }
          // Image
          recipeElement.select("img[class*=img-fluid]")?.first()?.let { imgElement ->
            parsedRecipe?.imageUrl = imgElement.attr("src")
          }
          // Duration
          parsedRecipe?.cookingTime = Constants.defaultRecipeCookTime
          parsedRecipe?.preparationTime = Constants.defaultRecipePrepTime
          parsedRecipe?.portions = Constants.defaultRecipePortions
          // The defaults above remain whenever the nav list, its clock item or its utensils item
          // is absent.
          recipeElement.select("ul[class*=nav]")?.first()?.let { unorderedListElement ->
            val listItemElements = unorderedListElement.select("li[class*=nav-item]")
            for (listItemElement in listItemElements) {
              listItemElement.select("svg")?.let { elements ->
                for (element in elements) {
                  // Each svg in a nav item is checked, and its data-icon value decides whether the
                  // item's stripped text is read as a time or as portions.
                  val iconType = element.attr("data-icon")
                  when (iconType) {
                    "clock" -> {
                      // Total time is split evenly between preparation and cooking
                      val timeString = listItemElement.html().htmlStripped()
                      // Example: text worth 3600 seconds gives 1800 seconds to preparation and
                      // 1800 to cooking.
                      parsedRecipe?.preparationTime = timeString.convertTimeWordedStringToSeconds() / 2
                      parsedRecipe?.cookingTime = timeString.convertTimeWordedStringToSeconds() / 2
                    }
                    "utensils" -> {
                      // The first space-separated word is taken as the count, so "4 servings"
                      // gives 4. A non-numeric first word such as "Serves", or empty text, falls
                      // back to the default.
                      val portionParts = listItemElement.html().htmlStripped().split(" ")
                      try {
                        parsedRecipe?.portions = portionParts[0].toInt()
                      } catch (e: NumberFormatException) {
                        parsedRecipe?.portions = Constants.defaultRecipePortions
                      }
                    }
                    else -> {
                      // Do nothing
                    }
                  }
                }
              }
            }
          }
          // Ratings
          // Not provided by source; set default values
          parsedRecipe?.rating = 0F
          parsedRecipe?.numRatings = 0
          // Ingredients and Steps
          val ingredients = ArrayList<ParsedIngredient>()
          val steps = ArrayList<ParsedStep>()
          recipeElement.select("h3[class*=text-primary]")?.let { headerElements ->
            for (headerElement in headerElements) {
              // Content is searched within the header's parent, so only elements in the block
              // containing that header are read.
              headerElement.parent()?.let { headerParent ->
                val header = headerElement.html().htmlStripped()
                // The header text must equal one of these English or French titles exactly; any
                // other header is ignored.
                when (header) {
                  "Ingrédients", "Ingredients" -> {
                    containsIngredients = true
                    // Scrape ingredients
                    val ingredientElements = headerParent.select("div[class*=my-1]")
                    for (li in ingredientElements) {
                      // Generate ParsedIngredient from ingredient text
                      val ingredientString = li.html().htmlStripped()
                      val parsedIngredient = RecipeUtils.parseIngredientText(context, ingredientString)
                      ingredients.add(parsedIngredient)
                    }
                    // The ingredients list is shared across headers, so a second ingredients
                    // section appends to it, and the recipe still ends up with a single group
                    // holding both.
                    val ingredientGroup = ParsedIngredientGroup()
                    ingredientGroup.ingredients = ingredients
                    parsedRecipe?.ingredientGroups = mutableListOf(ingredientGroup)
                  }
                  "Préparation", "Preparation" -> {
                    containsSteps = true
                    // Scrape steps
                    val stepElements = headerParent.select("li")
                    // Every li under the header's parent becomes a step in document order. Like
                    // ingredients, the steps list is shared, so repeated sections merge into one
                    // group.
                    for (li in stepElements) {
                      val parsedStep = ParsedStep()
                      parsedStep.stepText = li.text().htmlStripped()
                      steps.add(parsedStep)
                    }
                    val stepGroup = ParsedStepGroup()
                    stepGroup.steps = steps
                    parsedRecipe?.stepGroups = mutableListOf(stepGroup)
                  }
                }
              }
            }
          }
          // Category
          parsedRecipe?.categories = listOf(RecipeCategory.OTHER)
          // Import url
          parsedRecipe?.importedUrl = url
          // The import fields and category are set only when the container was found.
          parsedRecipe?.importedFrom = hostUrl
        }

        // Return the parsed recipe in the completion handler if it is complete; otherwise, return null
        if (containsName && containsIngredients && containsSteps) {
          // Example: a page with a title and ingredients but no preparation header returns null
          // even though parsedRecipe is partly filled.
          completionHandler(parsedRecipe)
        } else {
          completionHandler(null)
        }
      } catch (e: Exception) {
        // If an exception occurs, log the error and return null in the completion handler
        Timber.e(Exception("Unexpected error reading HTML - $headerText: ${e.localizedMessage}"))
        completionHandler(null)
      }
    }
  }
}
