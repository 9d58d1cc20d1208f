/*
 * Holds one planned meal as stored in the Firebase database, with its grocery items nested as
 * FirebaseMealGroceryItem entries.
 */
package com.cyrilio.cuisine.data

import com.google.firebase.database.IgnoreExtraProperties

/**
 * Every parameter has a default, so Kotlin emits the no-argument constructor the Firebase mapper
 * needs, and database keys without a matching property are skipped when reading.
 */
@IgnoreExtraProperties
data class FirebaseMenuItem(var firebaseId : String? = "",
                            var defrostReminderId : String = "",
                            var menuDate : Double = 0.0,
                            var recipeId : String = "",
                            var reminderId : String = "",
                            var uuid : String = "",
                            var mealName : String = "",
                            var mealGroceryItems : List<FirebaseMealGroceryItem>? = emptyList())
