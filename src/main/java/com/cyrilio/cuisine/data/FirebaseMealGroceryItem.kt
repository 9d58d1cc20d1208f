/*
 * Ties a grocery item to a meal, with the quantity that meal uses.
 */
package com.cyrilio.cuisine.data

data class FirebaseMealGroceryItem(var groceryItemId : String? = "",
                                   var uuid : String? = "",
                                   var qtyToUse : Int = 0)
