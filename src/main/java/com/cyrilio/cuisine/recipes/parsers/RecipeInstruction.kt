/*
 * One instruction step: its text plus the JSON "@type" key value.
 */
package com.cyrilio.cuisine.recipes.parsers

import com.squareup.moshi.Json

data class RecipeInstruction(
    @Json(name = "@type")
    var type: String = "",
    var text: String = ""
)
