/*
 * Named group of steps; nested RecipeInstruction items decode from itemListElement.
 */
package com.cyrilio.cuisine.recipes.parsers

import com.squareup.moshi.Json

data class RecipeInstructionSection(
    @Json(name = "@type")
    var type: String = "",
    var name: String = "",
    var text: String = "",
    var itemListElement: List<RecipeInstruction> = emptyList()
)
