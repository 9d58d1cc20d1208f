/*
 * Shows store rebates for the grocery items the user still has to buy, limited to the user's
 * favorite stores, and lets the user copy selected rebates into the grocery list. On each resume
 * the screen reads the saved postal code. When one is set, loadRebates queries the stores API once
 * per item on an IO thread. processRebates then filters, sorts and groups the results under
 * merchant headers, and displayRebates hands them to a new adapter. A display mode shared by the
 * menu, the adapter and the add button decides whether rows can be picked, and toggleAddToCart
 * switches it and clears picks when leaving add mode.
 */
package com.cyrilio.cuisine.ui.grocery

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.data.GroceryItemDataManager
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.ActivityRebatesBinding
import com.cyrilio.cuisine.services.stores.Rebate
import com.cyrilio.cuisine.services.stores.StoresApiClient
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.pantry.PantryViewModel
import com.cyrilio.cuisine.ui.stores.StoresActivity
import com.cyrilio.cuisine.ui.stores.StoresViewModel
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager.Showcases
import com.cyrilio.cuisine.utils.UserPreferencesManager.Stores

import java.util.Locale

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

import timber.log.Timber

class RebatesActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityRebatesBinding
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var rebatesAdapter: RebatesAdapter
    /**
     * Runs on the main thread; cancelling it in onDestroy also cancels any rebatesJob launched
     * from it.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Holds the load in flight so that a newer fetch can cancel it before starting its own.
     */
    private var rebatesJob: Job? = null

    private val pantryViewModel: PantryViewModel by lazy {
        ViewModelProvider(this)[PantryViewModel::class.java]
    }
    private val storesViewModel: StoresViewModel by lazy {
        ViewModelProvider(this)[StoresViewModel::class.java]
    }

    /**
     * Replaced wholesale by each filter step and by every finished load, so callers should read
     * this property rather than keep a reference to an older list.
     */
    var unfilteredRebates: MutableList<Rebate> = mutableListOf()
    /**
     * Mixed list of RebateHeader and Rebate items in display order, where each header comes right
     * before the rebates of its merchant.
     */
    private val groupedRebates: MutableList<Any> = mutableListOf()

    /**
     * NORMAL shows rebates read-only; ADD_TO_GROCERY_LIST lets rows be picked and shows the add
     * button.
     */
    private var rebatesDisplayMode: RebatesDisplayMode = RebatesDisplayMode.NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRebatesBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Opens the stores screen where the postal code is set; onResume refetches on return, so a
        // newly saved code takes effect at once.
        binding.defineZipCodeButton.setOnClickListener {
            val intent = Intent(this, StoresActivity::class.java)
            startActivity(intent)
        }

        binding.addToGroceryListButton.setOnClickListener { addRebatesToGroceryList() }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not just the first, so the list reflects postal code or
        // favorite-store changes made on other screens.
        fetchRebates()
    }

    override fun onDestroy() {
        // Cancelling here stops an unfinished load before it can touch the destroyed views.
        uiScope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.rebates_menu, menu)

        // Only one of the two toggle items stays in the menu: the cart item in NORMAL mode, the
        // cancel item in add mode. invalidateOptionsMenu in toggleAddToCart rebuilds the menu so
        // the swap takes place.
        if (rebatesDisplayMode == RebatesDisplayMode.NORMAL) {
            menu.removeItem(R.id.nav_cancel)
        } else {
            menu.removeItem(R.id.nav_rebates_add_to_cart)
        }

        // In add mode the cart item was just removed, so findItem returns null and the safe call
        // below skips setting the tinted icon.
        val navRebatesAddToCart = menu.findItem(R.id.nav_rebates_add_to_cart)
        val addCartIcon =
            ContextCompat.getDrawable(this, R.drawable.ic_add_shopping_cart)

        addCartIcon?.let {
            val color = ContextCompat.getColor(this, android.R.color.white)
            DrawableCompat.setTint(addCartIcon, color)
            navRebatesAddToCart?.icon = addCartIcon
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Both the cancel item and the cart item toggle the mode; the current mode decides which
        // way the switch goes.
        when (item.itemId) {
            R.id.nav_cancel -> {
                toggleAddToCart()
            }
            R.id.nav_rebates_add_to_cart -> {
                toggleAddToCart()
            }
            R.id.nav_rebates_refresh -> {
                fetchRebates()
            }
        }

        return true
    }

    /**
     * Leaving add mode clears isSelected on every rebate so a later pass starts with no picks, and
     * the adapter is rebuilt at the end so the rows follow the new mode.
     */
    private fun toggleAddToCart() {
        if (rebatesDisplayMode == RebatesDisplayMode.NORMAL) {
            rebatesDisplayMode = RebatesDisplayMode.ADD_TO_GROCERY_LIST

            binding.addToGroceryListButton.visibility = View.VISIBLE
        } else {
            rebatesDisplayMode = RebatesDisplayMode.NORMAL

            binding.addToGroceryListButton.visibility = View.GONE

            for (groupedRebate in groupedRebates) {
                when (groupedRebate) {
                    is Rebate -> {
                        groupedRebate.isSelected = false
                    }
                }
            }
        }

        // The event value is 1 when entering add mode and 0 when leaving it.
        CuisineAnalytics.pushEvent(
            "Grocery",
            "Rebates",
            "Toggle Shopping List",
            "",
            if (rebatesDisplayMode == RebatesDisplayMode.ADD_TO_GROCERY_LIST) 1 else 0
        )

        // Called on every toggle, but the guide itself is shown only while the saved flag is
        // unset.
        setupAddToCartShowcases()

        invalidateOptionsMenu()
        displayRebates()
    }

    private fun setupAddToCartShowcases() {
        // The flag is saved before the guide is shown, so leaving the screen before dismissing it
        // still counts as displayed.
        if (!Showcases.getRebatesShowcasesDisplayed(this@RebatesActivity)) {
            Showcases.setRebatesShowcasesDisplayed(true, this@RebatesActivity)

            val firaSansRegularTypeFace =
                ResourcesCompat.getFont(this@RebatesActivity, R.font.fira_sans_regular)

            GuideView.Builder(this@RebatesActivity)
                .setTitle(getString(R.string.addToGroceryShowcaseTitle))
                .setContentText(getString(R.string.addToGroceryListButtonText))
                .setTargetView(binding.addToGroceryListButton)
                .setTitleTypeFace(firaSansRegularTypeFace)
                .setContentTypeFace(firaSansRegularTypeFace)
                .setDismissType(DismissType.anywhere)
                .build()
                .show()
        }
    }

    private fun fetchRebates() {
        // An empty postal code shows the empty text and the button to define one instead of
        // loading anything.
        val postalCode = Stores.getPostalCode(this@RebatesActivity)

        if (postalCode.isNotEmpty()) {
            binding.emptyListRebatesTextView.visibility = View.GONE
            binding.defineZipCodeButton.visibility = View.GONE
            binding.rebatesRecyclerView.visibility = View.VISIBLE
            loadRebates(postalCode)
        } else {
            binding.emptyListRebatesTextView.visibility = View.VISIBLE
            binding.defineZipCodeButton.visibility = View.VISIBLE
            binding.rebatesRecyclerView.visibility = View.GONE
        }
    }

    private fun loadRebates(postalCode: String) {
        // Cancelling the old job first keeps two loads from writing the lists at once; clearing
        // groupedRebates here is what lets processRebates append without duplicating entries.
        rebatesJob?.cancel()
        unfilteredRebates.clear()
        groupedRebates.clear()

        // The dialog is dismissed in the main-thread block on success and in the catch block on
        // failure or cancellation.
        val dialog = createProgressDialog()
        dialog.show()

        // French app language asks the API for fr-CA text; any other language gets en-CA.
        val language = if (LanguageUtils.currentAppLanguage() == Language.FRENCH) "fr-CA" else "en-CA"

        val productNames: MutableList<String> = mutableListOf()
        // Product names are gathered on the main thread before launching, so the IO block only
        // works on a plain list of strings.
        val groceryItems = pantryViewModel.groceryItemsForPurchase.toTypedArray()

        for (groceryItem in groceryItems) {
            val eventBundle = Bundle()
            eventBundle.putString(
                "searchText",
                groceryItem.productName
            )

            CuisineAnalytics.pushEvent(
                "Grocery",
                "Rebates",
                "Rebates Fetch",
                groceryItem.productName,
                0,
                eventBundle
            )

            productNames.add(groceryItem.productName)
        }

        rebatesJob = uiScope.launch {
            try {

                withContext(Dispatchers.IO) {
                    val fetchedRebates: MutableList<Rebate> = mutableListOf()

                    // Requests run one after another, one per product name; with no grocery items
                    // none are made and processRebates ends up showing the empty state.
                    for (productName in productNames) {

                        val rebatesResponse =
                            StoresApiClient.apiService.getRebates(
                                postalCode,
                                language,
                                productName
                            )

                        // A failed or bodiless response is only logged, so one bad product does
                        // not drop the rebates already found for the others.
                        if (rebatesResponse.isSuccessful && rebatesResponse.body() != null) {
                            rebatesResponse.body()?.items?.let {
                                fetchedRebates.addAll(it)
                            }
                        } else {
                            Timber.d("Error getting merchants ${rebatesResponse.errorBody()}")
                        }
                    }

                    // Dismissing the dialog and updating views must happen on the main thread,
                    // hence the switch back before processing.
                    withContext(Dispatchers.Main) {
                        dialog.dismiss()

                        unfilteredRebates = fetchedRebates
                        processRebates()
                    }
                }


            } catch (ex: Exception) {
                // A load cancelled by a newer one still closes its dialog; one cancelled in
                // onDestroy leaves the destroyed screen alone. Neither is reported.
                if (!isDestroyed) dialog.dismiss()
                if (ex is CancellationException) return@launch
                Timber.e(ex)
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }
    }

    /**
     * Appends to groupedRebates without clearing it, so it relies on loadRebates having cleared
     * the list first; it also updates views and must run on the main thread.
     */
    fun processRebates() {
        // The ids of favorite stores decide which merchants' rebates survive the first filter
        // below.
        val stores = storesViewModel.getFavoriteStores().toTypedArray()
        val storeIds = stores.map {
            it.storeId
        }

        for (store in stores) {
            val eventBundle = Bundle()
            eventBundle.putString(
                "searchText",
                store.storeName
            )

            CuisineAnalytics.pushEvent(
                "Grocery",
                "Rebates",
                "Rebates Fetch",
                store.storeName,
                0,
                eventBundle
            )
        }

        // Only keep favorite stores rebates
        unfilteredRebates = unfilteredRebates.filter { it.merchant_id in storeIds }.toMutableList()

        // Only keep Food rebates
        unfilteredRebates =
            unfilteredRebates.filter { it._L1?.compareTo("Food, Beverages & Tobacco", true) == 0 }
                .toMutableList()

        // Remove rebates without merchant name
        unfilteredRebates =
            unfilteredRebates.filter { (it.merchant_name?.length ?: 0) > 0 }.toMutableList()

        // Remove rebates without product name
        unfilteredRebates =
            unfilteredRebates.filter { (it.name?.length ?: 0) > 0 }.toMutableList()

        // Sort by merchant name then by rebate name
        unfilteredRebates = unfilteredRebates
            .sortedWith(compareBy({ it.merchant_name }, { it.name }))
            .toMutableList()

        // The list is sorted by merchant name and empty names were removed, so a header goes in
        // whenever the name changes, and the empty start value gives the first rebate a header.
        // Example: rebates from IGA, IGA, Metro become header IGA, two rebates, header Metro, one
        // rebate.
        var lastMerchantName = ""
        for (unfilteredRebate in unfilteredRebates) {
            if (unfilteredRebate.merchant_name != lastMerchantName) {
                lastMerchantName = ""

                groupedRebates.add(
                    RebateHeader(
                        unfilteredRebate.merchant_name ?: "",
                        unfilteredRebate.merchant_logo ?: ""
                    )
                )

                lastMerchantName = unfilteredRebate.merchant_name ?: ""
            }

            groupedRebates.add(unfilteredRebate)
        }

        // When no rebate survives filtering, the screen shows the same empty state as a missing
        // postal code.
        if (groupedRebates.isEmpty()) {
            binding.emptyListRebatesTextView.visibility = View.VISIBLE
            binding.defineZipCodeButton.visibility = View.VISIBLE
            binding.rebatesRecyclerView.visibility = View.GONE
        } else {
            binding.emptyListRebatesTextView.visibility = View.GONE
            binding.defineZipCodeButton.visibility = View.GONE
            binding.rebatesRecyclerView.visibility = View.VISIBLE
        }

        displayRebates()
    }

    private fun displayRebates() {
        // The adapter gets a snapshot array, so this must run again after groupedRebates or the
        // mode changes. The Rebate objects in it are the same ones addRebatesToGroceryList reads
        // isSelected from.
        rebatesAdapter = RebatesAdapter(this@RebatesActivity, groupedRebates.toTypedArray(), rebatesDisplayMode)
        binding.rebatesRecyclerView.adapter = rebatesAdapter

        linearLayoutManager = LinearLayoutManager(this@RebatesActivity)
        binding.rebatesRecyclerView.layoutManager = linearLayoutManager
    }

    private fun addRebatesToGroceryList() {
        // Headers are skipped; only rebates with isSelected set become grocery items.
        for (groupedRebate in groupedRebates) {
            when (groupedRebate) {
                is Rebate -> {
                    if (groupedRebate.isSelected) {
                        groupedRebate.name?.lowercase(Locale.ROOT)?.let { name ->
                            val groceryItemName = if (name.isNotEmpty()) {
                                name[0].toString().uppercase(Locale.ROOT) + name.substring(1)
                            } else {
                                name
                            }

                            var merchantName = groupedRebate.merchant_name ?: ""

                            // This merchant name is stored as IGA on the grocery item; every other
                            // name is kept as it is.
                            if (merchantName == "IGA Quebec") {
                                merchantName = "IGA"
                            }

                            // Each item is created with category PANTRY, an unknown unit,
                            // unspecified storage, the merchant name and the rebate's image URL.
                            GroceryItemDataManager.createGroceryItem(
                                this,
                                "",
                                groceryItemName,
                                FoodCategory.PANTRY,
                                0.0,
                                RecipeUnit.UNKNOWN,
                                0,
                                0,
                                1,
                                InventoryStorage.NOT_SPECIFIED,
                                merchantName,
                                0.0,
                                "",
                                "",
                                groupedRebate.clean_image_url ?: ""
                            )

                            val eventBundle = Bundle()
                            eventBundle.putString("productName", groceryItemName)
                            eventBundle.putInt("quantityToPurchase", 1)

                            CuisineAnalytics.pushEvent(
                                "Grocery",
                                "Rebates",
                                "Item To Purchase",
                                "",
                                0,
                                eventBundle
                            )
                        }
                    }
                }
            }
        }

        // The snackbar, review request and event below run even when no rebate was selected.
        showSuccessSnackbar(binding.root, getString(R.string.itemsAddedToGroceryList))

        requestReview()

        CuisineAnalytics.pushEvent(
            "Grocery",
            "Rebates",
            "Shopping List Done",
            "",
            0
        )


        // Called from add mode, this toggle returns the screen to NORMAL and clears the picks that
        // were just added.
        toggleAddToCart()
    }
}
