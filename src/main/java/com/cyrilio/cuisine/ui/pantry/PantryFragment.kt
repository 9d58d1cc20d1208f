/*
 * Shows the pantry as a sorted, grouped list split into in-stock and out-of-stock tabs, with
 * search, swipe actions, barcode scanning that lowers stock, and a selection mode for adding items
 * to the grocery list. Tab changes, search edits and a new sort result all call
 * populateGroceryItems, and item broadcasts and swipes can call it too. It fetches and orders
 * items through getGroceryItemsSorted, inserts header strings with groupGroceryItems, and binds a
 * new PantryAdapter to that array. The array is kept in groupedGroceryItems, so the broadcast
 * receiver and the swipe callback can map adapter positions back to items. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so it lives exactly as long as the
 * view.
 */
package com.cyrilio.cuisine.ui.pantry

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.icu.text.Normalizer
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.databinding.FragmentPantryBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.CuisineAppState
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import java.text.DateFormat
import java.util.Date
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

/**
 * Acts as a MenuProvider, so its toolbar items are added by the host activity only while the view
 * is resumed.
 */
class PantryFragment : Fragment(), MenuProvider {

    /**
     * Non-null only between onCreateView and onDestroyView; all view access goes through the
     * binding getter below.
     */
    private var _binding: FragmentPantryBinding? = null
    /**
     * Replaced by a new adapter on every non-empty populate, so it stays unassigned while every
     * populate so far has found an empty list.
     */
    private lateinit var pantryAdapter: PantryAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Lazy because swipeCallback is declared further down and property initializers run in order;
     * eager creation would read it before it is set.
     */
    private val itemTouchHelper: ItemTouchHelper by lazy { ItemTouchHelper(swipeCallback) }

    /**
     * Scoped to this fragment, so the same view model instance is returned across configuration
     * changes of the fragment.
     */
    private val pantryViewModel: PantryViewModel by lazy {
        ViewModelProvider(this)[PantryViewModel::class.java]
    }
    /**
     * Holds String headers and GroceryItem rows mixed in display order; an index here is the same
     * as the adapter position of that row.
     */
    private var groupedGroceryItems = arrayOf<Any>()
    /**
     * Follows the selected tab: position 0 is IN_STOCK and any other position is OUT_OF_STOCK.
     */
    private var displayMode = GroceryDisplayMode.IN_STOCK
    private var inventorySorting = InventorySorting.CATEGORY_AZ
    /**
     * NORMAL or GROCERY_EDIT; passed to each new adapter and used to pick which toolbar items
     * survive in onCreateMenu.
     */
    private var pantryDisplayMode = PantryDisplayMode.NORMAL

    /**
     * Throws NullPointerException if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * which the result API requires.
     */
    private val inventorySortOptionContractRegistration: ActivityResultLauncher<InventorySorting> =
        registerForActivityResult(
            InventorySortContract()
        ) {
            // The picked sorting replaces the current one and the list is rebuilt; a null result
            // would throw here.
            inventorySorting = it!!
            populateGroceryItems()
        }

    /**
     * Launched with an empty input string; the result is the scanned barcode text.
     */
    private val barcodeContractRegistration: ActivityResultLauncher<String> =
        registerForActivityResult(
            BarcodeContract()
        ) {
            // An empty result means nothing to look up, so no stock change and no follow-up
            // question.
            if (it!!.isNotEmpty()) {
                decreaseQuantityForItem(it)
            }
        }

