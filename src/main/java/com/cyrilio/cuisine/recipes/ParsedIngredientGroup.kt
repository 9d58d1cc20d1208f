/*
 * Groups parsed ingredients under a name, starting with an empty list.
 */
package com.cyrilio.cuisine.recipes

class ParsedIngredientGroup () {
    var name: String = ""
    var ingredients: List<ParsedIngredient> = ArrayList()
}
