/*
 * Recipe is a Realm-persisted model holding a recipe's media, timings, step and ingredient groups,
 * rating data, allergen-free flags and names. Realm requires the class to be open and every field
 * to have a default so it can create instances itself.
 */
package com.cyrilio.cuisine.data

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore

open class Recipe: RealmObject() {
    var firebaseId: String = ""
    var photoUrl: String = ""
    var photoCredit: String = ""
    var localPhoto: String = ""
    var localDrawableId: Int = 0
    var videoUrl: String = ""
    var servicesQty: Int = 0
    var preparationTime: Int = 0
    var cookingTime: Int = 0
    var categories: String = ""
    @Ignore var isSelected = false

    /**
     * Both lists start empty rather than null, so callers can add groups without a null check.
     */
    var stepGroups = RealmList<RecipeStepGroup>()
    var ingredientGroups = RealmList<RecipeIngredientGroup>()
    /**
     * Nullable, so a recipe may have no author.
     */
    var author: RecipeAuthor? = null

    var isModifiable = false
    var version: Int = 0
    var isFavorite = false

    // Rating
    var rating: Double = 0.0
    var numberRatings: Int = 0
    var uniqueVoteId: String = ""
    var importedUrl: String = ""

    // Alerts
    var isEggsFree: Boolean = false
    var isFishFree: Boolean = false
    var isGlutenFree: Boolean = false
    var isLactoseFree: Boolean = false
    var isMilkFree: Boolean = false
    var isMustardFree: Boolean = false
    var isNutsFree: Boolean = false
    var isPeanutsFree: Boolean = false
    var isSeafoodFree: Boolean = false
    var isSesameFree: Boolean = false
    var isSoyaFree: Boolean = false
    var isWheatFree: Boolean = false

    // Languages
    var language: Int = 0
    var nameFrench = ""
    var nameEnglish = ""
    var nameNormalized = ""
}
