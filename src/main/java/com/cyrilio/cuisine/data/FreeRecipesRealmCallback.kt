/*
 * Merges a snapshot of free recipes, grouped by author, into the local Realm in a single
 * transaction. Each author is matched by name and each recipe by its French name. A missing recipe
 * is built and queued on its author, while an existing one is rebuilt in place only when the
 * incoming version is higher. Ingredient and step groups are rebuilt from the snapshot and
 * numbered from 1 in snapshot order. Author details change only on a higher author version, but
 * the author is written on every pass. The Realm instance given by getInstanceAsync is closed once
 * the transaction returns.
 */
package com.cyrilio.cuisine.data

import android.webkit.URLUtil
import com.google.firebase.database.DataSnapshot
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.unaccent
import io.realm.Realm
import io.realm.RealmList

class FreeRecipesRealmCallback(private val dataSnapshot: DataSnapshot
) : Realm.Callback() {
    override fun onSuccess(realm: Realm) {

        // Every author is merged inside one executeTransaction, so an exception anywhere cancels
        // the writes for the whole snapshot.
        realm.executeTransaction({ r: Realm ->

            val freeRecipeAuthors = dataSnapshot.getValue(FreeRecipesTypeIndicator())

            freeRecipeAuthors?.let {
                for (freeRecipeAuthor in it) {

                    // Authors are matched by authorName, and the first stored match is reused.
                    var author = r.where(RecipeAuthor::class.java)
                        .equalTo("authorName", freeRecipeAuthor.authorName)
                        .findFirst()

                    // Collects only recipes that did not exist yet. After the recipe loop they are
                    // attached to the author, so the author write stores them.
                    val authorRecipes = RealmList<Recipe>()
                    // This flag is shared by all of the author's recipes. Each branch that leads
                    // to an update sets it, so inside the update block it always describes the
                    // current recipe.
                    var isNewRecipe = false

                    // With no stored author, a new unmanaged RecipeAuthor is created here and
                    // written at the end of this iteration.
                    if (author == null){
                        author = RecipeAuthor()
                    }

                    freeRecipeAuthor.recipes?.let { recipes ->
                        if (recipes.isNotEmpty()) {
                            for (newRecipe in recipes) {
                                // Recipes are matched by nameFrench alone.
                                var recipe = r.where(Recipe::class.java)
                                    .equalTo("nameFrench", newRecipe.nameFrench)
                                    .findFirst()

                                var updateDatabase = false

                                // A missing recipe is always filled in. It starts unmanaged and
                                // reaches the Realm through its author.
                                if (recipe == null) {
                                    recipe = Recipe()
                                    isNewRecipe = true
                                    updateDatabase = true
                                } else {

                                // An existing recipe is rebuilt only for a strictly higher
                                // version. With stored version 2, incoming 3 updates it, while
                                // incoming 2 or 1 leaves it untouched.
                                if (recipe!!.version < newRecipe.version) {
                                    isNewRecipe = false
                                    updateDatabase = true
                                    }
                                }

                                if (updateDatabase){
                                    recipe!!.nameEnglish = newRecipe.nameEnglish ?: ""
                                    recipe!!.nameFrench = newRecipe.nameFrench ?: ""

                                    // A normalized name from the snapshot wins. Otherwise it is
                                    // unaccent of the name in the current app language: the French
                                    // name for both French variants, the English name for every
                                    // other language.
                                    if (!newRecipe.nameNormalized.isNullOrEmpty()) {
                                        recipe!!.nameNormalized = newRecipe.nameNormalized ?: ""
                                    } else {
                                        val normalizedName = when (LanguageUtils.currentAppLanguage()) {
                                            Language.FRENCH -> recipe!!.nameFrench.unaccent()
                                            Language.FRENCH_EUROPE -> recipe!!.nameFrench.unaccent()
                                            else -> recipe!!.nameEnglish.unaccent()
                                        }
                                        recipe!!.nameNormalized = normalizedName
                                    }

                                    recipe!!.categories = newRecipe.categories ?: ""
                                    recipe!!.servicesQty = newRecipe.servicesQty
                                    recipe!!.cookingTime = newRecipe.cookingTime
                                    recipe!!.preparationTime = newRecipe.preparationTime

                                    // A null photo becomes an empty string, which is not a network
                                    // URL and so ends up in localPhoto.
                                    val newRecipePhoto = newRecipe.photo ?: ""
                                    if (URLUtil.isNetworkUrl(newRecipePhoto)){
                                        recipe!!.photoUrl = newRecipePhoto
                                    } else {
                                        recipe!!.localPhoto = newRecipePhoto
                                    }

                                    recipe!!.photoCredit = newRecipe.photoCredit ?: ""
                                    // Every synced recipe is marked not modifiable and tagged for
                                    // all languages. Its version is copied so the next sync
                                    // compares against it.
                                    recipe!!.isModifiable = false
                                    recipe!!.version = newRecipe.version

                                    recipe!!.language = RecipeLanguage.ALL_LANGUAGES.rawValue
                                    // Favorites and averaged votes are later attached to this
                                    // recipe through this uniqueVoteId.
                                    recipe!!.uniqueVoteId = newRecipe.uniqueVoteId ?: ""

                                    recipe!!.isEggsFree = newRecipe.isEggsFree
                                    recipe!!.isGlutenFree = newRecipe.isGlutenFree
                                    recipe!!.isFishFree = newRecipe.isFishFree
                                    recipe!!.isLactoseFree = newRecipe.isLactoseFree
                                    recipe!!.isMilkFree = newRecipe.isMilkFree
                                    recipe!!.isMustardFree = newRecipe.isMustardFree
                                    recipe!!.isNutsFree = newRecipe.isNutsFree
                                    recipe!!.isPeanutsFree = newRecipe.isPeanutsFree
                                    recipe!!.isSeafoodFree = newRecipe.isSeafoodFree
                                    recipe!!.isSesameFree = newRecipe.isSesameFree
                                    recipe!!.isSoyaFree = newRecipe.isSoyaFree
                                    recipe!!.isWheatFree = newRecipe.isWheatFree

                                    recipe!!.videoUrl = newRecipe.videoUrl ?: ""

                                    // Links the recipe to the author found or created above, who
                                    // is still unmanaged when new.
                                    recipe!!.author = author

                                    // An updated recipe drops its old groups, so the rebuilt lists
                                    // replace them instead of adding to them.
                                    if (!isNewRecipe){
                                        recipe!!.ingredientGroups.clear()
                                        recipe!!.stepGroups.clear()
                                    }

                                    // A null group list in the snapshot yields an empty list,
                                    // which leaves the recipe with no ingredient groups.
                                    val ingredientGroups =
                                        newRecipe.ingredientGroups?.let { ingredientGroups ->

                                            val ingredientGroupsList =
                                                RealmList<com.cyrilio.cuisine.data.RecipeIngredientGroup>()

                                            var ingredientGroupNumber = 1
                                            for (newIngredientGroup in ingredientGroups) {
                                                val ingredientGroup = com.cyrilio.cuisine.data.RecipeIngredientGroup()

                                                ingredientGroup.nameFrench = newIngredientGroup.nameFrench ?: ""
                                                ingredientGroup.nameEnglish = newIngredientGroup.nameEnglish ?: ""

                                                // The post-increment assigns the current value, then
                                                // advances it, so three groups get 1, 2 and 3 in
                                                // snapshot order.
                                                ingredientGroup.ingredientGroupNumber = ingredientGroupNumber++

                                                val ingredients =
                                                    newIngredientGroup.ingredients?.let { ingredients ->

                                                        val ingredientsList =
                                                            RealmList<RecipeIngredient>()

                                                        var ingredientNumber = 1
                                                        for (newIngredient in ingredients) {
                                                            val ingredient =
                                                                RecipeIngredient()

                                                            ingredient.nameFrench = newIngredient.nameFrench ?: ""
                                                            // The European French name falls back to the plain
                                                            // French name when it is null or empty. Descriptions
                                                            // and step texts below follow the same rule.
                                                            if (newIngredient.nameFrenchEurope.isNullOrEmpty()) {
                                                                ingredient.nameFrenchEurope = newIngredient.nameFrench ?: ""
                                                            } else {
                                                                ingredient.nameFrenchEurope = newIngredient.nameFrenchEurope ?: ""
                                                            }

                                                            ingredient.nameEnglish = newIngredient.nameEnglish ?: ""

                                                            // This follows the recipe-name rule, except that
                                                            // FRENCH_EUROPE uses the European French name.
                                                            if (!newIngredient.nameNormalized.isNullOrEmpty()) {
                                                                ingredient.nameNormalized = newIngredient.nameNormalized ?: ""
                                                            } else {
                                                                val normalizedName = when (LanguageUtils.currentAppLanguage()) {
                                                                    Language.FRENCH -> ingredient.nameFrench.unaccent()
                                                                    Language.FRENCH_EUROPE -> ingredient.nameFrenchEurope.unaccent()
                                                                    else -> ingredient.nameEnglish.unaccent()
                                                                }
                                                                ingredient.nameNormalized = normalizedName
                                                            }

                                                            ingredient.descriptionFrench = newIngredient.descriptionFrench ?: ""
                                                            if (newIngredient.descriptionFrenchEurope.isNullOrEmpty()) {
                                                                ingredient.descriptionFrenchEurope = newIngredient.descriptionFrench ?: ""
                                                            } else {
                                                                ingredient.descriptionFrenchEurope = newIngredient.descriptionFrenchEurope ?: ""
                                                            }

                                                            ingredient.descriptionEnglish = newIngredient.descriptionEnglish ?: ""

                                                            ingredient.quantity = newIngredient.quantity
                                                            ingredient.units = newIngredient.units

                                                            // orderNumber restarts at 1 in each group because
                                                            // ingredientNumber is declared inside the group
                                                            // loop.
                                                            ingredient.orderNumber = ingredientNumber++

                                                            r.insertOrUpdate(ingredient)
                                                            ingredientsList.add(ingredient)
                                                        }
                                                        ingredientsList
                                                    } ?: RealmList()

                                                // The group is written before its ingredient list is
                                                // filled. Its ingredients are attached next, and the
                                                // group itself is attached to the recipe below.
                                                r.insertOrUpdate(ingredientGroup)
                                                ingredientGroup.ingredients.addAll(ingredients)
                                                ingredientGroupsList.add(ingredientGroup)
                                            }
                                            ingredientGroupsList
                                        } ?: RealmList()
                                    // Added after the clear above, so an updated recipe ends up
                                    // with exactly the snapshot's groups.
                                    recipe!!.ingredientGroups.addAll(ingredientGroups)

                                    // Steps follow the ingredient pattern. Groups, and the steps
                                    // within each group, are numbered from 1 in snapshot order,
                                    // and a null list yields an empty one.
                                    val stepGroups = newRecipe.stepGroups?.let { stepGroups ->

                                        val stepGroupsList = RealmList<RecipeStepGroup>()

                                        var stepGroupNumber = 1
                                        for (newStepGroup in stepGroups) {
                                            val stepGroup = RecipeStepGroup()
                                            stepGroup.nameFrench = newStepGroup.nameFrench ?: ""
                                            stepGroup.nameEnglish = newStepGroup.nameEnglish ?: ""

                                            stepGroup.stepGroupNumber = stepGroupNumber++

                                            val steps = newStepGroup.steps?.let { steps ->

                                                val stepsList = RealmList<RecipeStep>()

                                                var stepNumber = 1
                                                for (newStep in steps) {
                                                    val step =  RecipeStep()

                                                    step.textFrench = newStep.textFrench ?: ""
                                                    if (newStep.textFrenchEurope.isNullOrEmpty()) {
                                                        step.textFrenchEurope = newStep.textFrench ?: ""
                                                    } else {
                                                        step.textFrenchEurope = newStep.textFrenchEurope ?: ""
                                                    }
                                                    step.textEnglish = newStep.textEnglish ?: ""

                                                    step.stepNumber = stepNumber++

                                                    r.insertOrUpdate(step)
                                                    stepsList.add(step)
                                                }
                                                stepsList
                                            } ?: RealmList()

                                            r.insertOrUpdate(stepGroup)
                                            stepGroup.steps.addAll(steps)
                                            stepGroupsList.add(stepGroup)
                                        }
                                        stepGroupsList
                                    } ?: RealmList()
                                    recipe!!.stepGroups.addAll(stepGroups)

                                    // New recipes are saved through the author; existing ones are updated directly.
                                    if (isNewRecipe){
                                        authorRecipes.add(recipe)
                                    }

                                    if (!isNewRecipe){
                                        r.insertOrUpdate(recipe)
                                    }
                                }
                            }
                        }
                    }

                    // author cannot be null here because a missing one was replaced above, so this
                    // block runs for every author in the snapshot.
                    author?.let {
                        // Author details change only for a strictly higher version. With stored
                        // version 1, incoming 2 replaces them; an equal version keeps the stored
                        // values.
                        if (it.version < freeRecipeAuthor.version) {
                            it.authorName = freeRecipeAuthor.authorName ?: ""
                            // Without a supplied normalized name, it is unaccent of the authorName
                            // just written.
                            if (freeRecipeAuthor.authorNameNormalized.isNullOrEmpty()) {
                                it.authorNameNormalized = it.authorName.unaccent()
                            } else {
                                it.authorNameNormalized = freeRecipeAuthor.authorNameNormalized ?: ""
                            }

                            it.authorDescriptionFR = freeRecipeAuthor.authorDescriptionFR ?: ""
                            it.authorDescriptionEN = freeRecipeAuthor.authorDescriptionEN ?: ""
                            it.version = freeRecipeAuthor.version

                            it.businessUrl = freeRecipeAuthor.businessUrl ?: ""
                            it.displayUrl = freeRecipeAuthor.displayUrl ?: ""

                            it.authorLogo = freeRecipeAuthor.authorLogo ?: ""
                            it.authorLogoWidth = freeRecipeAuthor.authorLogoWidth
                            it.authorLogoHeight = freeRecipeAuthor.authorLogoHeight
                        }

                        // Stored recipes are placed ahead of the new ones: stored [A, B] plus new
                        // [C] becomes [A, B, C].
                        if (authorRecipes.isNotEmpty()) {
                            it.recipes?.let { existing -> authorRecipes.addAll(0, existing) }
                            it.recipes = authorRecipes
                        }

                        // Runs for every author, even when no field or recipe changed.
                        r.insertOrUpdate(it)
                    }
                }
            }
        })
        // Closed only after executeTransaction returns, so the transaction has already committed
        // when the instance is released.
        realm.close()
    }
}