    /**
     * Reacts to app broadcasts that item or recipe data changed, choosing between a full reload
     * and a cheap redraw.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, receivedIntent: Intent) {
            when (receivedIntent.action) {
                "com.cyrilio.cuisine.GroceryItems" -> {
                    // populateGroceryItems returns at once while this flag is true, so it must be
                    // cleared before any refresh below can take effect.
                    CuisineAppState.foodItemsDatabasePurgedAtLaunch = false
                    // Drops header strings, leaving only the items currently on screen.
                    val groceryItems: List<GroceryItem> = groupedGroceryItems.filterIsInstance(GroceryItem::class.java)
                    // Items that no longer belong to the current tab require a full reload
                    var shouldRefreshData = false
                    // For example, an in-stock row whose qtyStock has fallen to 0 would still be
                    // listed under this tab, so the list has to be refetched.
                    if (displayMode == GroceryDisplayMode.IN_STOCK) {
                        if (groceryItems.filter { it.qtyStock == 0 }.isNotEmpty()) {
                            shouldRefreshData = true
                        }
                    }
                    else if (displayMode == GroceryDisplayMode.OUT_OF_STOCK) {
                        // Likewise, an item that came back into stock must leave the out-of-stock
                        // tab.
                        if (groceryItems.filter { it.qtyStock > 0 }.isNotEmpty()) {
                            shouldRefreshData = true
                        }
                    }
                    // An item of this tab that isn't shown yet, such as a new one, requires it too
                    if (getGroceryItemsSorted().any { it !in groceryItems }) {
                        shouldRefreshData = true
                    }
                    // A full reload refetches, resorts and regroups; otherwise the same array is
                    // just redrawn.
                    if (shouldRefreshData) {
                        populateGroceryItems()
                    }
                    else {
                        // If pantryAdapter was never assigned, reading it throws, and the catch
                        // falls back to a full reload instead.
                        try {
                            pantryAdapter.notifyDataSetChanged()
                        }
                        catch (exception: Exception) {
                            populateGroceryItems()
                        }
                    }
                }
                "com.cyrilio.cuisine.Recipes" -> {
                    // Only clears the recipe flag; the pantry list itself is not touched.
                    CuisineAppState.recipesDatabasePurgedAtLaunch = false
                }
            }
        }
    }

    /**
     * The binding is inflated first because populateGroceryItems, called further down, reads its
     * views.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPantryBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Both actions go to the single receiver, which tells them apart by intent action.
        val inventoryIntentFilter = IntentFilter("com.cyrilio.cuisine.GroceryItems")
        val recipeIntentFilter = IntentFilter("com.cyrilio.cuisine.Recipes")

        // From Android 13 a runtime receiver can be flagged; RECEIVER_NOT_EXPORTED accepts only
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(broadcastReceiver, inventoryIntentFilter, Context.RECEIVER_NOT_EXPORTED)
            activity?.registerReceiver(broadcastReceiver, recipeIntentFilter, Context.RECEIVER_NOT_EXPORTED)
        }
        else {
            activity?.registerReceiver(broadcastReceiver, inventoryIntentFilter)
            activity?.registerReceiver(broadcastReceiver, recipeIntentFilter)
        }

        // The saved preference is an ordinal into InventorySorting.values(), so the enum order
        // decides which sorting is restored.
        context?.let {
            inventorySorting = UserPreferencesManager.Pantry.getSortAlgorithm(it).let { ordinal -> InventorySorting.values()[ordinal] }
        }
        // First fill uses the default IN_STOCK tab and whatever search text the box already holds.
        populateGroceryItems()

        // Only tab position matters; reselecting the current tab does nothing.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                displayMode = if (binding.tabLayout.selectedTabPosition == 0) {
                    GroceryDisplayMode.IN_STOCK
                }
                else {
                    GroceryDisplayMode.OUT_OF_STOCK
                }
                populateGroceryItems()
            }

            override fun onTabReselected(tab: TabLayout.Tab) { }

            override fun onTabUnselected(tab: TabLayout.Tab) { }
        })

        // Every text change refetches and resorts the whole list, with no debounce.
        binding.searchBox.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                populateGroceryItems()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.addToGroceryListButton.setOnClickListener {
            addSelectedItemsToGroceryList()
        }

        // Tied to viewLifecycleOwner, so the menu is removed with the view and shown only while
        // the view is resumed.
        activity?.let {
            it.addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }

        return root
    }

    /**
     * Shows the activity's floating button again and may start the first-run guides.
     */
    override fun onResume() {
        super.onResume()
        // Casts the host to MainActivity, so this fragment can only live inside that activity.
        activity?.let { (it as MainActivity).showFab() }
        setupShowcases()
    }

