/*
 * Keeps a recipe's Realm copy and its per-user copy in Firebase Realtime Database in step, and
 * stores which of its ingredients are selected. update turns the Realm recipe, its ingredient
 * groups and its step groups into Firebase value objects and writes them under
 * users/<user>/recipeAuthors/<author>/recipes/<recipe key>, through Utils.ifNotNull with the user
 * ID and the author's Firebase ID. delete reads everything it needs first, removes the recipe from
 * Realm, cleans up Realm records that point at it, then removes the Firebase node, and also drops
 * the author when this was its only recipe. The three selection methods each open the default
 * Realm, change isSelected inside one transaction and close it.
 */
package com.cyrilio.cuisine.data

import android.content.Context
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.utils.IngredientAvailabilityResult
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.Utils
import com.cyrilio.cuisine.utils.uniqueRecipeId
import io.realm.Realm

object RecipeDataManager {
    /**
     * Root "users" node; every write and removal here builds its path below it, keyed by the
     * current user ID, then the author's Firebase ID.
     */
    private val usersRef: DatabaseReference = FirebaseDatabase.getInstance().getReference("users")

    fun update(recipe: Recipe) {
        val ingredientGroups = recipe.ingredientGroups
        val firebaseIngredientGroups = ArrayList<FirebaseRecipeIngredientGroup>()
        val stepGroups = recipe.stepGroups
        val firebaseStepGroups = ArrayList<FirebaseRecipeStepGroup>()

        for (ingredientGroup in ingredientGroups) {
            val ingredients = ingredientGroup.ingredients
            val firebaseIngredients = ArrayList<FirebaseRecipeIngredient>()
            for (ingredient in ingredients) {
                // The arguments are positional, so reordering them changes which field each value
                // lands in; isSelected is not copied and stays local to Realm.
                firebaseIngredients.add(
                    FirebaseRecipeIngredient(
                        ingredient.descriptionEnglish, ingredient.descriptionFrench, ingredient.descriptionFrenchEurope, ingredient.nameEnglish,
                        ingredient.nameFrench, ingredient.nameFrenchEurope, ingredient.nameNormalized, ingredient.quantity,
                        ingredient.units,  ingredient.orderNumber
                    )
                )
            }
            // Each group keeps its name and number, so group order can be rebuilt from the stored
            // data.
            firebaseIngredientGroups.add(FirebaseRecipeIngredientGroup(ingredientGroup.nameEnglish, ingredientGroup.nameFrench, ingredientGroup.ingredientGroupNumber, firebaseIngredients))
        }

        for (stepGroup in stepGroups) {
            val steps = stepGroup.steps
            val firebaseSteps = ArrayList<FirebaseRecipeStep>()
            for (step in steps) {
                firebaseSteps.add(FirebaseRecipeStep(step.textEnglish, step.textFrench, step.textFrenchEurope, step.stepNumber))
            }
            firebaseStepGroups.add(FirebaseRecipeStepGroup(stepGroup.nameEnglish, stepGroup.nameFrench, stepGroup.stepGroupNumber, firebaseSteps))
        }

        // The author object is not passed in; it appears only as a key in the storage path.
        val firebaseRecipe = FirebaseRecipe(recipe.nameEnglish, recipe.nameFrench, recipe.nameNormalized, recipe.uniqueVoteId, recipe.photoUrl, recipe.photoCredit,
            recipe.preparationTime, recipe.cookingTime, recipe.servicesQty, recipe.categories,recipe.importedUrl,
            recipe.version, recipe.isFavorite, recipe.isModifiable, recipe.language, recipe.numberRatings, recipe.rating,
            recipe.firebaseId, recipe.isEggsFree, recipe.isFishFree, recipe.isGlutenFree, recipe.isLactoseFree, recipe.isMilkFree,
            recipe.isMustardFree, recipe.isNutsFree,recipe.isPeanutsFree, recipe.isSeafoodFree, recipe.isSesameFree, recipe.isSoyaFree,
            recipe.isWheatFree, recipe.videoUrl, firebaseIngredientGroups, firebaseStepGroups)
        val currentUserID = UserManager.getCurrentUserID()
        val recipeAuthorFirebaseId = recipe.author?.firebaseId
        val recipeKey = recipe.firebaseId
        // setValue replaces the whole node at this path, so the stored recipe matches the Realm
        // recipe exactly rather than being merged with older data.
        Utils.ifNotNull(currentUserID, recipeAuthorFirebaseId){ user, author ->
            usersRef.child(user).child("recipeAuthors").child(author).child("recipes").child(recipeKey).setValue(firebaseRecipe)
        }
    }

