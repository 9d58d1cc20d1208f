/*
 * Holds one recipe that Moshi reads from JSON, with instruction sections that nest their steps.
 */
package com.cyrilio.cuisine.recipes.knorr

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.squareup.moshi.Json

/**
 * Every property has a default, so the class can be built with no arguments; times, category and
 * keywords stay unparsed strings.
 */
data class KnorrRecipe(
  var name: String = "",
  var image: List<String> = emptyList(),
  var prepTime: String = "",
  var cookTime: String = "",
  var totalTime: String = "",
  @Json(name = "@type")
  var type: String = "",
  var recipeYield: Int = 0,
  var recipeCategory: String = "",
  var keywords: String = "",
  var aggregateRating: RecipeRatingString = RecipeRatingString(),
  var recipeIngredient: List<String> = emptyList(),
  var recipeInstructions: List<KnorrRecipeInstructionSection> = emptyList()
)
