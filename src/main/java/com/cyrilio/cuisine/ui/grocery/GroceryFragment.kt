/*
 * Shows the shopping list of items still to buy, filtered by the search box and ordered by name,
 * category, store or recipe in either direction. populateGroceryItems is the hub:
 * getGroceryItemsSorted reads the search text and grocerySorting, groupGroceryItems inserts String
 * headers between runs of GroceryItem rows, and the result is stored in groupedGroceryItems. The
 * adapter, the swipe handler, printing and SMS all read that shared array, so positions in it
 * match adapter positions. groceryListDisplayMode switches between normal browsing and a purchase
 * mode with a confirm button, and it decides which menu entry is removed. A broadcast receiver
 * registered in onCreateView and unregistered in onDestroyView refreshes the list when the item
 * data changes elsewhere.
 */
package com.cyrilio.cuisine.ui.grocery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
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
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItem
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.databinding.FragmentGroceryBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.MainActivity
import com.cyrilio.cuisine.ui.pantry.PantryViewModel
import com.cyrilio.cuisine.ui.recipes.RecipesViewModel
import com.cyrilio.cuisine.ui.settings.PurchaseSubscriptionActivity
import com.cyrilio.cuisine.utils.CuisineAppState
import com.cyrilio.cuisine.utils.GroceryUtils
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.LocaleUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

/**
 * As a MenuProvider added with the view lifecycle owner and the RESUMED state, its menu entries
 * are present only while the view is resumed. onCreateMenu runs again after each
 * invalidateOptionsMenu call.
 */
class GroceryFragment : Fragment(), MenuProvider {
    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter uses !!, so
     * populateGroceryItems and getGroceryItemsSorted throw if they run outside that window.
     */
    private var _binding: FragmentGroceryBinding? = null
    /**
     * Replaced by a new adapter on every rebuild that has a non-empty list and a context. It is
     * left unassigned until then.
     */
    private lateinit var groceryAdapter: GroceryAdapter
    private val binding get() = _binding!!

    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Both view models are scoped to this fragment, and lazy delays their creation until first
     * use. The pantry model supplies the items to buy, the text-matching query and the purchase
     * selection.
     */
    private val pantryViewModel: PantryViewModel by lazy { ViewModelProvider(this)[PantryViewModel::class.java] }
    private val recipesViewModel: RecipesViewModel by lazy { ViewModelProvider(this)[RecipesViewModel::class.java] }

    /**
     * Holds header Strings and GroceryItem rows in display order. Index i is the row at adapter
     * position i, which onSwiped depends on when it looks up the swiped item.
     */
    private var groupedGroceryItems = emptyArray<Any>()
    /**
     * Used until onCreateView replaces it with the saved preference index, or until a sort screen
     * result arrives.
     */
    private var grocerySorting: GrocerySorting = GrocerySorting.CATEGORY_AZ
    /**
     * Passed to each new GroceryAdapter and read by onCreateMenu. It changes only through
     * toggleMarkItemsAsPurchased.
     */
    private var groceryListDisplayMode: GroceryListDisplayMode = GroceryListDisplayMode.NORMAL

    // Grocery Sort Option Contract Registration
    private val grocerySortOptionContractRegistration = registerForActivityResult(GrocerySortContract()) {
        // The chosen sort takes effect at once because the list is rebuilt with it.
        this.grocerySorting = it!!
        this.populateGroceryItems()
    }

