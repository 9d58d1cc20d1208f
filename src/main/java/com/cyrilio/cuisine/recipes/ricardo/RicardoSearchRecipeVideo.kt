/*
 * Holds one video's data, which defaults to an empty data object.
 */
package com.cyrilio.cuisine.recipes.ricardo

data class RicardoSearchRecipeVideo(var video: RicardoSearchRecipeVideoData = RicardoSearchRecipeVideoData())
