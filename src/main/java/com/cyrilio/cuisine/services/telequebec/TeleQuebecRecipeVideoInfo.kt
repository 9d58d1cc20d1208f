/*
 * Groups a recipe video's stream entries in a list that starts empty and can be reassigned.
 */
package com.cyrilio.cuisine.services.telequebec

data class TeleQuebecRecipeVideoInfo(
    var streamInfos: List<TeleQuebecRecipeVideoStream> = emptyList()
)
