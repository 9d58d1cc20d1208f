/*
 * Holds one recipe in a shape the Firebase Realtime Database can read and write, with names,
 * timings, allergen-free flags, ratings, and nested ingredient and step groups. Every constructor
 * parameter has a default, so the class gets the no-argument constructor that Firebase
 * deserialization needs.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseRecipe(
    var nameEnglish: String? = "",
    var nameFrench: String? = "",
    var nameNormalized: String? = "",
    var uniqueVoteId: String? = "",
    var photo: String? = "",
    var photoCredit: String? = "",
    var preparationTime: Int=0,
    var cookingTime: Int=0,
    var servicesQty: Int = 0,
    var categories: String? = "",
    var importedUrl: String? = "",
    var version: Int = 0,
    @JvmField var isFavorite: Boolean = false,
    @JvmField var isModifiable: Boolean = false,
    var language: Int = 0,
    var numberRatings: Int = 0,
    var rating: Double = 0.0,
    var firebaseId: String? = "",
    @JvmField var isEggsFree: Boolean = false,
    @JvmField var isFishFree: Boolean = false,
    @JvmField var isGlutenFree: Boolean = false,
    @JvmField var isLactoseFree: Boolean = false,
    @JvmField var isMilkFree: Boolean = false,
    @JvmField var isMustardFree: Boolean = false,
    @JvmField var isNutsFree: Boolean = false,
    @JvmField var isPeanutsFree: Boolean = false,
    @JvmField var isSeafoodFree: Boolean = false,
    @JvmField var isSesameFree: Boolean = false,
    @JvmField var isSoyaFree: Boolean = false,
    @JvmField var isWheatFree: Boolean = false,
    var videoUrl: String? = "",
    var ingredientGroups : List<FirebaseRecipeIngredientGroup>? = listOf(),
    var stepGroups : List<FirebaseRecipeStepGroup>? = listOf()
)
