/*
 * Holds one "@graph" node as Moshi decodes it, with the JSON "@type" key read into type.
 */
package com.cyrilio.cuisine.recipes.susancooksvegan

import com.cyrilio.cuisine.recipes.parsers.RecipeInstructionSection
import com.squareup.moshi.Json

/**
 * image, recipeYield and keywords are typed Any, so Moshi keeps whichever JSON shape arrives, such
 * as a string, list or map.
 */
data class SusanCooksVeganRecipe(
    var name: String = "",
    var image: Any = "",
    var prepTime: String = "",
    var cookTime: String = "",
    @Json(name = "@type") var type: String = "",
    var recipeYield: Any = "",
    var recipeCategory: String = "",
    var keywords: Any = "",
    var recipeIngredient: List<String> = emptyList(),
    var recipeInstructions: List<RecipeInstructionSection> = emptyList()
)
