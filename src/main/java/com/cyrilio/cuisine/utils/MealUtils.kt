/*
 * Scores how well stock covers a meal's grocery items, from 0.0 to 1.0.
 * getGroceryItemsAvailabilityScore resolves each menu item to a grocery-list item through the view
 * model, classifies it with isGroceryItemAvailable and averages the points.
 */
package com.cyrilio.cuisine.utils

import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.MenuMealGroceryItem
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel

object MealUtils {

    fun getGroceryItemsAvailabilityScore(menuMealGroceryItems: List<MenuMealGroceryItem>, groceryItemViewModel: GroceryItemViewModel): Double {

        var itemsCount = 0
        var availabilityScore = 0.0

        for (menuMealGroceryItem in menuMealGroceryItems) {
            // Menu items the view model cannot resolve are skipped and do not count toward the
            // average.
            groceryItemViewModel.getGroceryListItemForUniqueGroceryItemId(menuMealGroceryItem.groceryItemId)?.let { groceryItem ->
                itemsCount++
                when (this.isGroceryItemAvailable(groceryItem, menuMealGroceryItem.qtyToUse.toFloat())) {
                    GroceryItemAvailabilityResult.fullyAvailable -> availabilityScore += 1.0
                    GroceryItemAvailabilityResult.partiallyAvailable -> availabilityScore += 0.5
                    else -> availabilityScore += 0.0
                }
            }
        }

        // Two full items and one partial give 2.5 / 3 = 0.8333, rounded to 0.83; no resolved items
        // give 0.0.
        return if (itemsCount > 0) round(availabilityScore / itemsCount, 2) else 0.0
    }

    private fun isGroceryItemAvailable(groceryItem: GroceryItem, forQuantity: Float): GroceryItemAvailabilityResult {
        val qtyStock = groceryItem.qtyStock
        if (qtyStock <= 0) {
            return GroceryItemAvailabilityResult.notAvailable
        }

        if (forQuantity == 0.0f) {
            return GroceryItemAvailabilityResult.fullyAvailable
        }

        // With no unit and a size under 1 (toInt truncates 0.5 to 0), stock is compared as a plain
        // count.
        if (groceryItem.size.toInt() == 0 && groceryItem.units == 0) {
            return if (qtyStock.toDouble() >= forQuantity) GroceryItemAvailabilityResult.fullyAvailable else GroceryItemAvailabilityResult.partiallyAvailable
        }

        // Total stock in the item's unit: 2 packs of size 500 give 1000, which covers a quantity
        // of 750.
        val qtyStockRawConversion = qtyStock * groceryItem.size

        // A pinch counts as covered once any stock exists.
        if (groceryItem.units == RecipeUnit.PINCH.rawValue) {
            return GroceryItemAvailabilityResult.fullyAvailable
        }

        return when {
            qtyStockRawConversion > forQuantity -> GroceryItemAvailabilityResult.fullyAvailable
            qtyStockRawConversion == forQuantity.toDouble() -> GroceryItemAvailabilityResult.fullyAvailable
            // qtyToUse counts stock units (cooking the meal takes it off qtyStock), so a stock
            // count that covers it is enough, whatever the size.
            qtyStock >= forQuantity -> GroceryItemAvailabilityResult.fullyAvailable
            else -> GroceryItemAvailabilityResult.partiallyAvailable
        }
    }
}
