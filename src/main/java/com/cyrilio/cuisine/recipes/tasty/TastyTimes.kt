/*
 * Groups the cook, prep and total times; the search uses only cook and prep.
 */
package com.cyrilio.cuisine.recipes.tasty

data class TastyTimes (
		var cook_time: TastyTime = TastyTime(),
		var prep_time: TastyTime = TastyTime(),
		var total_time: TastyTime = TastyTime()
)
