package com.cyrilio.cuisine.recipes.americastestkitchen

import com.cyrilio.cuisine.recipes.parsers.RecipeInstruction
import com.cyrilio.cuisine.recipes.parsers.RecipeRating
import com.squareup.moshi.Json

//**************************************** AMERICAS TEST KITCHEN ***************************************
// Moshi spec for the JSON structure in recipe pages of Americas Test Kitchen
data class AmericasTestKitchenRecipe(

    var name: String = "",
    var image: String = "",
    var prepTime: String = "",
    var cookTime: String = "",
    var totalTime: String = "",

    @Json(name = "@type")
    var type: String = "",

    var recipeYield: String = "",
    var recipeCategory: String = "",
    var keywords: String = "",
    var aggregateRating: RecipeRating = RecipeRating(),
    var recipeIngredient: List<String> = listOf(),
    var recipeInstructions: List<RecipeInstruction> = listOf()
)
