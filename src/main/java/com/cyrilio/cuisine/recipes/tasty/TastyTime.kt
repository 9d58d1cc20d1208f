/*
 * One duration from the feed; the search reads only iso and converts it to seconds.
 */
package com.cyrilio.cuisine.recipes.tasty

data class TastyTime (
		var minutes: Int = 0,
		var display: String = "",
		var iso: String = ""
)