    fun delete(context: Context,recipe: Recipe) {
        val  currentUserID:String? = UserManager.getCurrentUserID()
        // Every value from the recipe and its author is read before deleteFromRealm, because a
        // deleted Realm object can no longer be read.
        val recipeUniqueId = recipe.uniqueRecipeId()
        val recipeAuthorId = recipe.author?.firebaseId
        val recipeId = recipe.firebaseId
        // Counted before deletion, so 1 means this was the author's last recipe; an author with 3
        // recipes reads 3 and is kept. Null when there is no author, which skips that branch.
        val recipeAuthorRecipesQty = recipe.author?.recipes?.size
        val recipeAuthorName = recipe.author?.authorName
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        recipe.deleteFromRealm()
        realm.commitTransaction()
        realm.close()
        // Cleanup uses the unique recipe id captured above, not the Firebase id.
        deleteRecipeReferences(context, recipeUniqueId)
        Utils.ifNotNull(currentUserID, recipeAuthorId){ user, author ->
            usersRef.child(user).child("recipeAuthors").child(author).child("recipes").child(recipeId).removeValue()
        }
        //delete recipe author if current recipe was the only recipe
        if (recipeAuthorRecipesQty == 1){
            // The author is found again by authorName in a fresh instance, and only the first
            // match is deleted.
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            val result = realm.where(RecipeAuthor::class.java).equalTo("authorName", recipeAuthorName).findFirst()
            result?.deleteFromRealm()
            realm.commitTransaction()
            realm.close()
            // Removing the author node also removes everything below it in Firebase, including its
            // recipes node.
            Utils.ifNotNull(currentUserID, recipeAuthorId){ user, author ->
                usersRef.child(user).child("recipeAuthors").child(author).removeValue()
            }
        }
    }

    /**
     * Finds menu items, recipe notes and grocery items linked to the unique recipe id; menu items
     * and notes are deleted through their data managers, while grocery items are kept and only
     * have their recipe id reset through GroceryItemDataManager.setRecipeId.
     */
    private fun deleteRecipeReferences(context: Context, recipeId:String){
        val realm = Realm.getDefaultInstance()
        val menuItemDao = realm.menuItemDao()
        val results = menuItemDao.getMenuItemsForRecipe(recipeId)
        for(menuItem in results){
            MenuItemDataManager.deleteMenuItem(menuItem)
        }
        val recipeNoteDao = realm.recipeNoteDao()
        val recipeNotes = recipeNoteDao.getRecipeNotesForRecipe(recipeId)
        for(recipeNote in recipeNotes){
            RecipeNoteDataManager.deleteRecipeNote(recipeNote)
        }
        val groceryItemDao = realm.groceryItemDao()
        val groceryItems = groceryItemDao.getGroceryListItemByRecipeId(recipeId)
        for (groceryItem in groceryItems){
            GroceryItemDataManager.setRecipeId(context,groceryItem,"")
        }
        // Closed only after all three loops, because the query results belong to this Realm
        // instance.
        realm.close()
    }

    fun setIngredientSelection(recipeIngredient: RecipeIngredient, isSelected: Boolean){
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Changed inside the transaction, because fields of a managed Realm object can only be
        // written within one.
        recipeIngredient.isSelected = isSelected
        realm.insertOrUpdate(recipeIngredient)
        realm.commitTransaction()
        realm.close()
    }

    fun resetIngredientsSelection(selected: Boolean, recipe: Recipe){
        val realm = Realm.getDefaultInstance()
        // A single transaction covers every ingredient in every group, so the whole reset commits
        // together.
        realm.beginTransaction()
        for (recipeIngredientGroup in recipe.ingredientGroups){
            for (recipeIngredient in recipeIngredientGroup.ingredients){
                recipeIngredient.isSelected = selected
                realm.insertOrUpdate(recipeIngredient)
            }
        }
        realm.commitTransaction()
        realm.close()
    }

    fun setIngredientSelectionBasedOnAvailability(recipe: Recipe, groceryItemViewModel: GroceryItemViewModel){
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        for (recipeIngredientGroup in recipe.ingredientGroups){
            for (recipeIngredient in recipeIngredientGroup.ingredients){
                // Quantity is passed as a Float, converted from the stored Double.
                val ingredientAvailability = RecipeUtils.isIngredientAvailable(recipeIngredient, recipeIngredient.quantity.toFloat(),groceryItemViewModel)
                // Only an ingredient that is fully available is left unselected; any other result
                // selects it.
                recipeIngredient.isSelected = ingredientAvailability != IngredientAvailabilityResult.fullyAvailable
                realm.insertOrUpdate(recipeIngredient)
            }
        }
        realm.commitTransaction()
        realm.close()
    }
}
