/*
 * Moshi model for one recipe hit. Each field falls back to an empty string or an empty photo when
 * its key is missing, and the times stay as strings.
 */
package com.cyrilio.cuisine.services.butterballusa

import com.squareup.moshi.Json

data class ButterballUSASearchEngineRecipe(
    @Json(name = "displayTitle")
    var displayTitle: String = "",
    @Json(name = "webUrl")
    var webUrl: String = "",
    @Json(name = "prepTime")
    var prepTime: String = "",
    @Json(name = "minutesTotalCookTime")
    var minutesTotalCookTime: String = "",
    @Json(name = "photo")
    var photo: ButterballUSASearchEngineRecipePhoto = ButterballUSASearchEngineRecipePhoto()
)
