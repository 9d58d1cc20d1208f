/*
 * Queries Recipe objects from one Realm instance, either as live RealmResults filtered by favorite
 * flag, vote id, Firebase id, French name or author name, or as plain lists from a text search.
 * Each search method follows the same path: it first asks RecipeCategory for the raw category
 * values that match the text, then fetches a base result set through one of the simpler queries,
 * and finally filters that set in Kotlin. A recipe is kept when the text appears, ignoring case,
 * in its localized name, normalized name, localized author description, imported URL, some author
 * fields, or when one of its categories matched.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.cyrilio.cuisine.utils.LanguageUtils
import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults

/**
 * Every query runs on the Realm passed in, so the returned RealmResults and objects are bound to
 * that instance and its thread.
 */
class RecipeDao(val realm: Realm) {

    fun getRecipes(): RealmResults<Recipe> {
        return realm.where(Recipe::class.java).findAll()
    }

    /**
     * If no recipe matches, findAll returns an empty RealmResults rather than null.
     */
    fun getNonFavoriteRecipes(): RealmResults<Recipe> {
        return realm.where(Recipe::class.java)
            .equalTo(Recipe::isFavorite.name, false)
            .findAll()
    }

    fun getFavoriteRecipes(): RealmResults<Recipe> {
        return realm.where(Recipe::class.java)
            .equalTo(Recipe::isFavorite.name, true)
            .findAll()
    }

    fun getFavoriteRecipesMatchingSearchText(context: Context, searchText: String): List<Recipe> {
        return getRecipesMatchingSearchText(context, searchText, true)
    }

    fun getNonFavoriteRecipesMatchingSearchText(context: Context, searchText: String): List<Recipe> {
        return getRecipesMatchingSearchText(context, searchText, false)
    }

    /**
     * This is the shared body of the two favorite-scoped searches. The favorite flag picks the
     * base query and is checked again inside the filter. Because the filtering runs in Kotlin, the
     * result is a detached List, not a live RealmResults.
     */
    private fun getRecipesMatchingSearchText(
        context: Context,
        searchText: String,
        favorite: Boolean
    ): List<Recipe> {

        // These are raw stored values, which are compared against the comma-separated raw values
        // in recipe.categories.
        val categoriesThatMatchString = RecipeCategory.categoriesMatchingSearchTextAsRawValues(
            context,
            searchText
        )

        val recipes = if (favorite)
            getFavoriteRecipes()
        else
            getNonFavoriteRecipes()

        val recipesThatMatchString = recipes.filter { recipe ->
            val recipeName = if (LanguageUtils.isAppFrench())
                recipe.nameFrench
            else
                recipe.nameEnglish

            val recipeAuthorDescription = if (LanguageUtils.isAppFrench())
                recipe.author?.authorDescriptionFR
            else
                recipe.author?.authorDescriptionEN

            // For example, categories "a,b" with matching set {b} splits into [a, b], keeps [b]
            // and gives a count of 1, so the recipe matches. Entries are compared exactly,
            // including any surrounding spaces.
            val recipeCategoryMatches = recipe.categories
                .split(",")
                .filter { categoriesThatMatchString.contains(it) }
                .size

            // Author and its fields may be null; "== true" turns a null into no match. With an
            // empty searchText, contains("") is true on the name, so every recipe with the right
            // favorite flag is returned.
            return@filter (recipe.isFavorite == favorite
                    && (recipeName.contains(searchText, true)
                    || recipe.nameNormalized.contains(searchText, true)
                    || recipeAuthorDescription?.contains(searchText, true) == true
                    || recipe.importedUrl.contains(searchText, true)
                    || recipe.author?.authorName?.contains(searchText, true) == true
                    || recipe.author?.authorNameNormalized?.contains(searchText, true) == true
                    || recipe.author?.businessUrl?.contains(searchText, true) == true
                    || recipe.author?.displayUrl?.contains(searchText, true) == true
                    || recipeCategoryMatches > 0))
        }

        return recipesThatMatchString
    }

