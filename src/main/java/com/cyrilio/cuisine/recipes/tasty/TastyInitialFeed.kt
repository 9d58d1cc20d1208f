/*
 * Holds a feed's recipe list, which is empty when constructed without arguments.
 */
package com.cyrilio.cuisine.recipes.tasty

data class TastyInitialFeed(
	var items : List<TastyRecipe> = emptyList()
)
