/*
 * Holds one instruction step as a type and its text.
 */
package com.cyrilio.cuisine.recipes.knorr

/**
 * Unlike the section class, type here maps to the plain JSON key "type".
 */
data class KnorrRecipeInstruction(
  var type: String = "",
  var text: String = ""
)
