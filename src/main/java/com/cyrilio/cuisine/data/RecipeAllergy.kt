/*
 * Defines the twelve fixed allergy categories a recipe can carry. Each constant bundles a stable
 * integer code, a display string resource, a preference key, a cybermetryKey and two keyword
 * lists: one of notations and one of exclusion phrases. The companion turns a stored integer or a
 * displayed label back into a constant. It also reads a per-allergy notification setting through
 * UserPreferencesManager, using the constant's userPrefrencesKey. No state is kept here, and every
 * lookup scans the constants afresh.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.utils.UserPreferencesManager

/**
 * rawValue is the code that from(Int) matches on, separate from the declaration order. Here each
 * code happens to equal the ordinal (EGGS 0 … WHEAT 11). Reordering constants keeps existing codes
 * valid only if each rawValue stays as it is.
 */
enum class RecipeAllergy(val rawValue: Int, val stringId: Int, val userPrefrencesKey: String, val cybermetryKey: String, val parsingPossibleNotations: List<String>, val exclusions: List<String>) {
    EGGS(0, R.string.eggs, "CS_ALLERGY_EGGS", "Eggs", listOf("oeuf", "egg", "lait de poule", "meringue", "simplesse", "eggnog", "egg beater", "œuf"), emptyList()),
    FISH(1, R.string.fish, "CS_ALLERGY_FISH", "Fish", listOf("poisson", "fish", "achigan", "aiglefin", "anchois", "anguille", "baudroie", "crapaud de mer", "lotte", "brème", "brochet", "carpe", "chevaine", "cisco", "doré", "éperlan", "espadon", "esturgeon", "flétan", "goberge", "hareng", "hoplostète", "limande", "mahi-mahi", "makaire", "maquereau", "merlan", "merluche", "mérou", "morue", "omble", "perche", "plie", "poisson-chat", "barbue", "pompano", "requin", "sardine", "saumon", "sébaste", "sole", "sparidé", "tassergal", "thon", "albacore", "bonite", "tilapia", "truite", "turbot", "vivaneau", "huile de poisson", "caviar", "corail", "kamaboko", "simili-crabe", "simili-homard", "lox", "surimi", "sushi", "tarama", "anchovy", "basa", "bass", "bluefish", "bream", "carp", "catfish", "channel cat", "mud cat", "char", "chub", "cisco", "cod", "eel", "flounder", "grouper", "haddock", "hake", "halibut", "herring", "mackerel", "marlin", "monkfish", "angler fish", "lotte", "orange roughy", "perch", "pickerel", "dore", "walleye", "pike", "plaice", "pollock", "pompano", "porgy", "rockfish", "salmon", "shark", "smelt", "snapper", "sturgeon", "swordfish", "st. peter's fish", "trout", "tuna", "albacore", "bonito", "white fish", "whiting", "roe", "ceviche", "gravad lax", "lox", "sashimi", "scrod"), emptyList()),
    /**
     * Only GLUTEN and MILK have non-empty exclusions. Phrases such as "gluten free" contain one of
     * the same constant's notations ("gluten") while stating its absence.
     */
    GLUTEN(2, R.string.gluten, "CS_ALLERGY_GLUTEN", "Gluten", listOf("blé", "froment", "kamut", "seigle", "orge", "épeautre", "avoine", "sarrasin", "wheat", "rye", "barley", "buckwheat", "oat", "gluten", "wheat-gluten", "pain", "bread", "sauce soya", "sauce soja", "soy sauce", "soya sauce", "soja sauce", "sauce de soya", "sauce de soja"), listOf("gluten free", "gluten-free", "sans gluten", "sans-gluten")),
    /**
     * Terms are not unique across constants. "lait", "milk", "butter" and "beurre" appear in both
     * LACTOSE and MILK, and "blé" and "pain" appear in both GLUTEN and WHEAT, so one term can
     * point to several allergies.
     */
    LACTOSE(3, R.string.lactose, "CS_ALLERGY_LACTOSE", "Lactose", listOf("lactose", "butter", "cheese", "cream", "dried milk", "milk", "powdered milk", "whey", "beurre", "fromage", "lait en poudre", "lait"), emptyList()),
    /**
     * Most entries are lowercase, but a few here ("Opta", "Simplesse") and in PEANUTS ("Nu-Nuts",
     * "Valencia") keep capitals, which matters to any case-sensitive comparison.
     */
    MILK(4, R.string.milk, "CS_ALLERGY_MILK", "Milk", listOf("lait", "milk", "crème", "Opta", "Simplesse", "fauxmage", "babeurre", "crème sure", "crème aigre", "café", "colorant à café", "caséine", "chocolat", "fromge", "nougat", "yogourt", "yaourt", "kéfir", "koumis", "crème glacée", "yogourt glacé", "curds", "butter", "beurre"), listOf("dairy free", "dairy-free", "sans lait", "sans produits laitiers")),
    MUSTARD(5, R.string.mustard, "CS_ALLERGY_MUSTARD", "Mustard", listOf("moutarde", "mustard", "canola", "huile de canola", "huile de colza", "graines de moutarde", "mustard seed", "canola oil", "colza oil"), emptyList()),
    NUTS(6, R.string.nuts, "CS_ALLERGY_NUTS", "Nuts", listOf("noix", "nuts", "amandes", "châtaigne", "noisette", "pignon", "pigne", "pignole", "pistache", "cerneau", "tree nuts", "almonds", "brazil nuts", "cashew", "chestnut", "hazelnut", "hickory nut", "macadamia nut", "pecan", "pine nut", "pinon", "pignolia", "pistachios", "walnut", "cashew-nuts", "almond flour", "farine d'amande"), emptyList()),
    PEANUTS(7, R.string.peanuts, "CS_ALLERGY_PEANUTS", "Peanuts", listOf("lupin", "arachide", "cacahouète", "cacahouette", "cacahuète", "noix écalées", "cerneau", "huile d’arachide", "noix broyée", "noix d’accompagnement", "noix de mandelona", "Nu-Nuts", "Valencia", "lupine", "arachis oil", "peanut", "beer nut", "goober nut", "goober pea", "ground nut", "kernel", "mandelona", "nut meat"), emptyList()),
    SEAFOOD(8, R.string.seafood, "CS_ALLERGY_SEAFOOD", "Seafood", listOf("crabe", "écrevisse", "langouste", "homard", "crevette", "palourde", "moule", "huître", "pétoncle", "pieuvre", "escargot", "calmar", "bigorneau", "buccin", "coque", "conque", "encornet", "calmar", "limace de mer", "limaçon", "escargot", "moule", "oreille de mer", "mye", "praire", "panope", "patelle", "poulpe", "céviché", "sashimi", "petit gade", "surimi", "sushi", "crustacean", "mollusc", "crustacé", "mollusque", "crab", "crayfish", "lobster", "coral", "tomalley", "prawn", "shrimp", "abalone", "clam", "cockle", "conch", "geoduck", "limpet", "mussel", "octopus", "oyster", "periwinkle", "quahaug", "scallop", "snail", "squid", "whelk", "ceviche", "fruits de mer", "seafood"), emptyList()),
    SESAME(9, R.string.sesame, "CS_ALLERGY_SESAME", "Sesame", listOf("sésame", "sesame", "graines de sésame", "huile de sésame", "beni", "graine de beni", "gingelly", "huile de gingelly", "sésamole", "sésamoline", "sesamum indicum", "sim-sim", "til", "tahini", "benne", "benne seed", "benniseed", "gingelly", "gingelly oil", "sesamol", "sesamolina", "sesamum indicum", "sim sim", "sesame oil", "sesame-seeds"), emptyList()),
    SOYA(10, R.string.soya, "CS_ALLERGY_SOYA", "Soya", listOf("soya", "soja", "fève de soya", "fève de soja", "lécithine de soya", "lécithine de soja", "huile de soja", "huile de soya", "ofu", "fromage de soya", "fromage de soja", "kori-dofu", "caillé de soya", "caillé de soja", "edamame", "kinako", "miso", "natto", "nimame", "okara", "tempeh", "yuba", "beurre de soya", "beurre de soja", "sauce soya", "sauce soja", "sauce teriyaki", "sauce worcestershire", "noix de soya", "noix de soja", "bean curd", "soybean", "soyabean", "teriyaki sauce", "worcestershire sauce", "soya sauce", "soja sauce", "sauce de soya", "sauce de soja", "soy lecithin", "soy sauce"), emptyList()),
    WHEAT(11, R.string.wheat, "CS_ALLERGY_WHEAT", "Wheat", listOf("blé", "wheat", "amidonnier", "bulgur", "couscous", "épeautre", "dinkel", "farro", "farina", "farine de blé", "farine blanche", "farine graham", "fu", "kamut", "seitan", "semoule", "son de blé", "germe de blé", "gluten de blé", "amidon de blé", "triticale", "pain", "bière", "beer", "atta", "durum", "einkorn", "emmer", "enriched flour", "white flour", "whole-wheat flour", "graham flour", "high gluten flour", "high protein flour", "semolina", "spelt", "dinkel", "farro", "wheat bran", "wheat flour", "wheat germ", "wheat gluten", "wheat starch", "avoine", "wheat-gluten", "wholewheat"), emptyList())
    /**
     * The semicolon closes the constant list and is required because a companion object follows.
     */
    ;

