/*
 * Lets the user pick ingredients of one recipe and add them to the grocery list, scaled to a
 * requested number of servings. onCreate resolves the recipe from intent extras, derives the
 * serving multiplier, pre-selects ingredients and hands the recipe to an adapter whose selection
 * callback refreshes the add button. On save, each selected ingredient either raises the purchase
 * quantity of a matching grocery item, converting units when they differ, or becomes a new grocery
 * item. The selection flags live on the Recipe object itself and are cleared both after saving and
 * when the screen is destroyed.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeDataManager
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.ActivityMenuRecipeAddToGroceryListBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.recipes.RecipeDetailsModifier
import com.cyrilio.cuisine.ui.recipes.RecipeIngredientGroupsAdapter
import com.cyrilio.cuisine.ui.recipes.RecipesViewModel
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UnitUtils
import com.cyrilio.cuisine.utils.round
import com.cyrilio.cuisine.utils.uniqueRecipeId
import kotlin.math.ceil

class MenuRecipeAddToGroceryListActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityMenuRecipeAddToGroceryListBinding

    private lateinit var recipeIngredientGroupsAdapter: RecipeIngredientGroupsAdapter
    private lateinit var ingredientsLinearLayoutManager: LinearLayoutManager

    /**
     * Stays null when no intent extra resolves to a recipe; every method then skips its work, and
     * saving only closes the screen.
     */
    private var currentRecipe: Recipe? = null

    private val recipesViewModel: RecipesViewModel by lazy { ViewModelProvider(this)[RecipesViewModel::class.java] }

    private val groceryItemViewModel: GroceryItemViewModel by lazy { ViewModelProvider(this)[GroceryItemViewModel::class.java] }

    /**
     * Requested servings divided by the recipe's servings: a recipe for 4 opened for 6 gives 1.5.
     * It stays 1 without a recipe or without the extra, because the extra defaults to the recipe's
     * own count.
     */
    private var recipeQtyMultiplier: Float = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMenuRecipeAddToGroceryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.addToGroceryListButton.setOnClickListener {
            saveIngredientsToGroceryList()
        }

        // Must run before the multiplier, the pre-selection and the adapter, since all of them
        // read currentRecipe.
        setupCurrentRecipe()

        // Use multiplier to increase/decrease ingredient quantities when adding to the grocery list
        currentRecipe?.let { recipe ->
            recipeQtyMultiplier = intent.getIntExtra("recipeServicesQty", recipe.servicesQty).toFloat() / recipe.servicesQty.toFloat()
        }

        // Pre-selects from availability once; after that the user's ticks stand.
        currentRecipe?.let { RecipeDataManager.setIngredientSelectionBasedOnAvailability(it, groceryItemViewModel) }
        // Runs after pre-selection so the first label and enabled state already count the
        // pre-selected ingredients.
        setupAddIngredientsButton()

        recipeIngredientGroupsAdapter = RecipeIngredientGroupsAdapter(
            context = this,
            recipe = currentRecipe,
            recipeQtyMultiplier = recipeQtyMultiplier,
            groceryItemViewModel = groceryItemViewModel,
            allergyResults = null,
            listener = object : RecipeDetailsModifier {
                override fun groceryListIngredientSelectionModified(position: Int, isSelected: Boolean) {
                    // Every tick or untick recounts all groups, so the label and enabled state
                    // always match the current selection.
                    setupAddIngredientsButton()
                }
            }
        )
        binding.ingredientGroupsRecyclerView.adapter = recipeIngredientGroupsAdapter

        ingredientsLinearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.ingredientGroupsRecyclerView.layoutManager = ingredientsLinearLayoutManager
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs on every exit, including back navigation without saving, so ticks made here are not
        // left set on the recipe.
        currentRecipe?.let { RecipeDataManager.resetIngredientsSelection(selected = false, recipe = it) }
    }

    /**
     * Tries the Firebase id, then the vote id, then the name. A later lookup runs only while
     * currentRecipe is still null, and empty or missing extras are skipped, so the first non-null
     * result wins.
     */
    private fun setupCurrentRecipe() {

        val currentRecipeFirebaseId = this.intent?.getStringExtra("currentRecipeFirebaseId")
        val currentRecipeName = this.intent?.getStringExtra("currentRecipeName")
        val currentRecipeVoteId = this.intent?.getStringExtra("currentRecipeVoteId")

        currentRecipeFirebaseId?.let {
            if (it.isNotEmpty()) {
                currentRecipe = recipesViewModel.getRecipeByFirebaseId(it)
            }
        }

        if (currentRecipe == null) {
            currentRecipeVoteId?.let {
                if (it.isNotEmpty()) {
                    currentRecipe = recipesViewModel.getRecipeByUniqueVoteId(it)
                }
            }
        }

        if (currentRecipe == null) {
            currentRecipeName?.let {
                if (it.isNotEmpty()) {
                    currentRecipe = recipesViewModel.getRecipeByName(it)
                }
            }
        }
    }

    private fun setupAddIngredientsButton() {

        currentRecipe?.let {

            val numOfSelectedIngredients = countSelectedIngredients()

            // One selected ingredient uses the singular string, more than one fills the count into
            // the plural string, and zero shows the empty-selection string.
            binding.addToGroceryListButton.text = when {
                numOfSelectedIngredients == 1 -> getString(R.string.addIngredientGroceryList)
                numOfSelectedIngredients > 1 -> String.format(getString(R.string.addIngredientsGroceryList), numOfSelectedIngredients)
                else -> getString(R.string.noIngredientsGroceryList)
            }

            // With no recipe this whole block is skipped and the button keeps its layout state.
            binding.addToGroceryListButton.isEnabled = numOfSelectedIngredients > 0
        }
    }

    /**
     * Counts across all ingredient groups. It is 0 when there is no recipe, which also disables
     * the add button.
     */
    private fun countSelectedIngredients(): Int = currentRecipe?.ingredientGroups?.flatMap { it.ingredients }?.count { it.isSelected } ?: 0

    private fun saveIngredientsToGroceryList() {

        currentRecipe?.let { recipe ->

            val ingredients = recipe.ingredientGroups.flatMap { group -> group.ingredients.filter { it.isSelected } }

            // An ingredient with the same unit as its matching grocery item is added directly. A
            // different unit is converted first, and an unknown unit name is treated as UNITS on
            // either side.
            ingredients.forEach { ingredient ->

                val matchingIngredient = RecipeUtils.getMatchingIngredient(ingredient, groceryItemViewModel)

                if (matchingIngredient != null) {
                    if (matchingIngredient.units == ingredient.units) {
                        modifyGroceryItem(groceryItem = matchingIngredient, quantityToAdd = ingredient.quantity)
                    } else {
                        val convertedQty = UnitUtils.convert(
                            fromValue = ingredient.quantity,
                            fromUnit = RecipeUnit.from(ingredient.units) ?: RecipeUnit.UNITS,
                            toUnit = RecipeUnit.from(matchingIngredient.units) ?: RecipeUnit.UNITS
                        )

                        // A null conversion means the two units cannot be converted, so the
                        // ingredient becomes its own grocery item instead of merging.
                        if (convertedQty != null) {
                            modifyGroceryItem(groceryItem = matchingIngredient, quantityToAdd = convertedQty)
                        } else {
                            addIngredientToGroceryList(ingredient)
                        }
                    }
                } else {
                    addIngredientToGroceryList(ingredient)
                }
            }

            // Clears the ticks only after the loop has read them; onDestroy repeats this step.
            RecipeDataManager.resetIngredientsSelection(selected = false, recipe = recipe)

            CuisineAnalytics.pushEvent("Menu", "Menu", "Recipe Add Ingredients To Grocery List Added", "")

            // RESULT_OK is set only when a recipe existed; otherwise finish leaves the default
            // cancelled result.
            setResult(RESULT_OK, Intent())
        }

        finish()
    }

    private fun modifyGroceryItem(groceryItem: GroceryItem, quantityToAdd: Double) {

        // A zero quantity still adds something: it counts as 1 before scaling.
        val qtyToAdd = if (quantityToAdd == 0.0) {
            1.0
        } else quantityToAdd

        // Tags the existing item with this recipe's id, or an empty id when no recipe is loaded.
        GroceryItemDataManager.setRecipeId(this, groceryItem, recipeId = currentRecipe?.uniqueRecipeId() ?: "")

        if (groceryItem.size > 0) {
            // Converts the needed amount into whole packages of the item's size, scaled by
            // servings: 500 needed, size 250, multiplier 1.5 gives 500 / 250 * 1.5 = 3 packages.
            // Rounded to 4 decimals first, so Float noise (1/3f * 3 = 1.00000003) buys no extra package.
            val itemsToAdd = ceil(round(qtyToAdd / groceryItem.size * recipeQtyMultiplier, 4)).toInt()
            GroceryItemDataManager.increaseQtyToPurchase(this, groceryItem, itemsToAdd)
        } else {
            // Items without a package size are counted directly and truncated: 2.5 at multiplier
            // 1.5 is 3.75, which becomes 3.
            val newQty = (qtyToAdd * recipeQtyMultiplier).toInt()
            GroceryItemDataManager.increaseQtyToPurchase(this, groceryItem, newQty)
        }
    }

    private fun addIngredientToGroceryList(ingredient: RecipeIngredient) {
        // Ingredients without a measurable unit are bought by count
        val isCountedInUnits = (ingredient.units == RecipeUnit.UNKNOWN.rawValue) || (ingredient.units == RecipeUnit.UNITS.rawValue)

        // Picks the name for the current app language with its first letter capitalised; any
        // language other than the two French variants uses the English name.
        val name = when (LanguageUtils.currentAppLanguage()) {
            Language.FRENCH -> ingredient.nameFrench.replaceFirstChar { it.uppercase() }
            Language.FRENCH_EUROPE -> ingredient.nameFrenchEurope.replaceFirstChar { it.uppercase() }
            else -> ingredient.nameEnglish.replaceFirstChar { it.uppercase() }
        }

        // A zero quantity counts as 1, so a counted ingredient with no amount still buys at least
        // one at multiplier 1.
        val quantity = if (ingredient.quantity == 0.0) 1.0 else ingredient.quantity

        // Counted ingredients store quantity 0 with UNKNOWN units and carry the scaled count in
        // qtyToBuy, so 3 eggs at multiplier 2 buys 6. Measured ingredients keep their amount
        // and buy 1.
        GroceryItemDataManager.createGroceryItem(
            context = this,
            upcCode = "",
            productName = name,
            category = FoodCategory.PANTRY,
            size = if (isCountedInUnits) 0.0 else quantity,
            units = if (isCountedInUnits) RecipeUnit.UNKNOWN else RecipeUnit.from(ingredient.units) ?: RecipeUnit.UNKNOWN,
            qtyStock = 0,
            qtyToAdd = 0,
            qtyToBuy = if (isCountedInUnits) (quantity * recipeQtyMultiplier).toInt() else 1,
            recipeId = currentRecipe?.uniqueRecipeId() ?: ""
        )
    }
}
