/*
 * Data model for one ld+json instruction step, decoded by Moshi with "@type" mapped to type.
 */
package com.cyrilio.cuisine.recipes.rebelrecipes

import com.squareup.moshi.Json

data class RebelRecipesRecipeInstruction(
        @Json(name = "@type") var type: String = "",
        var name: String = "",
        var text: String = ""
)
