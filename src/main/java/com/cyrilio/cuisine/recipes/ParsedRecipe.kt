/*
 * Holds one imported recipe as plain mutable fields. The defaults stand for unset values: empty
 * strings, zeros, false flags, all languages and empty lists. Ingredients and steps nest in named
 * groups, each holding its own ParsedIngredient or ParsedStep list.
 */
package com.cyrilio.cuisine.recipes

import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.data.RecipeLanguage

class ParsedRecipe () {
    var name: String = ""
    var imageUrl: String = ""
    var importedUrl: String = ""
    var importedFrom: String = ""
    var rating: Float = 0f
    var numRatings: Int = 0
    var isFavorite: Boolean = false
    var language: RecipeLanguage = RecipeLanguage.ALL_LANGUAGES
    var cookingTime: Int = 0
    var preparationTime: Int = 0
    var portions: Int = 0

    /**
     * Each allergen flag starts false, so a recipe is marked free of nothing unless a caller sets
     * the flag.
     */
    var isFishFree: Boolean = false
    var isMilkFree: Boolean = false
    var isLactoseFree: Boolean = false
    var isEggsFree: Boolean = false
    var isPeanutsFree: Boolean = false
    var isNutsFree: Boolean = false
    var isSoyaFree: Boolean = false
    var isSesameFree: Boolean = false
    var isMustardFree: Boolean = false
    var isSeafoodFree: Boolean = false
    var isWheatFree: Boolean = false
    var isGlutenFree: Boolean = false

    var videoUrl: String = ""

    var categories: List<RecipeCategory> = emptyList()
    var ingredientGroups: List<ParsedIngredientGroup> = ArrayList()
    var stepGroups: List<ParsedStepGroup> = ArrayList()
}
