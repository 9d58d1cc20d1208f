/*
 * Holds a video's url, which defaults to an empty string.
 */
package com.cyrilio.cuisine.recipes.ricardo

data class RicardoSearchRecipeVideoData(var url: String = "")
