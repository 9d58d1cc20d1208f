/*
 * Root of the embedded page JSON that the search engine decodes from script tags.
 */
package com.cyrilio.cuisine.recipes.tasty

data class TastySearchEngineRecipes (
		var props: TastyProps = TastyProps()
)
