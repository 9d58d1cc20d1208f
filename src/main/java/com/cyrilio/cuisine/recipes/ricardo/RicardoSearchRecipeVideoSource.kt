/*
 * Describes one video source by file and type, both defaulting to empty.
 */
package com.cyrilio.cuisine.recipes.ricardo

data class RicardoSearchRecipeVideoSource(var file: String = "", var type: String = "")
