/*
 * Shows the in-stock grocery items from PantryViewModel in a RecyclerView so the user can pick
 * items for a meal, optionally filtered by the search box and ordered by a chosen
 * InventorySorting. Every rebuild goes through populateGroceryItems, which fetches and sorts with
 * getGroceryItemsSorted, inserts header strings with groupGroceryItems and installs a new
 * PantryAdapter. A rebuild runs on each resume, on every search text change, when the sort picker
 * returns, and when the update broadcast arrives before any adapter exists. The broadcast receiver
 * is registered in onCreate and unregistered in onDestroy. The choose button finishes with
 * RESULT_OK only when pantryViewModel.groceryItemsSelected is non-empty.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.icu.text.Normalizer
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.databinding.ActivityMenuMealChooseGroceryItemsBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.pantry.GroceryDisplayMode
import com.cyrilio.cuisine.ui.pantry.InventorySorting
import com.cyrilio.cuisine.ui.pantry.PantryAdapter
import com.cyrilio.cuisine.ui.pantry.PantryDisplayMode
import com.cyrilio.cuisine.ui.pantry.PantryViewModel
import java.text.DateFormat
import java.util.Date

class MenuMealChooseGroceryItemsActivity : CuisineAppCompatActivity() {

    /**
     * Created on first use and scoped to this activity; it supplies the in-stock items and the
     * selection set that onChooseButtonPressed checks.
     */
    private val pantryViewModel: PantryViewModel by lazy {
        ViewModelProvider(this)[PantryViewModel::class.java]
    }
    private lateinit var binding: ActivityMenuMealChooseGroceryItemsBinding
    /**
     * Decides both the sort order in getGroceryItemsSorted and the header text in
     * groupGroceryItems, so the two stay consistent. It starts as CATEGORY_AZ until the sort
     * picker returns another value.
     */
    private var inventorySorting = InventorySorting.CATEGORY_AZ
    /**
     * Assigned only when a rebuild finds at least one item. Until then, reading it throws, and the
     * broadcast receiver relies on that to fall back to a full rebuild.
     */
    private lateinit var pantryAdapter: PantryAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Display rows in order, mixing String group headers with GroceryItem entries. The same array
     * is handed to the adapter.
     */
    private var groupedGroceryItems: Array<Any> = arrayOf()

    // register for activity result contract for sorting the inventory
    private val inventorySortOptionContractRegistration = this.registerForActivityResult(
        MealInventorySortContract()
    )
    { inventorySorting ->
        this.inventorySorting = inventorySorting!!
        // Rebuilding here makes both the order and the group headers follow the newly chosen
        // sorting.
        populateGroceryItems()
    }

    // receiver of grocery item update broadcast
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the grocery item update action is handled; any other action is ignored.
            when (intent.action) {
                "com.cyrilio.cuisine.GroceryItems" -> {

                    try {
                        // Redraws the existing adapter over the same array without querying,
                        // filtering or sorting again. If no adapter has been created yet, the
                        // access throws and the catch below builds the list from scratch.
                        pantryAdapter.notifyDataSetChanged()
                    }
                    catch (e: Exception) {
                        populateGroceryItems()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // inflate the layout using the data binding class
        binding = ActivityMenuMealChooseGroceryItemsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // register the grocery item update broadcast receiver
        val intentFilter = IntentFilter("com.cyrilio.cuisine.GroceryItems")
        // From API 33 a runtime-registered receiver must state its export flag.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; older versions use the call
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(
                broadcastReceiver,
                intentFilter,
                Context.RECEIVER_NOT_EXPORTED)
        }
        else {
            this.registerReceiver(broadcastReceiver, intentFilter)
        }

        binding.toolbar.setNavigationOnClickListener {
            // go back to the previous screen
            this.onBackPressedDispatcher.onBackPressed()
        }

        binding.selectGroceryItemsButton.setOnClickListener {
            onChooseButtonPressed()
        }

        // Each text change starts a full rebuild: a new query, sort, grouping and adapter.
        binding.searchBox.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                populateGroceryItems()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onResume() {
        super.onResume()

        // The list is first built here, after onCreate has set up the binding, and is built again
        // each time the screen returns to the foreground.
        populateGroceryItems()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        this.unregisterReceiver(this.broadcastReceiver)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.meal_select_grocery_items_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_pantry_sorting -> this.sortGroceryItems()
        }
        // The sort item still passes through to super, whose result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    private fun populateGroceryItems() {
        // Sorting must happen before grouping, because a header is added only when the group
        // changes between neighbouring items.
        groupedGroceryItems = groupGroceryItems(getGroceryItemsSorted())

        if (groupedGroceryItems.isNotEmpty()) {
            binding.inventoryRecyclerView.visibility = View.VISIBLE
            binding.emptyListTextViews.visibility = View.GONE
            binding.emptyListSearchTextView.visibility = View.GONE

            // set up the adapter
            pantryAdapter = PantryAdapter(
                this,
                groupedGroceryItems,
                GroceryDisplayMode.IN_STOCK,
                PantryDisplayMode.MEAL_GROCERY_SELECTION
            )
            // A fresh adapter and layout manager replace the old ones on every rebuild, so scroll
            // position is not carried over.
            binding.inventoryRecyclerView.adapter = pantryAdapter

            // set up layout manager
            linearLayoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
            binding.inventoryRecyclerView.layoutManager = linearLayoutManager
        } else {
            // With no rows, the message depends on the search box. For example, a search for "xyz"
            // that matches nothing shows the search message, while an empty stock with no search
            // text shows the general empty text.
            binding.inventoryRecyclerView.visibility = View.GONE

            val text = binding.searchBox.text
            // The text may be null, so the comparison with true treats null like empty.
            if (text?.isNotEmpty() == true) {
                binding.emptyListSearchTextView.visibility = View.VISIBLE
                binding.emptyListTextViews.visibility = View.GONE
            } else {
                binding.emptyListTextViews.visibility = View.VISIBLE
                binding.emptyListSearchTextView.visibility = View.GONE
            }
        }
    }

    private fun sortGroceryItems() {
        // call the contract to get the selected option
        this.inventorySortOptionContractRegistration.launch(this.inventorySorting)
    }

    private fun onChooseButtonPressed() {
        // With nothing selected, an error is shown and the activity stays open.
        if (pantryViewModel.groceryItemsSelected.isEmpty()) {
            showError(
                getString(R.string.error),
                getString(R.string.chooseItemsError)
            )
        } else {
            // all is ok, so drop back to the calling activity
            val data = Intent()
            // The result Intent carries no extras, so the chosen items are not passed back through
            // it.
            setResult(RESULT_OK, data)
            finish()
        }
    }

    /**
     * Returns the in-stock items, or only those matching the search text, sorted in place by
     * inventorySorting. The emptiness check uses the untrimmed text.
     */
    private fun getGroceryItemsSorted(): Array<GroceryItem> {
        val groceryItems = if (binding.searchBox.text.isNullOrEmpty()) {
            pantryViewModel.getGroceryItemsInStock().toTypedArray()
        } else {
            // Only the search path trims. A box holding only spaces therefore takes this branch
            // and searches with the trimmed text.
            val searchText = binding.searchBox.text.toString().trim()
            pantryViewModel.getGroceryItemsInStockMatchingText(searchText).toTypedArray()
        }

        when (inventorySorting) {
            // Compares product names case-insensitively, in ascending order.
            InventorySorting.ALPHABETICAL_AZ -> {
                groceryItems.sortWith { groceryItem1, groceryItem2 ->
                    Normalizer.compare(
                        groceryItem1.productName,
                        groceryItem2.productName,
                        Normalizer.COMPARE_IGNORE_CASE
                    )
                }
            }

            // Swapping the arguments gives descending order by product name.
            InventorySorting.ALPHABETICAL_ZA -> {
                groceryItems.sortWith { groceryItem1, groceryItem2 ->
                    Normalizer.compare(
                        groceryItem2.productName,
                        groceryItem1.productName,
                        Normalizer.COMPARE_IGNORE_CASE
                    )
                }
            }

            // The key is the item's custom category text for CUSTOM items and the localized
            // category name otherwise. Ties on category fall back to ascending product name, so
            // items within a category read A to Z.
            InventorySorting.CATEGORY_AZ -> {
                groceryItems.sortWith { groceryItem1, groceryItem2 ->
                    val category1 = if (groceryItem1.category == FoodCategory.CUSTOM.rawValue) {
                        groceryItem1.customFoodCategory
                    } else {
                        getString(FoodCategory.from(groceryItem1.category)?.stringId ?: 0)
                    }
                    val category2 = if (groceryItem2.category == FoodCategory.CUSTOM.rawValue) {
                        groceryItem2.customFoodCategory
                    } else {
                        getString(FoodCategory.from(groceryItem2.category)?.stringId ?: 0)
                    }
                    val ordering = Normalizer.compare(category1, category2, Normalizer.COMPARE_IGNORE_CASE)
                    if (ordering == 0) {
                        Normalizer.compare(
                            groceryItem1.productName,
                            groceryItem2.productName,
                            Normalizer.COMPARE_IGNORE_CASE
                        )
                    } else {
                        ordering
                    }
                }
            }

            // Both the category comparison and the name tie-break are reversed, so names within a
            // category also run Z to A.
            InventorySorting.CATEGORY_ZA -> {
                groceryItems.sortWith { groceryItem1, groceryItem2 ->
                    val category1 = if (groceryItem1.category == FoodCategory.CUSTOM.rawValue) {
                        groceryItem1.customFoodCategory
                    } else {
                        getString(FoodCategory.from(groceryItem1.category)?.stringId ?: 0)
                    }
                    val category2 = if (groceryItem2.category == FoodCategory.CUSTOM.rawValue) {
                        groceryItem2.customFoodCategory
                    } else {
                        getString(FoodCategory.from(groceryItem2.category)?.stringId ?: 0)
                    }
                    val ordering = Normalizer.compare(category2, category1, Normalizer.COMPARE_IGNORE_CASE)
                    if (ordering == 0) {
                        Normalizer.compare(
                            groceryItem2.productName,
                            groceryItem1.productName,
                            Normalizer.COMPARE_IGNORE_CASE
                        )
                    } else {
                        ordering
                    }
                }
            }

            // Same scheme as the category sort, keyed on the custom storage text or the localized
            // storage name, with product name as the tie-break.
            InventorySorting.STORAGE_AZ -> {
                groceryItems.sortWith { groceryItem1, groceryItem2 ->
                    val storage1 = if (groceryItem1.inventoryStorage == InventoryStorage.CUSTOM.rawValue) {
                        groceryItem1.inventoryCustomStorage
                    } else {
                        getString(InventoryStorage.from(groceryItem1.inventoryStorage)?.stringId ?: 0)
                    }
                    val storage2 = if (groceryItem2.inventoryStorage == InventoryStorage.CUSTOM.rawValue) {
                        groceryItem2.inventoryCustomStorage
                    } else {
                        getString(InventoryStorage.from(groceryItem2.inventoryStorage)?.stringId ?: 0)
                    }
                    val ordering = Normalizer.compare(storage1, storage2, Normalizer.COMPARE_IGNORE_CASE)
                    if (ordering == 0) {
                        Normalizer.compare(
                            groceryItem1.productName,
                            groceryItem2.productName,
                            Normalizer.COMPARE_IGNORE_CASE
                        )
                    } else {
                        ordering
                    }
                }
            }

            // Reverses both the storage comparison and the product name tie-break.
            InventorySorting.STORAGE_ZA -> {
                groceryItems.sortWith { groceryItem1, groceryItem2 ->
                    val storage1 = if (groceryItem1.inventoryStorage == InventoryStorage.CUSTOM.rawValue) {
                        groceryItem1.inventoryCustomStorage
                    } else {
                        getString(InventoryStorage.from(groceryItem1.inventoryStorage)?.stringId ?: 0)
                    }
                    val storage2 = if (groceryItem2.inventoryStorage == InventoryStorage.CUSTOM.rawValue) {
                        groceryItem2.inventoryCustomStorage
                    } else {
                        getString(InventoryStorage.from(groceryItem2.inventoryStorage)?.stringId ?: 0)
                    }
                    val ordering = Normalizer.compare(storage2, storage1, Normalizer.COMPARE_IGNORE_CASE)
                    if (ordering == 0) {
                        Normalizer.compare(
                            groceryItem2.productName,
                            groceryItem1.productName,
                            Normalizer.COMPARE_IGNORE_CASE
                        )
                    } else {
                        ordering
                    }
                }
            }

            // An expiryDate above zero counts as dated. Dated items come first by ascending date,
            // and undated items follow sorted by name. For example, dates 200, 0 and 100 sort to
            // 100, 200, then the undated item. Equal dates are ordered by name.
            InventorySorting.EXPIRY_DATE_AZ -> {
                groceryItems.sortWith { groceryItem1, groceryItem2 ->
                    if (groceryItem1.expiryDate > 0) {
                        if (groceryItem2.expiryDate > 0) {
                            val ordering = groceryItem1.expiryDate.compareTo(groceryItem2.expiryDate)
                            if (ordering == 0) {
                                Normalizer.compare(
                                    groceryItem1.productName,
                                    groceryItem2.productName,
                                    Normalizer.COMPARE_IGNORE_CASE
                                )
                            } else {
                                ordering
                            }
                        } else {
                            -1
                        }
                    } else {
                        if (groceryItem2.expiryDate > 0) {
                            1
                        } else {
                            Normalizer.compare(
                                groceryItem1.productName,
                                groceryItem2.productName,
                                Normalizer.COMPARE_IGNORE_CASE
                            )
                        }
                    }
                }
            }

            // Only the dates and names are reversed; dated items still come before undated ones.
            // For example, dates 200, 0 and 100 sort to 200, 100, then the undated item.
            InventorySorting.EXPIRY_DATE_ZA -> {
                groceryItems.sortWith { groceryItem1, groceryItem2 ->
                    if (groceryItem1.expiryDate > 0) {
                        if (groceryItem2.expiryDate > 0) {
                            val ordering = groceryItem2.expiryDate.compareTo(groceryItem1.expiryDate)
                            if (ordering == 0) {
                                Normalizer.compare(
                                    groceryItem2.productName,
                                    groceryItem1.productName,
                                    Normalizer.COMPARE_IGNORE_CASE
                                )
                            } else {
                                ordering
                            }
                        } else {
                            -1
                        }
                    } else {
                        if (groceryItem2.expiryDate > 0) {
                            1
                        } else {
                            Normalizer.compare(
                                groceryItem2.productName,
                                groceryItem1.productName,
                                Normalizer.COMPARE_IGNORE_CASE
                            )
                        }
                    }
                }
            }
        }

        // sortWith reorders the array in place, so this is the same array the view model call
        // produced.
        return groceryItems
    }

    /**
     * Builds the display rows, adding a header string before each run of items that share a group.
     * The group text is computed the same way as the sort key for the current inventorySorting.
     */
    private fun groupGroceryItems(groceryItems: Array<GroceryItem>): Array<Any> {
        val items = mutableListOf<Any>()

        // Starting from "" means a group of "" never adds a header. That is how the alphabetical
        // sortings end up with no headers at all.
        var lastAddedGroup = ""
        for (groceryItem in groceryItems) {
            // set up the grouping based on the used sorting
            val group = when (inventorySorting) {
                InventorySorting.ALPHABETICAL_AZ,
                InventorySorting.ALPHABETICAL_ZA -> {
                    // for alphabetical sorting, we don't show any group headers
                    ""
                }

                InventorySorting.CATEGORY_AZ,
                InventorySorting.CATEGORY_ZA -> {
                    // for category sorting the group is the food category
                    // custom category names are shown as such
                    if (groceryItem.category == FoodCategory.CUSTOM.rawValue) {
                        groceryItem.customFoodCategory
                    } else {
                        val foodCategory = FoodCategory.from(groceryItem.category)
                        getString(foodCategory?.stringId ?: 0)
                    }
                }

                InventorySorting.STORAGE_AZ,
                InventorySorting.STORAGE_ZA -> {
                    // for storage sorting the group is the inventory storage
                    // custom storage names are shown as such
                    if (groceryItem.inventoryStorage == InventoryStorage.CUSTOM.rawValue) {
                        groceryItem.inventoryCustomStorage
                    } else {
                        val inventoryStorage = InventoryStorage.from(groceryItem.inventoryStorage)
                        getString(inventoryStorage?.stringId ?: 0)
                    }
                }

                InventorySorting.EXPIRY_DATE_AZ,
                InventorySorting.EXPIRY_DATE_ZA -> {
                    // for expiry date sorting the group is the expiry date
                    // dates are shown as date only
                    if (groceryItem.expiryDate > 0) {
                        // expiryDate is treated as seconds and multiplied by 1000 to get the
                        // milliseconds Date expects. The value is converted to Long before the
                        // multiply.
                        val date = Date(groceryItem.expiryDate.toLong() * 1000)
                        // Headers come from the formatted text, so two items with different
                        // timestamps on the same day share one header.
                        val formatter = DateFormat.getDateInstance(DateFormat.MEDIUM)
                        formatter.format(date)
                    } else {
                        // All undated items fall under this one header. The sort places them last,
                        // so it appears only once.
                        getString(R.string.noExpiryDate)
                    }
                }
            }

            // check if the group has already been added
            if (lastAddedGroup != group) {
                // For example, items sorted into categories Dairy, Dairy, Fruit produce [Dairy,
                // item, item, Fruit, item].
                items.add(group)
                lastAddedGroup = group
            }

            // add the grocery item
            items.add(groceryItem)
        }
        return items.toTypedArray()
    }
}
