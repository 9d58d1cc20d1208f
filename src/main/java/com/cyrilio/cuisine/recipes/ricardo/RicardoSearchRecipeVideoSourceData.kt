/*
 * Holds a list of Ricardo video playlist entries, defaulting to empty.
 */
package com.cyrilio.cuisine.recipes.ricardo

data class RicardoSearchRecipeVideoSourceData(
        var playlist: List<RicardoSearchRecipeVideoPlaylist> = listOf()
)
