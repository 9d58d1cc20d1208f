/*
 * Holds a list of video sources; the default is an empty list.
 */
package com.cyrilio.cuisine.recipes.ricardo

data class RicardoSearchRecipeVideoPlaylist(var sources: List<RicardoSearchRecipeVideoSource> = emptyList())