    /**
     * Clears the binding and unregisters the receiver that onCreateView registered on the same
     * activity.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        activity?.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Rebuilt after invalidateOptionsMenu in toggleGroceryListMode, so the item removed here
     * follows the current pantry mode.
     */
    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.pantry_menu, menu)
        // NORMAL keeps the overflow item and drops cancel; GROCERY_EDIT does the reverse.
        if (pantryDisplayMode == PantryDisplayMode.NORMAL) {
            menu.removeItem(R.id.nav_cancel)
        }
        else {
            menu.removeItem(R.id.menu_more)
        }
        activity?.let {
            // Both icons are tinted with the main text color before being set; a missing item or
            // drawable is simply skipped.
            menu.findItem(R.id.nav_add_shopping_cart)?.let { addShoppingCartItem ->
                ContextCompat.getDrawable(it, R.drawable.ic_add_shopping_cart)?.let { addShoppingCartIcon ->
                    DrawableCompat.setTint(addShoppingCartIcon, ContextCompat.getColor(it, R.color.colorMainText))
                    addShoppingCartItem.icon = addShoppingCartIcon
                }
            }
            menu.findItem(R.id.nav_mark_item_used)?.let { markItemUsedItem ->
                ContextCompat.getDrawable(it, R.drawable.ic_barcode)?.let { markItemUsedIcon ->
                    DrawableCompat.setTint(markItemUsedIcon, ContextCompat.getColor(it, R.color.colorMainText))
                    markItemUsedItem.icon = markItemUsedIcon
                }
            }
        }
    }

    /**
     * The shopping cart and cancel items share one toggle, entering or leaving grocery edit mode.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.nav_add_shopping_cart,
            R.id.nav_cancel -> {
                toggleGroceryListMode()
            }
            R.id.nav_mark_item_used -> {
                launchBarcodeIntent()
            }
            R.id.nav_pantry_sorting -> {
                navigateToSort()
            }
            else -> return false
        }
        // Handled ids return true; unknown ids returned false above so other providers can take
        // them.
        return true
    }

    /**
     * Shows two chained guides once per install: the tab bar first, then the add button once the
     * first is dismissed.
     */
    private fun setupShowcases() {
        if (Utils.isScreenshotsMode) {
            return
        }
        context?.let {
            // The flag is saved before showing, so the guides are not repeated even if the screen
            // goes away mid-guide.
            if (!UserPreferencesManager.Showcases.getPantryShowcasesDisplayed(it)) {
                UserPreferencesManager.Showcases.setPantryShowcasesDisplayed(true, it)
                val font = ResourcesCompat.getFont(it, R.font.fira_sans_regular)
                GuideView.Builder(it)
                    .setTitle(getString(R.string.stockShowcaseTitle))
                    .setContentText(getString(R.string.displayModeSegmentedControlSpotlightText))
                    .setTargetView(binding.tabLayout)
                    .setTitleTypeFace(font)
                    .setContentTypeFace(font)
                    .setDismissType(DismissType.anywhere)
                    .setGuideListener {
                        // The second guide targets MainActivity.addButton, which again relies on
                        // the host being MainActivity.
                        activity?.let { activity ->
                            GuideView.Builder(activity)
                                .setTitle(getString(R.string.newItemShowcaseTitle))
                                .setContentText(getString(R.string.addGroceryItemSpotlightText))
                                .setTargetView((activity as MainActivity).addButton)
                                .setTitleTypeFace(font)
                                .setContentTypeFace(font)
                                .setDismissType(DismissType.anywhere)
                                .build()
                                .show()
                        }
                    }
                    .build()
                    .show()
            }
        }
    }

    /**
     * Central refresh. It does nothing while the grocery database is flagged as purged at launch,
     * otherwise it rebuilds the list or shows an empty state.
     */
    fun populateGroceryItems() {
        if (CuisineAppState.foodItemsDatabasePurgedAtLaunch) {
            return
        }
        // The adapter receives the current displayMode and pantryDisplayMode, so a change to
        // either only shows after this runs again.
        val groceryItems = getGroceryItemsSorted()
        groupedGroceryItems = groupGroceryItems(groceryItems)
        if (groupedGroceryItems.isNotEmpty()) {
            binding.inventoryRecyclerView.visibility = View.VISIBLE
            binding.emptyListTextViews.visibility = View.GONE
            binding.emptyListSearchTextView.visibility = View.GONE
            context?.let {
                // Needs a context; when detached nothing is bound, but groupedGroceryItems has
                // already been replaced.
                pantryAdapter = PantryAdapter(it, groupedGroceryItems, displayMode, pantryDisplayMode)
                binding.inventoryRecyclerView.adapter = pantryAdapter
                linearLayoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
                binding.inventoryRecyclerView.layoutManager = linearLayoutManager
                // Called on every refresh; attaching again to the same RecyclerView leaves the
                // helper as it was.
                itemTouchHelper.attachToRecyclerView(binding.inventoryRecyclerView)
            }
        }
        else {
            // Empty result: with search text the search message shows, without it the tab's own
            // empty texts show.
            binding.inventoryRecyclerView.visibility = View.GONE
            if (binding.searchBox.text?.isNotEmpty() == true) {
                binding.emptyListSearchTextView.visibility = View.VISIBLE
                binding.emptyListTextViews.visibility = View.GONE
            }
            else {
                binding.emptyListTextViews.visibility = View.VISIBLE
                binding.emptyListSearchTextView.visibility = View.GONE
            }
            // The third empty line is used only by the out-of-stock tab and hidden on the in-stock
            // tab.
            when (displayMode) {
                GroceryDisplayMode.IN_STOCK -> {
                    binding.emptyListTextView1.text = getString(R.string.emptyList1)
                    binding.emptyListTextView2.text = getString(R.string.emptyList2)
                    binding.emptyListTextView3.visibility = View.GONE
                }
                GroceryDisplayMode.OUT_OF_STOCK -> {
                    binding.emptyListTextView1.text = getString(R.string.emptyInventoryOutOfStock1)
                    binding.emptyListTextView2.text = getString(R.string.emptyInventoryOutOfStock2)
                    binding.emptyListTextView3.text = getString(R.string.emptyInventoryOutOfStock3)
                    binding.emptyListTextView3.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Flips between NORMAL and GROCERY_EDIT, swapping the floating button for the add-to-list
     * button and back.
     */
    private fun toggleGroceryListMode() {
        // Returns quietly when detached, before any state changes.
        val activity = (activity ?: return) as MainActivity
        if (pantryDisplayMode == PantryDisplayMode.NORMAL) {
            activity.hideFab()
            binding.addToGroceryListButton.visibility = View.VISIBLE
            pantryDisplayMode = PantryDisplayMode.GROCERY_EDIT
        }
        else {
            activity.showFab()
            binding.addToGroceryListButton.visibility = View.GONE
            pantryDisplayMode = PantryDisplayMode.NORMAL
        }
        // The event value is 1 when entering edit mode and 0 when leaving it.
        CuisineAnalytics.pushEvent(
            "Pantry",
            "Inventory",
            "Toggle Shopping List",
            "",
            if (pantryDisplayMode == PantryDisplayMode.GROCERY_EDIT) { 1 } else { 0 }
        )
        // Runs on both directions of the toggle, before the list is rebuilt.
        context?.let { GroceryItemDataManager.resetAddValuesToZero(it) }
        setupGroceryListModeShowcases()
        // Makes onCreateMenu run again so cancel and overflow items swap.
        activity.invalidateOptionsMenu()
        // Rebuilds the adapter so rows pick up the new pantry mode.
        populateGroceryItems()
    }

    /**
     * One-time guide pointing at the add-to-list button; it can show only after entering edit
     * mode, since that button is visible only then.
     */
    private fun setupGroceryListModeShowcases() {
        if (Utils.isScreenshotsMode) {
            return
        }
        context?.let {
            if (!UserPreferencesManager.Showcases.getPantryGroceryModeShowcasesDisplayed(it)) {
                UserPreferencesManager.Showcases.setPantryGroceryModeShowcasesDisplayed(true, it)
                val font = ResourcesCompat.getFont(it, R.font.fira_sans_regular)
                GuideView.Builder(it)
                    .setTitle(getString(R.string.addToGroceryShowcaseTitle))
                    .setContentText(getString(R.string.addToGroceryListButtonText))
                    .setTargetView(binding.addToGroceryListButton)
                    .setTitleTypeFace(font)
                    .setContentTypeFace(font)
                    .setDismissType(DismissType.anywhere)
                    .build()
                    .show()
            }
        }
    }

    /**
     * For each selected item, logs it and raises its quantity to purchase by its qtyToAdd, then
     * confirms and leaves edit mode.
     */
    private fun addSelectedItemsToGroceryList() {
        pantryViewModel.groceryItemsSelected.forEach { selectedItem ->
            val eventDataBundle = Bundle()
            eventDataBundle.putString("productName", selectedItem.productName)
            eventDataBundle.putString("upcCode", selectedItem.upcCode)
            eventDataBundle.putInt("quantityToPurchase", selectedItem.qtyToAdd)
            CuisineAnalytics.pushEvent(
                "Pantry",
                "Inventory",
                "Item To Purchase",
                "",
                0,
                eventDataBundle
            )
            context?.let {
                // Skipped for every item when the fragment has no context, though the events above
                // are still logged.
                GroceryItemDataManager.increaseQtyToPurchase(it, selectedItem, selectedItem.qtyToAdd)
            }
        }
        // Snackbar and review request appear only when the host is a CuisineAppCompatActivity.
        activity?.let {
            if (it is CuisineAppCompatActivity) {
                it.showSuccessSnackbar(binding.root, getString(R.string.itemsAddedToGroceryList))
                it.requestReview()
            }
        }
        CuisineAnalytics.pushEvent(
            "Pantry",
            "Inventory",
            "Shopping List Done",
            "",
            0
        )
        // Leaving edit mode also resets add values and rebuilds the list.
        toggleGroceryListMode()
    }

    /**
     * Passes the current sorting as the contract input.
     */
    private fun navigateToSort() {
        inventorySortOptionContractRegistration.launch(inventorySorting)
    }

    /**
     * Fetches items for the current tab, filtered by search text when present, then orders them by
     * inventorySorting.
     */
    private fun getGroceryItemsSorted(): Array<GroceryItem> {
        // The emptiness test uses the raw text but the search uses the trimmed text, so a box of
        // only spaces searches for an empty string.
        var items: Array<GroceryItem> = if (binding.searchBox.text?.isNotEmpty() == true) {
            val searchText = binding.searchBox.text.toString().trim()
            when (displayMode) {
                GroceryDisplayMode.IN_STOCK -> pantryViewModel.getGroceryItemsInStockMatchingText(searchText).toTypedArray()
                GroceryDisplayMode.OUT_OF_STOCK -> pantryViewModel.getGroceryItemsOutOfStockMatchingText(searchText).toTypedArray()
            }
        }
        else {
            when (displayMode) {
                GroceryDisplayMode.IN_STOCK -> pantryViewModel.getGroceryItemsInStock().toTypedArray()
                GroceryDisplayMode.OUT_OF_STOCK -> pantryViewModel.getGroceryItemsOutOfStock().toTypedArray()
            }
        }
        // Every branch compares names with ICU Normalizer.compare ignoring case, so "apple" and
        // "Apple" compare equal.
        when (inventorySorting) {
            InventorySorting.ALPHABETICAL_AZ -> {
                // Z to A simply swaps the arguments of the A to Z comparison.
                items = items.sortedWith({ a, b -> Normalizer.compare(a.productName, b.productName, Normalizer.COMPARE_IGNORE_CASE) }).toTypedArray()
            }
            InventorySorting.ALPHABETICAL_ZA -> {
                items = items.sortedWith({ a, b -> Normalizer.compare(b.productName, a.productName, Normalizer.COMPARE_IGNORE_CASE) }).toTypedArray()
            }
            // Compares the group label shown to the user: custom text for custom categories, else
            // the localized category name. Ties fall back to product name, so the order within a
            // group is alphabetical.
            InventorySorting.CATEGORY_AZ -> {
                items = items.sortedWith({ a, b ->
                    var category1 = if (a.category == FoodCategory.CUSTOM.rawValue) a.customFoodCategory else getString(FoodCategory.from(a.category)?.stringId ?: 0)
                    var category2 = if (b.category == FoodCategory.CUSTOM.rawValue) b.customFoodCategory else getString(FoodCategory.from(b.category)?.stringId ?: 0)
                    var result = Normalizer.compare(category1, category2, Normalizer.COMPARE_IGNORE_CASE)
                    if (result == 0) {
                        result = Normalizer.compare(a.productName, b.productName, Normalizer.COMPARE_IGNORE_CASE)
                    }
                    result
                }).toTypedArray()
            }
            // Reverses both the category and the product-name tie-break.
            InventorySorting.CATEGORY_ZA -> {
                items = items.sortedWith({ a, b ->
                    var category1 = if (a.category == FoodCategory.CUSTOM.rawValue) a.customFoodCategory else getString(FoodCategory.from(a.category)?.stringId ?: 0)
                    var category2 = if (b.category == FoodCategory.CUSTOM.rawValue) b.customFoodCategory else getString(FoodCategory.from(b.category)?.stringId ?: 0)
                    var result = Normalizer.compare(category2, category1, Normalizer.COMPARE_IGNORE_CASE)
                    if (result == 0) {
                        result = Normalizer.compare(b.productName, a.productName, Normalizer.COMPARE_IGNORE_CASE)
                    }
                    result
                }).toTypedArray()
            }
            // Same scheme as category sorting, keyed on storage location, with custom storage text
            // for custom locations.
            InventorySorting.STORAGE_AZ -> {
                items = items.sortedWith({ a, b ->
                    var storage1 = if (a.inventoryStorage == InventoryStorage.CUSTOM.rawValue) a.inventoryCustomStorage else getString(InventoryStorage.from(a.inventoryStorage)?.stringId ?: 0)
                    var storage2 = if (b.inventoryStorage == InventoryStorage.CUSTOM.rawValue) b.inventoryCustomStorage else getString(InventoryStorage.from(b.inventoryStorage)?.stringId ?: 0)
                    var result = Normalizer.compare(storage1, storage2, Normalizer.COMPARE_IGNORE_CASE)
                    if (result == 0) {
                        result = Normalizer.compare(a.productName, b.productName, Normalizer.COMPARE_IGNORE_CASE)
                    }
                    result
                }).toTypedArray()
            }
            // Storage Z to A, with names Z to A inside each location.
            InventorySorting.STORAGE_ZA -> {
                items = items.sortedWith({ a, b ->
                    var storage1 = if (a.inventoryStorage == InventoryStorage.CUSTOM.rawValue) a.inventoryCustomStorage else getString(InventoryStorage.from(a.inventoryStorage)?.stringId ?: 0)
                    var storage2 = if (b.inventoryStorage == InventoryStorage.CUSTOM.rawValue) b.inventoryCustomStorage else getString(InventoryStorage.from(b.inventoryStorage)?.stringId ?: 0)
                    var result = Normalizer.compare(storage2, storage1, Normalizer.COMPARE_IGNORE_CASE)
                    if (result == 0) {
                        result = Normalizer.compare(b.productName, a.productName, Normalizer.COMPARE_IGNORE_CASE)
                    }
                    result
                }).toTypedArray()
            }
            // Items with an expiry date above 0 come first, earliest date first; undated items
            // follow, sorted by name. For dates 100, 0 and 50 the order is 50, 100, then the
            // undated item.
            InventorySorting.EXPIRY_DATE_AZ -> {
                items = items.sortedWith({ a, b ->
                    if (a.expiryDate > 0.0) {
                        if (b.expiryDate > 0.0) {
                            val result = a.expiryDate.compareTo(b.expiryDate)
                            if (result == 0) {
                                Normalizer.compare(a.productName, b.productName, Normalizer.COMPARE_IGNORE_CASE)
                            }
                            else {
                                result
                            }
                        }
                        else {
                            -1
                        }
                    }
                    else {
                        if (b.expiryDate > 0.0) {
                            1
                        }
                        else {
                            Normalizer.compare(a.productName, b.productName, Normalizer.COMPARE_IGNORE_CASE)
                        }
                    }
                }).toTypedArray()
            }
            // Dated items run latest first, but undated items still sort after all dated ones;
            // names run Z to A.
            InventorySorting.EXPIRY_DATE_ZA -> {
                items = items.sortedWith({ a, b ->
                    if (a.expiryDate > 0.0) {
                        if (b.expiryDate > 0.0) {
                            val result = b.expiryDate.compareTo(a.expiryDate)
                            if (result == 0) {
                                Normalizer.compare(b.productName, a.productName, Normalizer.COMPARE_IGNORE_CASE)
                            }
                            else {
                                result
                            }
                        }
                        else {
                            -1
                        }
                    }
                    else {
                        if (b.expiryDate > 0.0) {
                            1
                        }
                        else {
                            Normalizer.compare(b.productName, a.productName, Normalizer.COMPARE_IGNORE_CASE)
                        }
                    }
                }).toTypedArray()
            }
        }
        return items
    }

    /**
     * Inserts a header string each time the group name differs from the previous item's, so items
     * must already be sorted on the same key.
     */
    private fun groupGroceryItems(groceryItems: Array<GroceryItem>): Array<Any> {
        val groupedItems = arrayListOf<Any>()
        // Starts as empty, so sorts whose group name is always empty produce no headers at all.
        var prevGroupName = ""
        groceryItems.forEach {
            val groupName: String
            // For example, with categories Dairy, Dairy, Fruit the result is "Dairy", item, item,
            // "Fruit", item.
            when (inventorySorting) {
                InventorySorting.ALPHABETICAL_AZ -> {
                    groupName = ""
                }
                InventorySorting.ALPHABETICAL_ZA -> {
                    groupName = ""
                }
                InventorySorting.CATEGORY_AZ,
                InventorySorting.CATEGORY_ZA -> {
                    groupName = if (it.category == FoodCategory.CUSTOM.rawValue) it.customFoodCategory else getString(FoodCategory.from(it.category)?.stringId ?: 0)
                }
                InventorySorting.STORAGE_AZ,
                InventorySorting.STORAGE_ZA -> {
                    groupName = if (it.inventoryStorage == InventoryStorage.CUSTOM.rawValue) it.inventoryCustomStorage else getString(InventoryStorage.from(it.inventoryStorage)?.stringId ?: 0)
                }
                InventorySorting.EXPIRY_DATE_AZ,
                InventorySorting.EXPIRY_DATE_ZA -> {
                    groupName = if (it.expiryDate > 0.0) {
                        // Expiry dates are treated as seconds and multiplied by 1000 for Date, and
                        // formatted in the medium style of the default locale. Items on the same
                        // day share a header.
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(it.expiryDate.toLong() * 1000))
                    }
                    else {
                        getString(R.string.noExpiryDate)
                    }
                }
            }
            // Only consecutive equal names are merged, so one name appearing in two runs gets two
            // headers.
            if (prevGroupName != groupName) {
                prevGroupName = groupName
                groupedItems.add(prevGroupName)
            }
            groupedItems.add(it)
        }
        return groupedItems.toTypedArray()
    }

    /**
     * Opens the scanner while the user's scan count is below 25, and otherwise opens the
     * subscription screen.
     */
    private fun launchBarcodeIntent() {
        if (UserManager.numberOfBarcodeScans < 25) {
            CuisineAnalytics.pushEvent(
                "BarcodeScanner",
                "Pantry",
                "Invoked Barcode Scanner",
                ""
            )
            barcodeContractRegistration.launch("")
        }
        else {
            // Only the subscription screen opens; no scan is started.
            context?.let {
                startActivity(Intent(it, PurchaseSubscriptionActivity::class.java))
            }
        }
    }

    /**
     * Finds a pantry item by the scanned barcode and lowers its stock by calling decreaseQtyStock,
     * or reports that nothing matched.
     */
    private fun decreaseQuantityForItem(barcode: String) {
        // Null means no item has this barcode.
        val groceryListItem = pantryViewModel.getGroceryListItemByBarcode(barcode)
        if (groceryListItem != null) {
            context?.let {
                GroceryItemDataManager.decreaseQtyStock(it, groceryListItem)
                activity?.let { activity ->
                    if (activity is CuisineAppCompatActivity) {
                        activity.showSuccessSnackbar(binding.root, getString(R.string.scanReducedQty1, groceryListItem.productName))
                    }
                }
                val eventDataBundle = Bundle()
                eventDataBundle.putString("productName", groceryListItem.productName)
                eventDataBundle.putString("upcCode", barcode)
                CuisineAnalytics.pushEvent(
                    "BarcodeScanner",
                    "Pantry",
                    "Barcode Decrease Qty Stock",
                    "",
                    0,
                    eventDataBundle
                )
            }
        }
        else {
            activity?.let {
                if (it is CuisineAppCompatActivity) {
                    it.showError(getString(R.string.error), getString(R.string.noItemForBarCode))
                }
            }
        }
        // Asked whether or not an item matched, so the user can scan several products in a row.
        activity?.let {
            if (it is CuisineAppCompatActivity) {
                it.showYesNoQuestion(getString(R.string.continueScanning), getString(R.string.continueScanningText)) { positiveChoice ->
                    if (positiveChoice) {
                        // Goes back through the scan-limit check instead of relaunching directly.
                        launchBarcodeIntent()
                    }
                }
            }
        }
    }

    // Swipe left deletes the item, swipe right marks it as out of stock
    private val swipeCallback: ItemTouchHelper.SimpleCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        // Drag directions are 0, so rows never move; returning false is only required by the
        // interface.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

        // Headers report no swipe directions, so only item rows can be swiped.
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (viewHolder is PantryAdapter.GroceryHeaderHolder) {
                0
            }
            else {
                super.getSwipeDirs(recyclerView, viewHolder)
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // The position indexes groupedGroceryItems, so it is only valid while the adapter
            // still shows this array.
            val position = viewHolder.absoluteAdapterPosition
            // A position beyond the array ends the swipe with no action.
            val swipedItem = if (groupedGroceryItems.size > position) {
                groupedGroceryItems[position]
            }
            else {
                return
            }
            // Needs both activity and context; either missing ends the swipe with no action.
            if (swipedItem is GroceryItem) {
                val activity = activity ?: return
                val context = context ?: return
                when (direction) {
                    // Left asks for confirmation before deleting.
                    ItemTouchHelper.LEFT -> {
                        if (activity is CuisineAppCompatActivity) {
                            val title = getString(R.string.confirmDeleteItemTitle)
                            val message = getString(R.string.confirmDeleteItemMessage)
                            // Only CuisineAppCompatActivity hosts can ask, so on other hosts
                            // nothing happens.
                            activity.showYesNoQuestion(title, message) { positiveChoice ->
                                if (positiveChoice) {
                                    GroceryItemDataManager.deleteGroceryItem(context, swipedItem)
                                }
                                // Runs after both answers, so a row swiped away but not deleted is
                                // drawn again by the new adapter.
                                populateGroceryItems()
                            }
                        }
                    }
                    // Right marks the item out of stock at once, with no confirmation, and the
                    // rebuild drops it from the in-stock tab.
                    ItemTouchHelper.RIGHT -> {
                        GroceryItemDataManager.markItemAsOutOfStock(context, swipedItem)
                        populateGroceryItems()
                    }
                }
            }
        }

        // Draws the swipe background and icon under the moving row: alert color and trash for
        // left, question color and minus for right, icons tinted white.
        override fun onChildDrawOver(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            context?.let {
                RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addSwipeLeftBackgroundColor(ContextCompat.getColor(it, R.color.alertColor))
                    .addSwipeLeftActionIcon(R.drawable.ic_trash_small)
                    .setSwipeLeftActionIconTint(ContextCompat.getColor(it, android.R.color.white))
                    .addSwipeRightBackgroundColor(ContextCompat.getColor(it, R.color.alertQuestion))
                    .addSwipeRightActionIcon(R.drawable.ic_minus)
                    .setSwipeRightActionIconTint(ContextCompat.getColor(it, android.R.color.white))
                    .create()
                    .decorate()
            }
            // Default drawing runs after the decoration, even when there is no context.
            super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

}
