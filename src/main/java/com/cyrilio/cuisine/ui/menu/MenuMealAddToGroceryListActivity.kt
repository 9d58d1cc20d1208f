/*
 * Shows a meal's grocery items so their quantities can be added to the grocery list. On creation
 * it reads the meal's uuid from the "currentMeal" extra and loads that menu item. For each meal
 * grocery item that has a matching grocery list item, it stages the meal's quantity and marks the
 * item selected through GroceryItemDataManager. The selected count then sets the button's label
 * and whether it is enabled. The button adds the quantities of the selected items, clears the
 * staged values, logs an event and returns RESULT_OK. Leaving the screen also clears the staged
 * values.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Intent
import android.icu.text.Normalizer
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.MenuItem
import com.cyrilio.cuisine.databinding.ActivityMenuMealAddToGroceryListBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.pantry.PantryViewModel

class MenuMealAddToGroceryListActivity : CuisineAppCompatActivity() {
    private val menuItemViewModel: MenuItemViewModel by lazy {
        ViewModelProvider(this)[MenuItemViewModel::class.java]
    }
    private val groceryItemViewModel: GroceryItemViewModel by lazy {
        ViewModelProvider(this)[GroceryItemViewModel::class.java]
    }
    private val pantryViewModel: PantryViewModel by lazy {
        ViewModelProvider(this)[PantryViewModel::class.java]
    }
    private lateinit var binding: ActivityMenuMealAddToGroceryListBinding
    /**
     * Null when the extra is missing or no meal matches the uuid; each method below then skips the
     * per-item work.
     */
    private var menuItem: MenuItem? = null
    private lateinit var mealGroceryItemsAdapter: MealGroceryItemsAdapter
    private lateinit var itemsLinearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMenuMealAddToGroceryListBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.addToGroceryListButton.setOnClickListener {
            saveItemsToGroceryList()
        }
        val menuItemUuid = intent.getStringExtra("currentMeal")
        menuItem = menuItemViewModel.getMenuItemByUuid(menuItemUuid ?: "")
        // Staging and the button label happen before the adapter is created.
        setupAddItemsButton()
        // Enable sorting alphabetically
        val groceryItemsSelectedSorted = pantryViewModel.groceryItemsSelected.toTypedArray()
        // Normalizer.compare with COMPARE_IGNORE_CASE ignores letter case, so "apple" sorts before
        // "Banana", whereas plain code-point order would put "Banana" first.
        groceryItemsSelectedSorted.sortWith { o1, o2 ->
                Normalizer.compare(
                    o1.productName, o2.productName,
                    Normalizer.COMPARE_IGNORE_CASE
                )
        }
        mealGroceryItemsAdapter = MealGroceryItemsAdapter(this, groceryItemsSelectedSorted, true)
        binding.itemsRecyclerView.adapter = mealGroceryItemsAdapter
        itemsLinearLayoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        binding.itemsRecyclerView.layoutManager = itemsLinearLayoutManager
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the staged menu quantities whenever the activity goes away, including a back
        // press with nothing saved.
        GroceryItemDataManager.resetAddMenuValuesToZero(this)
    }

    private fun setupAddItemsButton() {
        menuItem ?: return
        // Meal items with no matching grocery list item are skipped and neither staged nor
        // selected.
        menuItem!!.mealGroceryItems.forEach { mealGroceryItem ->
            groceryItemViewModel.getGroceryListItemForUniqueGroceryItemId(mealGroceryItem.groceryItemId)
                ?.let { groceryListItem ->
                    GroceryItemDataManager.setQtyToAddMenu(
                        this, groceryListItem, mealGroceryItem.qtyToUse
                    )
                    GroceryItemDataManager.setSelection(groceryListItem, true)
                }
        }
        val itemsSelected = countSelectedItems()
        // For example, 0 selected shows the "no items" text and disables the button, 1 uses the
        // singular text, and 3 fills 3 into the plural format.
        binding.addToGroceryListButton.text = if (itemsSelected == 1) {
            this.getString(R.string.addItemGroceryList)
        } else if (itemsSelected > 1) {
            String.format(
                this.getString(R.string.addMultipleItemsGroceryList), itemsSelected
            )
        } else {
            this.getString(R.string.noItemsGroceryList)
        }
        binding.addToGroceryListButton.isEnabled = itemsSelected > 0
    }

    /**
     * Counts over the meal's entries rather than distinct grocery items, so an item listed twice
     * in the meal and selected counts twice.
     */
    private fun countSelectedItems(): Int {
        var itemsSelected = 0
        menuItem?.let { notNullMenuItem ->
            notNullMenuItem.mealGroceryItems.forEach { mealGroceryItem ->
                groceryItemViewModel.getGroceryListItemForUniqueGroceryItemId(mealGroceryItem.groceryItemId)
                    ?.let { groceryListItem ->
                        if (groceryListItem.isSelected) {
                            itemsSelected++
                        }
                    }
            }
        }
        return itemsSelected
    }

    private fun saveItemsToGroceryList() {
        // Only items still selected when the button is pressed get the meal's qtyToUse added to
        // what is to be purchased.
        menuItem?.let { menuItem ->
            menuItem.mealGroceryItems.forEach { mealGroceryItem ->
                groceryItemViewModel.getGroceryListItemForUniqueGroceryItemId(mealGroceryItem.groceryItemId)
                    ?.let { groceryListItem ->
                        if (groceryListItem.isSelected) {
                            GroceryItemDataManager.increaseQtyToPurchase(
                                this,
                                groceryListItem,
                                mealGroceryItem.qtyToUse
                            )
                        }
                    }
            }
        }
        // Staged values are cleared right after saving, before the result is sent.
        GroceryItemDataManager.resetAddMenuValuesToZero(this)
        CuisineAnalytics.pushEvent(
            "Menu",
            "Menu",
            "Meal Add Items To Grocery List Added",
            ""
        )
        // An empty Intent is returned; RESULT_OK alone tells the caller that items were added.
        setResult(RESULT_OK, Intent())
        finish()
    }
}
