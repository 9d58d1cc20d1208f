/*
 * Moshi model for one Rebel Recipes recipe object. Every field has a default value, so keys
 * missing from the JSON become empty values or zero.
 */
package com.cyrilio.cuisine.recipes.rebelrecipes

import com.cyrilio.cuisine.recipes.RecipeRatingString
import com.squareup.moshi.Json

data class RebelRecipesRecipe(
        var name: String = "",
        var image: List<String> = emptyList(),
        var prepTime: String = "",
        var cookTime: String = "",
        var totalTime: String = "",
        @Json(name = "@type")
        var type: String = "",
        var recipeYield: Int = 0,
        var recipeCategory: List<String> = emptyList(),
        var keywords: String = "",
        var aggregateRating: RecipeRatingString = RecipeRatingString(),
        var recipeIngredient: List<String> = emptyList(),
        var recipeInstructions: List<RebelRecipesRecipeInstructionSection> = emptyList()
) {
}
