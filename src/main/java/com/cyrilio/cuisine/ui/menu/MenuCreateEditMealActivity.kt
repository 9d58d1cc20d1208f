/*
 * Screen for creating or editing a meal, which is a name plus a sorted list of selected grocery
 * items drawn from PantryViewModel.groceryItemsSelected. On a fresh launch it zeroes add-menu
 * values through GroceryItemDataManager. When editing, it marks the meal's stored items as
 * selected and restores their quantities. The list is rebuilt when the chooser activity returns
 * RESULT_OK. Saving checks the name and selection, then either updates the existing meal or hands
 * the name back to the caller.
 */
package com.cyrilio.cuisine.ui.menu

import android.app.Activity
import android.content.Intent
import android.icu.text.Normalizer
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.MenuItemDataManager
import com.cyrilio.cuisine.databinding.ActivityMenuCreateEditMealBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.pantry.PantryViewModel

class MenuCreateEditMealActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityMenuCreateEditMealBinding

    private val pantryViewModel: PantryViewModel by lazy {
        ViewModelProvider(this)[PantryViewModel::class.java]
    }

    private val menuItemViewModel: MenuItemViewModel by lazy {
        ViewModelProvider(this)[MenuItemViewModel::class.java]
    }

    private val groceryItemViewModel: GroceryItemViewModel by lazy {
        ViewModelProvider(this)[GroceryItemViewModel::class.java]
    }

    private lateinit var mealGroceryItemsAdapter: MealGroceryItemsAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * An empty string means a new meal is being created; onCreate fills it from the "menuMealId"
     * extra.
     */
    private var menuItemMealId = ""

    /**
     * Registered while the activity is being constructed, before it starts. Only RESULT_OK redraws
     * the list, so a cancelled chooser leaves the current list on screen.
     */
    private val chooseGroceryItemsContractRegistration = registerForActivityResult(ChooseGroceryItemsContract()) { result ->
        if (result == Activity.RESULT_OK) {
            populateMealGroceryItems()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMenuCreateEditMealBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // Skipped after recreation, such as rotation, when savedInstanceState is non-null, so a
        // selection in progress survives.
        if (savedInstanceState == null) {
            resetSelectedGroceryItems()
        }

        // Up navigation zeroes the add-menu values before leaving, so discarded quantities are not
        // left behind.
        binding.toolbar.setNavigationOnClickListener {
            resetSelectedGroceryItems()
            onBackPressedDispatcher.onBackPressed()
        }

        binding.selectGroceryItemsButton.setOnClickListener { onChooseButtonPressed() }
        
        menuItemMealId = intent.getStringExtra("menuMealId") ?: ""

        // The stored meal is loaded only on first creation; recreation and new meals rebuild the
        // list from the current selection instead.
        if (menuItemMealId.isNotEmpty() && savedInstanceState == null) {
            setupCurrentMeal()
        } else {
            populateMealGroceryItems()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.create_meal_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // saveMeal may call finish(), and the event is still passed to super afterwards.
            R.id.nav_save -> saveMeal()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupCurrentMeal() {
        // If the uuid no longer resolves to a meal, nothing is filled in and the list stays
        // unpopulated.
        val meal = menuItemViewModel.getMenuItemByUuid(menuItemMealId)
        if (meal != null) {
            binding.nameEditText.setText(meal.mealName)

            for (mealItem in meal.mealGroceryItems) {
                // Meal items whose grocery item can no longer be found are skipped without notice.
                val groceryItem = groceryItemViewModel.getGroceryListItemForUniqueGroceryItemId(mealItem.groceryItemId)
                if (groceryItem != null) {
                    GroceryItemDataManager.setQtyToAddMenu(this, groceryItem, mealItem.qtyToUse)
                    GroceryItemDataManager.setSelection(groceryItem, true)
                }
            }
            
            populateMealGroceryItems()
        }
    }

    private fun onChooseButtonPressed() {
        chooseGroceryItemsContractRegistration.launch(0)
    }

    private fun saveMeal() {
        if (validateData()) {
            // The edit path persists through MenuItemDataManager and finishes without calling
            // setResult. If the meal lookup fails, the screen stays open.
            if (menuItemMealId.isNotEmpty()) {
                val meal = menuItemViewModel.getMenuItemByUuid(menuItemMealId)
                if (meal != null) {
                    val groceryItems = pantryViewModel.groceryItemsSelected.toTypedArray()
                    MenuItemDataManager.updateMeal(meal, binding.nameEditText.text.toString(), groceryItems)
                    finish()
                }
            } else {
                // The create path stores nothing itself; only the name goes back to the caller, in
                // the "mealName" extra with RESULT_OK.
                val i = Intent()
                i.putExtra("mealName", binding.nameEditText.text.toString())
                setResult(RESULT_OK, i)
                finish()
            }
        }
    }

    private fun validateData(): Boolean {
        val errorList = mutableListOf<String>()

        // A null text counts as not empty here, and a name made only of spaces also passes.
        if (binding.nameEditText.text?.isEmpty() == true) {
            val mealNameError = getString(R.string.ErrorNameMeal)
            errorList.add(mealNameError)
        }

        if (pantryViewModel.groceryItemsSelected.toTypedArray().isEmpty()) {
            val noItemsSelectedError = getString(R.string.ErrorSelectItems)
            errorList.add(noItemsSelectedError)
        }

        // Messages are joined with a blank line between them, so two errors A and B give "A\n\nB".
        if (errorList.isNotEmpty()) {
            var errorMessage = ""
            for (error in errorList) {
                errorMessage += error
                if (error != errorList.last()) {
                    errorMessage += "\n\n"
                }
            }
            val error = getString(R.string.error)
            showError(error, errorMessage)
        }

        // Returns true only when no check failed; otherwise the error dialog has already been
        // shown.
        return errorList.isEmpty()
    }

    private fun populateMealGroceryItems() {
        // Copies the selection into an array so it can be sorted in place without touching the
        // view model's collection.
        val groceryItems: Array<GroceryItem> = pantryViewModel.groceryItemsSelected.toTypedArray()

        // Sort by product name, ignoring case
        groceryItems.sortWith(Comparator { p0, p1 ->
            Normalizer.compare(p0.productName, p1.productName, Normalizer.COMPARE_IGNORE_CASE)
        })

        // Each call creates a new adapter and layout manager rather than updating the existing
        // ones.
        if (groceryItems.isNotEmpty()) {
            binding.mealGroceryItemsRecyclerView.visibility = View.VISIBLE
            binding.emptyListTextViews.visibility = View.GONE

            mealGroceryItemsAdapter = MealGroceryItemsAdapter(this, groceryItems)
            binding.mealGroceryItemsRecyclerView.adapter = mealGroceryItemsAdapter

            linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            binding.mealGroceryItemsRecyclerView.layoutManager = linearLayoutManager
        } else {
            binding.mealGroceryItemsRecyclerView.visibility = View.GONE
            binding.emptyListTextViews.visibility = View.VISIBLE
            binding.emptyListTextView1.text = getString(R.string.emptyList1)
            binding.emptyListTextView2.text = getString(R.string.emptyMealListTableViewMessage)
        }
    }

    private fun resetSelectedGroceryItems() {
        // Resets the add-menu quantities for every grocery item via the data manager.
        GroceryItemDataManager.resetAddMenuValuesToZero(this)
    }
}