    /**
     * One receiver instance serves both filters, so a single unregisterReceiver call in
     * onDestroyView removes it.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A grocery change only redraws rows when the displayed item set is unchanged. A
            // recipe broadcast only clears the recipes purge flag and does not refresh the list.
            when (intent.action) {
                "com.cyrilio.cuisine.GroceryItems" -> {
                    try {
                        // groceryAdapter is lateinit and is only assigned when the list was
                        // non-empty; if it was never set, the access throws and a full rebuild
                        // runs instead. An item that the array lacks, such as a new one, needs a
                        // rebuild too.
                        if (getGroceryItemsSorted().let { items -> items.size != groupedGroceryItems.count { it is GroceryItem } || items.any { it !in groupedGroceryItems } }) populateGroceryItems()
                        else groceryAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                        populateGroceryItems()
                    }
                }

                "com.cyrilio.cuisine.Recipes" -> CuisineAppState.recipesDatabasePurgedAtLaunch = false
            }
        }
    }

    /**
     * Drag directions are 0, so rows can only be swiped left or right, never dragged to reorder.
     */
    private val swipeCallback =
        object : ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT
        ) {
            // Returning false refuses every move; with drag disabled this is not expected to be
            // reached.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean = false

            // Returning 0 for headers disables swiping on them, so onSwiped only sees item rows in
            // practice. The instance check still guards against a header.
            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (viewHolder is GroceryAdapter.GroceryHeaderHolder) {
                    // Headers shouldn't be swiped
                    0
                } else {
                    super.getSwipeDirs(recyclerView, viewHolder)
                }
            }

            // Both directions look up the item in groupedGroceryItems by adapter position, and the
            // size check skips positions beyond the array. Each branch then rebuilds the list,
            // which installs a new adapter, so the swiped-away view is not left offset.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                when (direction) {
                    ItemTouchHelper.LEFT -> {
                        val position = viewHolder.absoluteAdapterPosition
                        if (groupedGroceryItems.size > position) {
                            val item = groupedGroceryItems[position]
                            if (item is GroceryItem) {
                                // Left swipe resets the quantity to buy. Without a context the
                                // reset is skipped, but the list is still rebuilt.
                                this@GroceryFragment.context?.let { context -> GroceryItemDataManager.resetQtyToPurchase(context, item) }
                                this@GroceryFragment.populateGroceryItems()
                            }
                        }
                    }

                    ItemTouchHelper.RIGHT -> {
                        val position = viewHolder.absoluteAdapterPosition
                        if (groupedGroceryItems.size > position) {
                            val item = groupedGroceryItems[position]
                            if (item is GroceryItem) {
                                val eventParams = Bundle()
                                eventParams.putString("productName", item.productName)
                                eventParams.putString("upcCode", item.upcCode)
                                eventParams.putInt("quantityPurchased", item.qtyToBuy)
                                // The quantity is read before markItemAsPurchased runs, so the
                                // event carries the amount bought.
                                CuisineAnalytics.pushEvent(
                                    "Grocery",
                                    "Grocery Inventory",
                                    "Item Purchased",
                                    "",
                                    additionalData = eventParams
                                )
                                this@GroceryFragment.context?.let { context -> GroceryItemDataManager.markItemAsPurchased(context, item) }
                                this@GroceryFragment.populateGroceryItems()
                            }
                        }
                    }
                }
            }

            // Draws the swipe backgrounds and icons on top of the row: the alert color with a
            // trash icon for left, and the primary color with a checkmark for right. The icons are
            // tinted white. super then does the default drawing.
            override fun onChildDrawOver(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean,
            ) {
                this@GroceryFragment.context?.let { context ->
                    RecyclerViewSwipeDecorator.Builder(
                        c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive
                    ).addSwipeLeftBackgroundColor(ContextCompat.getColor(context, R.color.alertColor))
                        .addSwipeLeftActionIcon(R.drawable.ic_trash_small)
                        .setSwipeLeftActionIconTint(ContextCompat.getColor(context, android.R.color.white))
                        .addSwipeRightBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .addSwipeRightActionIcon(R.drawable.ic_checkmark)
                        .setSwipeRightActionIconTint(ContextCompat.getColor(context, android.R.color.white)).create()
                        .decorate()
                }

                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }

    /**
     * Created once per fragment instance, so it outlives each view. populateGroceryItems attaches
     * it whenever a non-empty list is shown.
     */
    private val itemTouchHelper = ItemTouchHelper(swipeCallback)

    // Lifecycle Methods
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        _binding = FragmentGroceryBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Broadcast Receiver + Broadcast Filter
        val groceryIntentFilter = IntentFilter("com.cyrilio.cuisine.GroceryItems")
        val recipesIntentFilter = IntentFilter("com.cyrilio.cuisine.Recipes")
        // The overload with an exported flag exists from API 33. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is registered on the activity, not the fragment, and must be
            // unregistered from the same activity in onDestroyView.
            activity?.registerReceiver(this.broadcastReceiver, groceryIntentFilter, Context.RECEIVER_NOT_EXPORTED)
            activity?.registerReceiver(this.broadcastReceiver, recipesIntentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity?.registerReceiver(this.broadcastReceiver, groceryIntentFilter)
            activity?.registerReceiver(this.broadcastReceiver, recipesIntentFilter)
        }

        // Fetch Grocery Sorting
        context?.let { this.grocerySorting = GrocerySorting.values()[UserPreferencesManager.Grocery.getSortAlgorithm(it)] }

        // Fetch items required for shopping.
        populateGroceryItems()

        // Create Text Change Listener for Search Box.
        binding.searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Every text change rebuilds the whole list: it re-queries, re-sorts, re-groups and
            // creates a new adapter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                populateGroceryItems()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Mark items as purchased when tapped.
        binding.markAsPurchasedButton.setOnClickListener {
            markItemsAsPurchased()
        }

        // Add Menu Provider
        activity?.apply { addMenuProvider(this@GroceryFragment, this@GroceryFragment.viewLifecycleOwner, Lifecycle.State.RESUMED) }

        // By now the sort preference has been read and the first list built, because
        // populateGroceryItems needs the binding set just above.
        return root
    }

    override fun onResume() {
        super.onResume()

        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity?.let { with(it as MainActivity) { showFab() } }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The helper outlives the view; let go of the destroyed list.
        itemTouchHelper.attachToRecyclerView(null)
        _binding = null
        // unregisterReceiver removes every filter registered for this receiver, so both the
        // grocery and recipe registrations end with this single call.
        activity?.unregisterReceiver(this.broadcastReceiver)
    }

    // Menu Provider
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        // Inflate Menu
        menuInflater.inflate(R.menu.grocery_menu, menu)

        // Remove/disable non-applicable items.
        if (groceryListDisplayMode == GroceryListDisplayMode.NORMAL) {
            // Only one of the two toggle entries is shown: "mark purchased" in NORMAL mode and
            // "cancel" in PURCHASE_EDIT.
            menu.removeItem(R.id.nav_cancel)
        } else {
            menu.removeItem(R.id.nav_mark_items_purchased)
        }

        // Remove rebates on non-Canada/USA markets.
        if (!LocaleUtils.isCanadaOrUsa()) {
            menu.removeItem(R.id.nav_rebates)
        }

        // Remove SMS on devices without telephony.
        context?.let {
            // The same telephony check guards the SMS icon tinting below, since the item is gone
            // when it is false.
            if (!it.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                menu.removeItem(R.id.nav_sms)
            }
        }

        // Set icons color.
        activity?.let {
            // Print icon.
            menu.findItem(R.id.nav_print)?.let { menuItem ->
                ContextCompat.getDrawable(it, R.drawable.ic_print)?.let { drawable ->
                    DrawableCompat.setTint(drawable, ContextCompat.getColor(it, R.color.colorMainText))
                    // Each icon is tinted with the main text color. findItem returns null for
                    // entries removed above, and ?.let then skips them.
                    menuItem.icon = drawable
                }
            }

            // Sms icon.
            context?.let { context ->
                if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    // Only reached when the SMS entry was kept by the telephony check above.
                    menu.findItem(R.id.nav_sms)?.let { menuItem ->
                        ContextCompat.getDrawable(it, R.drawable.ic_sms)?.let { drawable ->
                            DrawableCompat.setTint(drawable, ContextCompat.getColor(it, R.color.colorMainText))
                            menuItem.icon = drawable
                        }
                    }
                }
            }

            // Rebates icon.
            if (LocaleUtils.isCanadaOrUsa()) {
                menu.findItem(R.id.nav_rebates)?.let { menuItem ->
                    ContextCompat.getDrawable(it, R.drawable.ic_coupon)?.let { drawable ->
                        DrawableCompat.setTint(drawable, ContextCompat.getColor(it, R.color.colorMainText))
                        // Tinting is skipped outside Canada and the USA because the rebates entry
                        // was removed there.
                        menuItem.icon = drawable
                    }
                }
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Both ids call the same toggle; which one the user sees depends on the current mode.
            R.id.nav_mark_items_purchased, R.id.nav_cancel -> this.toggleMarkItemsAsPurchased()
            R.id.nav_grocery_sorting -> this.navigateToSort()
            R.id.nav_rebates -> this.navigateToRebates()
            R.id.nav_print -> this.printGroceryList()
            R.id.nav_sms -> this.sendGroceryListBySms()
            else -> return false
        }

        // Returning true marks the item as handled. Unknown ids return false above so other menu
        // handlers can take them.
        return true
    }

    /**
     * Shows the purchase-button spotlight only once per install. The flag is saved before show(),
     * so even an immediate dismissal counts as seen. Screenshot mode skips it entirely.
     */
    private fun setupPurchaseModeShowcases() {
        if (Utils.isScreenshotsMode) return

        context?.let {
            if (!UserPreferencesManager.Showcases.getGroceryShowcasesDisplayed(it)) {
                UserPreferencesManager.Showcases.setGroceryShowcasesDisplayed(true, it)
                val typeFace = ResourcesCompat.getFont(it, R.font.fira_sans_regular)
                GuideView.Builder(it)
                    .setTitle(getString(R.string.confirmPurchaseSpotlightTitle))
                    .setContentText(getString(R.string.confirmPurchaseSpotlightText))
                    .setTargetView(binding.markAsPurchasedButton)
                    .setTitleTypeFace(typeFace)
                    .setContentTypeFace(typeFace)
                    .setDismissType(DismissType.anywhere)
                    .build()
                    .show()
            }
        }
    }

    /**
     * Called after every change to data, search text, sort or mode. While the food database is
     * flagged as purged at launch it returns before touching the views, so whatever was shown
     * before stays on screen.
     */
    fun populateGroceryItems() {
        // Leave empty if datasource currently purged.
        if (CuisineAppState.foodItemsDatabasePurgedAtLaunch) {
            return
        }

        // Fetch Grocery Items from Food Database.
        this.groupedGroceryItems = this.groupGroceryItems(this.getGroceryItemsSorted())

        // A filtered search with no matches also lands in the else branch, where the indicator to
        // show is chosen by the search text.
        if (this.groupedGroceryItems.isNotEmpty()) {
            // Show grocery recycler view.
            binding.groceryRecyclerView.visibility = View.VISIBLE

            // Hide empty list indicator.
            binding.emptyListTextViews.visibility = View.GONE
            binding.emptyListSearchTextView.visibility = View.GONE

            // Clear previous adapter items and add new ones.
            context?.let { this.groceryAdapter = GroceryAdapter(it, this.groupedGroceryItems, this.groceryListDisplayMode) }
            // The adapter is created with the current display mode, so switching modes needs this
            // rebuild to reach the rows.
            binding.groceryRecyclerView.adapter = this.groceryAdapter

            // Set layout manager.
            this.linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // A fresh layout manager is created on each rebuild alongside the new adapter.
            binding.groceryRecyclerView.layoutManager = this.linearLayoutManager

            // Attach swipe callback.
            itemTouchHelper.attachToRecyclerView(binding.groceryRecyclerView)
        } else {
            // Hide grocery recycler view.
            binding.groceryRecyclerView.visibility = View.GONE

            // A null text counts as length 0. Any typed text, even spaces, shows the
            // no-search-results indicator instead of the empty-list one.
            if ((binding.searchBox.text?.length ?: 0) > 0) {
                // Show empty list search indicator.
                binding.emptyListSearchTextView.visibility = View.VISIBLE
                binding.emptyListTextViews.visibility = View.GONE
            } else {
                // Show empty list indicator.
                binding.emptyListTextViews.visibility = View.VISIBLE
                binding.emptyListSearchTextView.visibility = View.GONE
            }

            // Set empty list indication text.
            binding.emptyListTextView1.text = getString(R.string.emptyList1)
            // These texts are set only when the list is empty, since the views that show them are
            // visible only then.
            binding.emptyListTextView2.text = getString(R.string.emptyList2)
        }
    }

    // Private Methods
    private fun toggleMarkItemsAsPurchased() {
        // The mode is flipped before the analytics value, the showcase and the rebuild, so all of
        // them see the new mode. Without an activity nothing changes.
        activity?.let {
            if (this.groceryListDisplayMode == GroceryListDisplayMode.NORMAL) {
                // Entering purchase mode hides the FAB and shows the confirm button; leaving
                // reverses both.
                with(it as MainActivity) { hideFab() }
                binding.markAsPurchasedButton.visibility = View.VISIBLE
                this.groceryListDisplayMode = GroceryListDisplayMode.PURCHASE_EDIT
            } else {
                with(it as MainActivity) { showFab() }
                binding.markAsPurchasedButton.visibility = View.GONE
                this.groceryListDisplayMode = GroceryListDisplayMode.NORMAL
            }

            // value reports the mode being entered: 1 when entering purchase mode.
            CuisineAnalytics.pushEvent(
                "Grocery",
                "Grocery Inventory",
                "Toggle Cart",
                "",
                value = if (this.groceryListDisplayMode == GroceryListDisplayMode.PURCHASE_EDIT) 1 else 0
            )

            // Ensure plus state has reset.
            context?.let { context -> GroceryItemDataManager.resetAddValuesToZero(context) }

            // Setup showcase.
            setupPurchaseModeShowcases()

            // Regenerate menu.
            it.invalidateOptionsMenu()

            // Refresh UI.
            populateGroceryItems()
        }
    }

    /**
     * The selection comes from pantryViewModel. Each selected item sends its own purchase event
     * and is marked as purchased. With an empty selection no item changes, but the snackbar, the
     * review request, the summary event and the mode toggle still run.
     */
    private fun markItemsAsPurchased() {
        for (item in pantryViewModel.groceryItemsSelected) {
            val eventParams = Bundle()
            eventParams.putString("productName", item.productName)
            eventParams.putString("upcCode", item.upcCode)
            eventParams.putInt("quantityPurchased", item.qtyToBuy)
            CuisineAnalytics.pushEvent(
                "Grocery",
                "Grocery Inventory",
                "Item Purchased",
                "",
                additionalData = eventParams
            )

            // Without a context the item is not marked, yet its purchase event above has already
            // been sent.
            context?.let { GroceryItemDataManager.markItemAsPurchased(it, item) }
        }

        // Show success toast and request review.
        (activity as? CuisineAppCompatActivity)?.apply { showSuccessSnackbar(binding.root, this@GroceryFragment.getString(R.string.itemsConfirmedAsPurchased)) }?.apply { requestReview() }

        // Push event.
        CuisineAnalytics.pushEvent(
            "Grocery",
            "Grocery Inventory",
            "Confirm Purchase Done",
            ""
        )

        // Leaves purchase mode. This resets the add values, rebuilds the menu and refreshes the
        // list, so purchased items drop out.
        toggleMarkItemsAsPurchased()
    }

    private fun navigateToSort() {
        // The current sort is passed in; the result comes back to the callback registered above.
        grocerySortOptionContractRegistration.launch(this.grocerySorting)
    }

    private fun navigateToRebates() {
        // Users without coupon access are sent to the subscription screen instead, and no rebates
        // event is sent.
        if (UserManager.hasAccessToCoupons) {
            // Push event.
            CuisineAnalytics.pushEvent(
                "Grocery",
                "Grocery Inventory",
                "Rebates Invoked",
                ""
            )

            val intent = Intent(context, RebatesActivity::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(context, PurchaseSubscriptionActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * An empty search returns every item to buy; otherwise the trimmed text is used as the query.
     * The array is sorted in place inside apply and then returned. Text of only spaces is not
     * empty, so it takes the query branch with an empty string.
     */
    private fun getGroceryItemsSorted(): Array<GroceryItem> {
        return (if (binding.searchBox.text.isNullOrEmpty()) {
            pantryViewModel.groceryItemsForPurchase.toTypedArray()
        } else {
            pantryViewModel.getGroceryItemsForPurchaseMatchingText(binding.searchBox.text.toString().trim()).toTypedArray()
        }).apply {
            // Case-insensitive comparison, so "apple" and "Apple" compare as 0 and fall through to
            // the tie-breaker.
            val options = Normalizer.COMPARE_IGNORE_CASE

            when (grocerySorting) {
                GrocerySorting.ALPHABETICAL_AZ -> this.sortWith { item1, item2 -> Normalizer.compare(item1.productName, item2.productName, options) }
                GrocerySorting.ALPHABETICAL_ZA -> this.sortWith { item1, item2 -> Normalizer.compare(item2.productName, item1.productName, options) }
                // Custom categories compare by their user text, and others by their localized
                // string, so the order follows the displayed labels. For example, "Dairy" sorts
                // before "Produce", and ties are broken by product name A to Z.
                GrocerySorting.CATEGORY_AZ -> this.sortWith { item1, item2 ->
                    // Sort by category AZ.
                    val category1 =
                        if (item1.category == FoodCategory.CUSTOM.rawValue) item1.customFoodCategory
                        else getString(FoodCategory.from(item1.category)?.stringId ?: 0)
                    val category2 =
                        if (item2.category == FoodCategory.CUSTOM.rawValue) item2.customFoodCategory
                        else getString(FoodCategory.from(item2.category)?.stringId ?: 0)
                    val sortValue = Normalizer.compare(category1, category2, options)

                    // Sort by product name AZ if category same.
                    return@sortWith if (sortValue == 0) Normalizer.compare(item1.productName, item2.productName, options) else sortValue
                }

                // Swapping the arguments reverses both the category order and the product-name
                // tie-break.
                GrocerySorting.CATEGORY_ZA -> this.sortWith { item1, item2 ->
                    // Sort by category ZA.
                    val category1 =
                        if (item1.category == FoodCategory.CUSTOM.rawValue) item1.customFoodCategory
                        else getString(FoodCategory.from(item1.category)?.stringId ?: 0)
                    val category2 =
                        if (item2.category == FoodCategory.CUSTOM.rawValue) item2.customFoodCategory
                        else getString(FoodCategory.from(item2.category)?.stringId ?: 0)
                    val sortValue = Normalizer.compare(category2, category1, options)

                    // Sort by product name ZA if category same.
                    return@sortWith if (sortValue == 0) Normalizer.compare(item2.productName, item1.productName, options) else sortValue
                }

                // Blank stores, including ones of only spaces, sort after every named store and
                // among themselves by product name. For example, stores "Bakery", "" and "Market"
                // come out as Bakery, Market, then blank.
                GrocerySorting.STORE_AZ -> this.sortWith { item1, item2 ->
                    // Items without a store go last.
                    return@sortWith if (item1.store.isBlank()) {
                        if (item2.store.isBlank()) Normalizer.compare(item1.productName, item2.productName, options) else 1
                    } else if (item2.store.isBlank()) {
                        -1
                    } else {
                        // Sort by store AZ.
                        val sortValue = Normalizer.compare(item1.store, item2.store, options)
                        if (sortValue == 0) Normalizer.compare(item1.productName, item2.productName, options) else sortValue
                    }
                }

                // Only named stores and their name ties are reversed. Blank stores still return 1,
                // so they stay last, ordered by name Z to A.
                GrocerySorting.STORE_ZA -> this.sortWith { item1, item2 ->
                    return@sortWith if (item1.store.isBlank()) {
                        if (item2.store.isBlank()) Normalizer.compare(item2.productName, item1.productName, options) else 1
                    } else if (item2.store.isBlank()) {
                        -1
                    } else {
                        // Sort by store ZA.
                        val sortValue = Normalizer.compare(item2.store, item1.store, options)
                        if (sortValue == 0) Normalizer.compare(item2.productName, item1.productName, options) else sortValue
                    }
                }

                // Both recipes are looked up again on every comparison. An id with no recipe
                // compares as an empty name, and the name language follows the app language at the
                // time of the call.
                GrocerySorting.RECIPE_AZ -> this.sortWith { item1, item2 ->
                    if (item1.recipeId.isBlank()) {
                        if (item2.recipeId.isBlank()) Normalizer.compare(item1.productName, item2.productName, options) else 1
                    } else if (item2.recipeId.isBlank()) {
                        -1
                    } else {
                        // Sort by recipe AZ.
                        val recipeItem1 = recipesViewModel.getRecipeForUniqueId(item1.recipeId)
                        val recipeItem2 = recipesViewModel.getRecipeForUniqueId(item2.recipeId)
                        val sortValue = Normalizer.compare(
                            if (LanguageUtils.isAppFrench()) recipeItem1?.nameFrench ?: "" else recipeItem1?.nameEnglish ?: "",
                            if (LanguageUtils.isAppFrench()) recipeItem2?.nameFrench ?: "" else recipeItem2?.nameEnglish ?: "",
                            options
                        )
                        if (sortValue == 0) Normalizer.compare(item1.productName, item2.productName, options) else sortValue
                    }
                }

                // Mirrors RECIPE_AZ with swapped arguments, while items without a recipe id still
                // go last.
                GrocerySorting.RECIPE_ZA -> this.sortWith { item1, item2 ->
                    if (item1.recipeId.isBlank()) {
                        if (item2.recipeId.isBlank()) Normalizer.compare(item2.productName, item1.productName, options) else 1
                    } else if (item2.recipeId.isBlank()) {
                        -1
                    } else {
                        // Sort by recipe ZA.
                        val recipeItem1 = recipesViewModel.getRecipeForUniqueId(item1.recipeId)
                        val recipeItem2 = recipesViewModel.getRecipeForUniqueId(item2.recipeId)
                        val sortValue = Normalizer.compare(
                            if (LanguageUtils.isAppFrench()) recipeItem2?.nameFrench ?: "" else recipeItem2?.nameEnglish ?: "",
                            if (LanguageUtils.isAppFrench()) recipeItem1?.nameFrench ?: "" else recipeItem1?.nameEnglish ?: "",
                            options
                        )
                        if (sortValue == 0) Normalizer.compare(item2.productName, item1.productName, options) else sortValue
                    }
                }
            }
        }
    }

    /**
     * Inserts a header each time the computed title changes, so items that share a header must
     * already be contiguous from the sort. For example, with a category sort, milk (Dairy), cheese
     * (Dairy) and apple (Produce) give ["Dairy", milk, cheese, "Produce", apple]. The alphabetical
     * modes give "" for every item, so no headers are added.
     */
    private fun groupGroceryItems(groceryItems: Array<GroceryItem>): Array<Any> {
        val returnValue = arrayListOf<Any>()
        var existingHeader = ""

        for (item in groceryItems) {
            // Determine if adding an item header is necessary.
            var headerTitle: String = when (this.grocerySorting) {
                GrocerySorting.ALPHABETICAL_AZ, GrocerySorting.ALPHABETICAL_ZA -> ""
                GrocerySorting.CATEGORY_AZ, GrocerySorting.CATEGORY_ZA -> {
                    if (item.category == FoodCategory.CUSTOM.rawValue) {
                        item.customFoodCategory
                    } else {
                        getString(FoodCategory.from(item.category)?.stringId ?: 0)
                    }
                }

                GrocerySorting.STORE_AZ, GrocerySorting.STORE_ZA -> {
                    // An empty store is labeled not specified, matching the last-place position
                    // these items get in the store sorts.
                    item.store.ifEmpty { getString(R.string.notSpecified) }
                }
                // Display recipe name or "Not Specified" if no recipe ID exists.
                GrocerySorting.RECIPE_AZ, GrocerySorting.RECIPE_ZA -> {
                    if (item.recipeId.isBlank()) {
                        getString(R.string.notSpecified)
                    } else {
                        // A recipe id without a matching recipe also falls back to the
                        // not-specified label.
                        val recipe = recipesViewModel.getRecipeForUniqueId(item.recipeId)
                        if (LanguageUtils.isAppFrench()) {
                            recipe?.nameFrench ?: getString(R.string.notSpecified)
                        } else {
                            recipe?.nameEnglish ?: getString(R.string.notSpecified)
                        }
                    }
                }
            }

            // Add a header when the title is non-empty and differs from the previous one.
            if (headerTitle.isNotEmpty() && existingHeader != headerTitle) {
                // Remembering the last title stops a repeated title from producing a second header
                // for the next item.
                existingHeader = headerTitle
                returnValue.add(headerTitle)
            }

            returnValue.add(item)
        }

        return returnValue.toTypedArray()
    }

    /**
     * Prints what is on screen, including the current search filter and the headers. A null HTML
     * result sends no event and prints nothing.
     */
    private fun printGroceryList() {
        context?.let { context ->
            GroceryUtils.createHtmlVersion(context, this.groupedGroceryItems)?.let {
                CuisineAnalytics.pushEvent(
                    "Grocery",
                    "Grocery Inventory",
                    "Print Grocery List",
                    ""
                )
                printHtmlDocument(it)
            }
        }
    }

    /**
     * Printing is handed to the host, which must be MainActivity.
     */
    private fun printHtmlDocument(document: String) {
        activity?.let {
            (it as MainActivity).printGroceryList(document)
        }
    }

    /**
     * Sends the grouped list as currently shown. A null text result sends no event and opens
     * nothing.
     */
    private fun sendGroceryListBySms() {
        context?.let { context ->
            GroceryUtils.createSmsVersion(context, this.groupedGroceryItems)?.let {
                CuisineAnalytics.pushEvent(
                    "Grocery",
                    "Grocery Inventory",
                    "SMS Grocery List",
                    ""
                )

                // ACTION_VIEW with the SMS MIME type and an sms_body extra opens a messaging
                // composer with the list prefilled.
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    putExtra("sms_body", it)
                    type = "vnd.android-dir/mms-sms"
                }
                // The chooser lets the user pick the messaging app; its title is null.
                startActivity(Intent.createChooser(sendIntent, null))
            }
        }
    }
}