    /**
     * This uses the same matching as the private overload, but over all recipes and with no
     * favorite condition.
     */
    fun getRecipesMatchingSearchText(
        context: Context,
        searchText: String
    ): List<Recipe> {

        val categoriesThatMatchString = RecipeCategory.categoriesMatchingSearchTextAsRawValues(
            context,
            searchText
        )

        val recipes = getRecipes()

        val recipesThatMatchString = recipes.filter { recipe ->
            val recipeName = if (LanguageUtils.isAppFrench())
                recipe.nameFrench
            else
                recipe.nameEnglish

            val recipeAuthorDescription = if (LanguageUtils.isAppFrench())
                recipe.author?.authorDescriptionFR
            else
                recipe.author?.authorDescriptionEN

            val recipeCategoryMatches = recipe.categories
                .split(",")
                .filter { categoriesThatMatchString.contains(it) }
                .size

            return@filter (recipeName.contains(searchText, true)
                    || recipe.nameNormalized.contains(searchText, true)
                    || recipeAuthorDescription?.contains(searchText, true) == true
                    || recipe.importedUrl.contains(searchText, true)
                    || recipe.author?.authorName?.contains(searchText, true) == true
                    || recipe.author?.authorNameNormalized?.contains(searchText, true) == true
                    || recipe.author?.businessUrl?.contains(searchText, true) == true
                    || recipe.author?.displayUrl?.contains(searchText, true) == true
                    || recipeCategoryMatches > 0)
        }

        return recipesThatMatchString
    }

    /**
     * Returns null when no recipe has this id. If several recipes share it, only one is returned.
     */
    fun getRecipeByUniqueVoteId(voteId: String): Recipe? {
        return realm.where(Recipe::class.java)
            .equalTo(Recipe::uniqueVoteId.name, voteId)
            .findFirst()
    }

    // Recipes are looked up by their French name
    fun getRecipeByName(name: String): Recipe? {
        return realm.where(Recipe::class.java)
            .equalTo(Recipe::nameFrench.name, name)
            .findFirst()
    }

    fun getRecipeByFirebaseId(firebaseId: String): Recipe? {
        return realm.where(Recipe::class.java)
            .equalTo(Recipe::firebaseId.name, firebaseId)
            .findFirst()
    }

    /**
     * The path "author.authorName" follows the link to RecipeAuthor. The match is case-insensitive
     * equality, not a substring search.
     */
    fun getRecipesForAuthor(authorName: String): RealmResults<Recipe> {
        return realm.where(Recipe::class.java)
            .equalTo("${Recipe::author.name}.${RecipeAuthor::authorName.name}", authorName, Case.INSENSITIVE)
            .findAll()
    }

    /**
     * The text search runs only within this author's recipes, so authorName and
     * authorNameNormalized are not part of the condition.
     */
    fun getRecipesForAuthorMatchingSearchText(
        context: Context,
        authorName: String,
        searchText: String
    ): List<Recipe> {
        val categoriesThatMatchString = RecipeCategory.categoriesMatchingSearchTextAsRawValues(
            context,
            searchText
        )

        val recipesForAuthor = getRecipesForAuthor(authorName)

        val recipesForAuthorThatMatchString = recipesForAuthor.filter { recipe ->
            val recipeName = if (LanguageUtils.isAppFrench())
                recipe.nameFrench
            else
                recipe.nameEnglish

            val recipeAuthorDescription = if (LanguageUtils.isAppFrench())
                recipe.author?.authorDescriptionFR
            else
                recipe.author?.authorDescriptionEN

            val recipeCategoryMatches = recipe.categories
                .split(",")
                .filter { categoriesThatMatchString.contains(it) }
                .size

            return@filter (recipeName.contains(searchText, true)
                    || recipe.nameNormalized.contains(searchText, true)
                    || recipeAuthorDescription?.contains(searchText, true) == true
                    || recipe.importedUrl.contains(searchText, true)
                    || recipe.author?.businessUrl?.contains(searchText, true) == true
                    || recipe.author?.displayUrl?.contains(searchText, true) == true
                    || recipeCategoryMatches > 0)
        }

        return recipesForAuthorThatMatchString
    }
}
