/*
 * Pairs a page type string with its initial recipe feed; both default to empty values.
 */
package com.cyrilio.cuisine.recipes.tasty

data class TastyPageProps(
	var pageType: String = "",
	var initialFeed: TastyInitialFeed = TastyInitialFeed()
)
