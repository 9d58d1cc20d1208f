/*
 * Data model for an ld+json instruction section: a named list of steps, with "@type" mapped to
 * type.
 */
package com.cyrilio.cuisine.recipes.rebelrecipes

import com.squareup.moshi.Json

data class RebelRecipesRecipeInstructionSection(
        @Json(name = "@type") var type: String = "",
        var name: String = "",
        var itemListElement: List<RebelRecipesRecipeInstruction> = listOf()
)
