/*
 * Lists food categories, each with a stable integer code, a comma-separated list of API match tags
 * and a string resource for its display label. Lookups go by code or by localized label. Helpers
 * return the displayable categories and a fixed ordering for matching.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.cyrilio.cuisine.R

enum class FoodCategory(val rawValue: Int, val apiMatchString: String, val stringId: Int) {
    BAKERY(0, "breads", R.string.bakery),
    FRUITS_VEGGIES(1, "salads,fresh-vegetables,vegetables,fruits", R.string.fruitsVeggies),
    READY_MEALS(2, "meals", R.string.readyMeals),
    FROZEN(3, "frozen-foods", R.string.frozen),
    MEAT(4, "meats,poultries,chickens", R.string.meat),
    DELI(5, "deli", R.string.deli),
    PANTRY(6, "groceries,canned-foods,canned-vegetables", R.string.pantry),
    FISH_SEAFOOD(7, "seafood,fishes", R.string.fishSeafood),
    DAIRY_EGGS(8, "dairies,milks", R.string.dairyEggs),
    SNACKS(9, "snacks", R.string.snacks),
    CLEANING_PRODUCTS(10, "", R.string.cleaning),
    DRINKS(11, "beverages", R.string.drinks),
    ALCOHOOLIC_DRINKS(12, "alcoholic-beverages,beers", R.string.alcoholicDrinks),
    VEGETARIAN_VEGAN(13, "plant-based-foods,vegetarian,vegan", R.string.vegetarianVegan),
    NATURAL_ORGANIC(14, "organic", R.string.naturalOrganic),
    ANIMAL_CARE(15, "pet-food,dog-food", R.string.animals),
    PHARMACY(16, "open-beauty-facts", R.string.pharmacy),
    SPICES(17, "spices", R.string.spices),
    /**
     * CUSTOM has no label resource (-1), so the label lookup and allDisplayValues both leave it
     * out.
     */
    CUSTOM(100, "", -1);

    companion object {
        fun from(rawValue: Int): FoodCategory? {
            // Linear search by code: from(7) gives FISH_SEAFOOD, and an unknown code such as 18
            // gives null.
            return values().firstOrNull { it.rawValue == rawValue }
        }

        fun from(context: Context, localizedDisplay: String): FoodCategory? {
            // Compares against the label in the context's current locale and skips CUSTOM, so
            // getString is never called with -1; no match gives null.
            return values().firstOrNull { it.stringId != -1 && context.getString(it.stringId) == localizedDisplay }
        }

        fun allDisplayValues(): Array<FoodCategory> {
            val allValueArray = values().toMutableList()
            // The result is in declaration order without CUSTOM: 18 entries.
            allValueArray.remove(CUSTOM)
            return allValueArray.toTypedArray()
        }

        /**
         * Holds the same 18 categories as allDisplayValues, but SPICES comes before
         * VEGETARIAN_VEGAN and PANTRY moves to the end.
         */
        fun matchingCategoryOrder(): List<FoodCategory> {
            return listOf(
                BAKERY, FRUITS_VEGGIES,
                READY_MEALS, FROZEN, MEAT, DELI,
                FISH_SEAFOOD, DAIRY_EGGS, SNACKS,
                CLEANING_PRODUCTS, DRINKS, ALCOHOOLIC_DRINKS,
                SPICES, VEGETARIAN_VEGAN, NATURAL_ORGANIC,
                ANIMAL_CARE, PHARMACY, PANTRY
            )
        }
    }
}
