/*
 * Holds one recipe as decoded by Moshi from the getRecipe call in TeleQuebecApiService, each field
 * bound to the JSON key in its annotation. Counts default to zero, lists to empty and media to an
 * empty TeleQuebecRecipeMedia, so evaluations is the only field with no default.
 */
package com.cyrilio.cuisine.services.telequebec

import com.squareup.moshi.Json

 /**
  * media is the only var, so it is the one field that can be replaced after the recipe is built.
  */
 data class TeleQuebecParserRecipe(
    @Json(name = "titre")
    val titre : String? = null,
    @Json(name = "dureeTotal")
    val dureeTotal : Int = 0,
    @Json(name = "rendement")
    val rendement : Int = 0,
    @Json(name = "evaluations")
    val evaluations : TeleQuebecSearchEngineRecipeEvaluations,
    @Json(name = "images")
    val images : List<TeleQuebecRecipeImage> = emptyList(),
    @Json(name = "temps")
    val temps : List<TeleQuebecRecipeTime> = emptyList(),
    @Json(name = "sectionIngredients")
    val sectionIngredients : List<TeleQuebecSectionData> = emptyList(),
    @Json(name = "sectionInstructions")
    val sectionInstructions : List<TeleQuebecSectionData> = emptyList(),
    @Json(name = "categories")
    val categories : List<TeleQuebecRecipeCategory> = emptyList(),
    @Json(name = "media")
    var media : TeleQuebecRecipeMedia = TeleQuebecRecipeMedia()
)
