/*
 * Holds the "sm" and "lg" photo strings, each empty when absent.
 */
package com.cyrilio.cuisine.services.butterballusa

import com.squareup.moshi.Json

data class ButterballUSASearchEngineRecipePhoto(
    @Json(name = "sm")
    var sm: String = "",
    @Json(name = "lg")
    var lg: String = ""
)
