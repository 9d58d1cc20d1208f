/*
 * Four fixed kinds for recipe info: preparation time, cooking time, portions, or Ignore.
 */
package com.cyrilio.cuisine.recipes

enum class RecipeInfoType {
    PreparationTime,
    CookingTime,
    Portions,
    Ignore,
}
