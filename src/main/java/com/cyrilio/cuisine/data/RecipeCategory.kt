/*
 * Defines the recipe categories, pairing each one's numeric raw value with a string resource, an
 * image resource and a list of lowercase label spellings, in French and English, that name it.
 * Limited-time categories carry a remote-config flag, and allDisplayValues puts the enabled ones
 * ahead of a fixed list of regular categories. from turns a stored raw value back into a category.
 * categoriesMatchingSearchTextAsRawValues matches user text against the localized names and
 * returns raw values as strings. isSelected is a mutable property on shared enum singletons, so a
 * change made anywhere is seen by every user of that constant.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.remoteconfig.RemoteConfiguration
import com.cyrilio.cuisine.utils.unaccent

/**
 * rawValue is the key that from looks up and the search returns; values are unique but not
 * contiguous (25 and 27 to 49 are unused). isEnabledInRemoteConfig is evaluated once, when the
 * enum class is initialized, so later remote-config changes do not reach it; regular categories
 * keep the default false.
 */
enum class RecipeCategory(
    val rawValue: Int,
    val stringId: Int,
    val drawableId: Int,
    val parsingPossibleNotations: List<String>,
    val isLimitedTimeOffer: Boolean = false,
    val isEnabledInRemoteConfig: Boolean = false,
    var isSelected: Boolean = false
) {
    PASTA(
        rawValue = 0,
        stringId = R.string.pasta,
        drawableId = R.drawable.pasta,
        parsingPossibleNotations = listOf("pasta", "pâtes", "plats de pâtes", "pasta recipes", "pates", "pasta dish")
    ),

    BEEF(
        rawValue = 1, stringId = R.string.beef, drawableId = R.drawable.beef,
        parsingPossibleNotations = listOf("beef", "boeuf", "steak", "steaks", "boeuf haché", "ground beef", "roast beef", "tenderloin", "bœuf")
    ),

    /**
     * Both the plain "&" spelling and its HTML-escaped "&amp;" form are listed, so a label written
     * either way is in the list.
     */
    POULTRY(
        rawValue = 2, stringId = R.string.poultry, drawableId = R.drawable.chicken,
        parsingPossibleNotations = listOf(
            "chicken", "poulet", "volaille", "poulet et volaille", "poulet et volailles", "volaille", "poultry",
            "chicken thigh", "wings", "chicken wings", "volailles et gibiers", "turkey", "dinde",
            "rotisserie chicken", "chicken thighs", "roast chicken", "chicken breasts", "poulet & volailles", "poulet &amp; volailles"
        )
    ),

    SEAFOOD(
        rawValue = 3, stringId = R.string.seafood, drawableId = R.drawable.seafood,
        parsingPossibleNotations = listOf("seafood", "fruits de mer", "crabe", "homard", "crab", "lobster")
    ),

    PIZZA(
        rawValue = 4, stringId = R.string.pizza, drawableId = R.drawable.pizza,
        parsingPossibleNotations = listOf("pizza")
    ),

    FISH(
        rawValue = 5, stringId = R.string.fish, drawableId = R.drawable.fish,
        parsingPossibleNotations = listOf("fish", "poisson", "saumon", "salmon", "truite", "trout", "aiglefin", "haddock", "sole", "cod", "morue", "poissons")
    ),

    PORK(
        rawValue = 6, stringId = R.string.pork, drawableId = R.drawable.pork,
        parsingPossibleNotations = listOf("pork", "porc")
    ),

    RICE(
        rawValue = 7, stringId = R.string.rice, drawableId = R.drawable.rice,
        parsingPossibleNotations = listOf("rice", "riz")
    ),

    SALADS(
        rawValue = 8, stringId = R.string.salads, drawableId = R.drawable.salad,
        parsingPossibleNotations = listOf("salade", "salad", "salads", "salades")
    ),

    SOUP(
        rawValue = 9, stringId = R.string.soup, drawableId = R.drawable.soup,
        parsingPossibleNotations = listOf("soup", "soupe", "soupe et potage", "soups", "soupes", "chicken soup", "soupes et potages")
    ),

    SANDWICH(
        rawValue = 10, stringId = R.string.sandwich, drawableId = R.drawable.sandwich,
        parsingPossibleNotations = listOf("sandwich", "burger", "hamburger", "panini", "wrap", "club sandwich", "club", "sandwichs", "sandwiches")
    ),

    VEGETARIAN(
        rawValue = 11, stringId = R.string.vegetarian, drawableId = R.drawable.vegetarian,
        parsingPossibleNotations = listOf("vegetarian", "végétarien", "vegan", "végétalien")
    ),

    DESSERTS(
        rawValue = 12, stringId = R.string.desserts, drawableId = R.drawable.dessert,
        parsingPossibleNotations = listOf(
            "dessert", "dessert", "desserts", "chocolat", "chocolate", "tarte", "gâteau", "cake", "cupcake", "pie",
            "biscuit", "cookies", "carré", "square", "beigne", "donut", "dessert glacé"
        )
    ),

    BBQ(
        rawValue = 13, stringId = R.string.bbq, drawableId = R.drawable.bbq,
        parsingPossibleNotations = listOf("bbq", "barbecue", "grilling", "recettes pour le bbq", "fous du bbq")
    ),

    MIJOTEUSE(
        rawValue = 14, stringId = R.string.mijoteuse, drawableId = R.drawable.lasagne_danny,
        parsingPossibleNotations = listOf("mijoteuse", "crockpot", "crock pot", "slow cooker")
    ),

    /**
     * These limited-time categories have no label spellings, so no label text names them.
     */
    SUGARBUSH(
        rawValue = 15, stringId = R.string.sugarbush, drawableId = R.drawable.sugarbush,
        parsingPossibleNotations = emptyList(), isLimitedTimeOffer = true,
        isEnabledInRemoteConfig = RemoteConfiguration.isSugarbushCategoryEnabled()
    ),

    THANKSGIVING(
        rawValue = 16, stringId = R.string.thanksgiving, drawableId = R.drawable.thanksgiving,
        parsingPossibleNotations = emptyList(), isLimitedTimeOffer = true,
        isEnabledInRemoteConfig = RemoteConfiguration.isThanksgivingCategoryEnabled()
    ),

    HOLIDAYS(
        rawValue = 17, stringId = R.string.holidays, drawableId = R.drawable.holidays,
        parsingPossibleNotations = emptyList(), isLimitedTimeOffer = true,
        isEnabledInRemoteConfig = RemoteConfiguration.isHolidaysCategoryEnabled()
    ),

    HALLOWEEN(
        rawValue = 18, stringId = R.string.halloween, drawableId = R.drawable.halloween,
        parsingPossibleNotations = emptyList(), isLimitedTimeOffer = true,
        isEnabledInRemoteConfig = RemoteConfiguration.isHalloweenCategoryEnabled()
    ),

    SUPERBOWL(
        rawValue = 19, stringId = R.string.superbowl, drawableId = R.drawable.superbowl,
        parsingPossibleNotations = emptyList(), isLimitedTimeOffer = true,
        isEnabledInRemoteConfig = RemoteConfiguration.isSuperBowlCategoryEnabled()
    ),

    INSTANTPOT(
        rawValue = 20, stringId = R.string.instantpot, drawableId = R.drawable.instantpot,
        parsingPossibleNotations = listOf("instantpot", "instant pot")
    ),

    /**
     * Unlike the other limited-time entries, CINCODEMAYO and SUMMER also carry label spellings.
     */
    CINCODEMAYO(
        rawValue = 21, stringId = R.string.cincoDeMayo, drawableId = R.drawable.cincodemayo, isLimitedTimeOffer = true,
        isEnabledInRemoteConfig = RemoteConfiguration.isCincoDeMayoCategoryEnabled(),
        parsingPossibleNotations = listOf("cinco de mayo", "fajitas", "mexican", "tex-mex")
    ),

    SUMMER(
        rawValue = 22, stringId = R.string.summer, drawableId = R.drawable.summer, isLimitedTimeOffer = true,
        isEnabledInRemoteConfig = RemoteConfiguration.isSummerCategoryEnabled(),
        parsingPossibleNotations = listOf("été", "summer", "picnic")
    ),

    /**
     * Each egg label appears with both the "oe" spelling and the "œ" ligature, since the two are
     * different strings.
     */
    EGGS(
        rawValue = 23, stringId = R.string.eggs, drawableId = R.drawable.eggs,
        parsingPossibleNotations = listOf(
            "oeuf", "oeufs", "omelette", "omelettes", "frittata", "frittatas", "pain doré", "omelettes et frittatas",
            "œuf", "œufs", "œufs en semaine", "œufs brouillés", "œufs brouillés", "œufs à la coque", "œufs poêlés", "œufs pochés", "œufs farcis", "œufs à la bénédictine",
            "oeufs en semaine", "oeufs brouillés", "oeufs brouillés", "oeufs à la coque", "oeufs poêlés", "oeufs pochés", "oeufs farcis", "oeufs à la bénédictine",
            "boiled eggs", "fried eggs", "scrambled eggs", "omelettes and fritattas", "poached eggs", "devilled eggs", "eggs benedict"
        )
    ),

    ASIAN(
        rawValue = 24, stringId = R.string.asian, drawableId = R.drawable.asian,
        parsingPossibleNotations = listOf(
            "asian", "asiatique", "chinois", "chinese", "vietnamien", "vietnamese", "coréen", "coréenne", "korean",
            "japonais", "japanese", "sushi", "chow mein", "thai", "egg rolls", "spring rolls", "rouleaux impériaux", "rouleaux de printemps",
            "hunan", "kung pao", "teriyaki", "singaporean", "singapourien", "pho", "wonton", "tom yum", "hoisin", "lo mein", "schezwan", "szechuan"
        )
    ),

    /**
     * rawValue jumps from 24 to 26 here, so from(25) returns null.
     */
    INTERCULTURAL(
        rawValue = 26, stringId = R.string.intercultural, drawableId = R.drawable.interculturel,
        parsingPossibleNotations = emptyList()
    ),

    /**
     * OTHER uses 50 rather than continuing the sequence.
     */
    OTHER(
        rawValue = 50, stringId = R.string.other, drawableId = R.drawable.other,
        parsingPossibleNotations = emptyList()
    );

    companion object {
        /**
         * Scans every constant, limited-time ones included, and returns null for any value not
         * declared, such as 25 or a negative number.
         */
        fun from(rawValue: Int): RecipeCategory? {
            return values().firstOrNull { it.rawValue == rawValue }
        }

        /**
         * Lists the 20 constants that are not limited-time offers, each once, in display order
         * rather than declaration order: ASIAN and INTERCULTURAL follow PIZZA, and EGGS comes
         * before DESSERTS.
         */
        private fun allValues(): List<RecipeCategory> {
            return listOf(PASTA, BEEF, POULTRY, SEAFOOD, PIZZA, ASIAN, INTERCULTURAL, FISH, PORK, RICE, SALADS, SOUP, SANDWICH, VEGETARIAN, EGGS, DESSERTS, BBQ, MIJOTEUSE, INSTANTPOT, OTHER)
        }

        // Enabled limited-time categories come first, followed by the regular ones.
        fun allDisplayValues(): List<RecipeCategory> {
            // The list is rebuilt on every call, so the result follows the isEnabledInRemoteConfig
            // values fixed when the enum was initialized.
            var displayValues: List<RecipeCategory> = emptyList()

            // values() yields declaration order, so the enabled limited-time categories keep that
            // order (SUGARBUSH before THANKSGIVING, and so on).
            values()
                .filter { it.drawableId != -1 }
                .forEach {
                    if (it.isLimitedTimeOffer) {
                        // A limited-time category whose flag is false is left out entirely,
                        // because allValues never lists limited-time categories.
                        if (it.isEnabledInRemoteConfig) {
                            displayValues += it
                        }
                    }
                }

            // Example: if only HALLOWEEN and SUMMER are enabled, the result is [HALLOWEEN, SUMMER,
            // PASTA, BEEF, …, OTHER], 22 entries in all.
            return displayValues + allValues()
        }

        /**
         * Matches against the localized display names only, not parsingPossibleNotations, and
         * checks every constant, including limited-time ones whose remote flag is off. Results
         * come back in declaration order, e.g. a search matching only the pasta name gives ["0"].
         */
        fun categoriesMatchingSearchTextAsRawValues(context: Context?, searchString: String): List<String> {
            return values()
                .toList()
                .filter {
                    // A null context makes every name empty, so a non-blank search then matches
                    // nothing.
                    val localizedString = if (it.stringId != -1) context?.getString(it.stringId) ?: "" else ""
                    // Both sides go through trim (search only), lowercase and unaccent, so case
                    // differences are ignored. A blank search becomes "" and every string contains
                    // "", so all categories are returned.
                    localizedString.lowercase().unaccent().contains(searchString.trim().lowercase().unaccent())
                }
                .map { it.rawValue.toString() }
        }
    }
}
