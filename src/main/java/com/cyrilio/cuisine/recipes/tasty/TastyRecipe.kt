/*
 * Describes one recipe by name, slug, type, thumbnail URL and times, with empty strings and a
 * default TastyTimes.
 */
package com.cyrilio.cuisine.recipes.tasty

data class TastyRecipe(
	var name: String = "",
	var slug: String = "",
	var type: String = "",
	var thumbnail_url: String = "",
	var times: TastyTimes = TastyTimes()
)