    companion object {
        /**
         * Linear scan that returns the first constant whose rawValue matches. A code outside
         * 0..11, such as from(12) or a negative value, falls through to null.
         */
        fun from(rawValue: Int): RecipeAllergy? {
            values().forEach {
                if (it.rawValue == rawValue) {
                    return it
                }
            }
            return null
        }

        /**
         * Reverse of the displayed name: each stringId is resolved through the given context, so
         * the result depends on that context's current locale, and a label saved in another
         * language yields null.
         */
        fun from(label: String, context: Context): RecipeAllergy? {
            values().forEach {
                // compareTo(...) == 0 means exact, case-sensitive equality, so a label that
                // differs only in case or by surrounding spaces returns null.
                if (context.getString(it.stringId).compareTo(label) == 0) {
                    return it
                }
            }
            return null
        }

        /**
         * The list is written out in declaration order rather than taken from values(). A new
         * constant must be added here too, or it will be missing from this list even though both
         * from() lookups still find it.
         */
        fun allValues(): List<RecipeAllergy> {
            return listOf(EGGS, FISH, GLUTEN, LACTOSE, MILK, MUSTARD, NUTS, PEANUTS, SEAFOOD, SESAME, SOYA, WHEAT)
        }

        /**
         * The setting is looked up by the constant's userPrefrencesKey, so changing that string
         * makes this read a different entry than before.
         */
        fun isAllergyNotificationOn(allergy: RecipeAllergy, context: Context): Boolean {
            return UserPreferencesManager.Allergies.getAllergyNotificationOn(context, allergy.userPrefrencesKey)
        }
    }
}
