/*
 * Holds a named group of instruction steps with its own text.
 */
package com.cyrilio.cuisine.recipes.knorr

import com.squareup.moshi.Json

data class KnorrRecipeInstructionSection(
  @Json(name = "@type")
  var type: String = "",
  var name: String = "",
  var text: String = "",
  var itemListElement: List<KnorrRecipeInstruction> = emptyList()
)
