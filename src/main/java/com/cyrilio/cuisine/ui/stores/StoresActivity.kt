/*
 * Lets the user enter a postal code, loads grocery merchants for it from StoresApiClient, stores
 * them as Realm Store records and lists all saved stores with select-all and deselect-all toggles
 * on isFavorite. A search saves the postal code and calls fetchMerchants, which validates it and
 * requests merchants on Dispatchers.IO. On success it switches back to the main thread to run
 * processFlyers, then addOtherStores, then displayStores. displayStores re-reads every store
 * through storesViewModel, so the list reflects whatever the Realm writes just committed. The
 * uiScope coroutines are cancelled in onDestroy.
 */
package com.cyrilio.cuisine.ui.stores

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Store
import com.cyrilio.cuisine.databinding.ActivityStoresBinding
import com.cyrilio.cuisine.services.stores.Flyers
import com.cyrilio.cuisine.services.stores.StoresApiClient
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.LocaleUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.ValidationUtils
import io.realm.Realm
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class StoresActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityStoresBinding
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var storeAdapter: StoreAdapter

    /**
     * Coroutines launched here run on the main thread and are tied to the activity only through
     * the cancel call in onDestroy.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    private val storesViewModel by lazy { ViewModelProvider(this).get(StoresViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStoresBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.searchButton.setOnClickListener {
            val postalCode = binding.postalCodeEditText.text.toString()
            // The code is saved as typed, spaces included; fetchMerchants strips spaces and
            // validates it separately.
            UserPreferencesManager.Stores.setPostalCode(postalCode, this)

            fetchMerchants()
        }

        binding.selectAllButton.setOnClickListener { selectAllStores() }

        binding.deselectAllButton.setOnClickListener { deselectAllStores() }

        // A saved postal code refills the field and shows the stores already in Realm without a
        // network call; an empty one shows the empty-list views instead.
        UserPreferencesManager.Stores.getPostalCode(this).run {
            if (isNotEmpty()) {
                binding.postalCodeEditText.setText(this)

                displayStores()
            } else {
                binding.emptyStoreListTextView.visibility = View.VISIBLE
                binding.storesRecyclerView.visibility = View.GONE

                binding.emptyStoreListImageView.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        uiScope.cancel()
        super.onDestroy()
    }

    private fun fetchMerchants() {
        // Spaces are removed before validation and the request, e.g. "A1A 1A1" becomes "A1A1A1".
        val postalCode = binding.postalCodeEditText.text.toString().replace(" ", "")

        if (ValidationUtils.validatePostalCode(postalCode)) {
            hideKeyboardFromView(binding.postalCodeTextView)
            val dialog = createProgressDialog().also { it.show() }

            uiScope.launch {
                try {
                    val language =
                        if (LanguageUtils.currentAppLanguage() == Language.FRENCH) "fr-CA" else "en-CA"

                    withContext(Dispatchers.IO) {
                        StoresApiClient.apiService
                            .getMerchants(postalCode, language)
                            .apply {
                                // This block runs on IO, so the dialog and the Realm writes in
                                // processFlyers and addOtherStores are moved to the main thread.
                                if (isSuccessful && body() != null) {
                                    withContext(Dispatchers.Main) {
                                        dialog.dismiss()

                                        processFlyers(body())
                                        addOtherStores()
                                        displayStores()
                                    }
                                } else {
                                    // A failed or empty response only logs and closes the dialog;
                                    // the list shown stays unchanged.
                                    Timber.d("Error getting merchants ${errorBody()}")
                                    withContext(Dispatchers.Main) { dialog.dismiss() }
                                }
                            }
                    }
                } catch (e: Exception) {
                    timber.log.Timber.e(e)
                    // A cancellation arrives here when onDestroy cancels uiScope; the dialog is
                    // then left alone rather than dismissed.
                    if (e !is CancellationException) dialog.dismiss()
                }
            }
        } else {
            // Invalid input is replaced by the "invalid" text in the alert colour, and after 1000
            // ms the handler restores the normal colour and clears the field.
            binding.postalCodeEditText.apply {
                setTextColor(ContextCompat.getColor(this@StoresActivity, R.color.alertColor))
                setText(getString(R.string.invalid))
            }
            // Timer to go back to empty string
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    binding.postalCodeEditText.setTextColor(
                        ContextCompat.getColor(
                            this@StoresActivity,
                            R.color.colorMainText
                        )
                    )
                    binding.postalCodeEditText.setText("")
                },
                1000
            )
        }
    }

    private fun processFlyers(flyers: Flyers?) {
        flyers?.run {
            // All inserts and updates for the response share one transaction, which is committed
            // and the instance closed once the loop ends.
            val realm = Realm.getDefaultInstance()

            realm.beginTransaction()

            // A flyer is kept when its merchant_id is not in GroceryStoresToIgnore and it either
            // has the "Groceries" category or its merchant_id is in AdditionalGroceryStore; flyers
            // with a null or blank merchant name are skipped.
            flyers.flyers.forEach { flyer ->
                if (GroceryStoresToIgnore.from(flyer.merchant_id) == null &&
                    (flyer.categories.contains("Groceries") || AdditionalGroceryStore.from(flyer.merchant_id) != null)
                ) {
                    var merchant = flyer.merchant ?: ""

                    if (merchant.isNotBlank()) {
                        // The comparison ignores case, so "iga quebec" also becomes "IGA".
                        if (merchant.equals("IGA Quebec", true))
                            merchant = "IGA"

                        val storeInDb = storesViewModel.getStoreByStoreId(flyer.merchant_id)

                        // An existing store only gets its name refreshed, keeping the user's
                        // isFavorite choice; a new store starts as a favorite with the remote logo
                        // and localLogo 0.
                        if (storeInDb != null) {
                            storeInDb.storeName = merchant

                            realm.insertOrUpdate(storeInDb)
                        } else {
                            Store().apply {
                                storeName = merchant
                                logo = flyer.merchant_logo ?: ""
                                localLogo = 0
                                storeId = flyer.merchant_id
                                isFavorite = true
                                isCustom = false
                            }.also {
                                realm.insertOrUpdate(it)
                            }
                        }
                    }
                }
            }

            realm.commitTransaction()
            realm.close()
        }
    }

    private fun addOtherStores() {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()

        AdditionalOtherStore.values().forEach { otherStore ->
            val storeName = getString(otherStore.storeNameResId)

            // Stores marked isCanadaOnly are added only when LocaleUtils.isCanada() is true; all
            // other stores are added regardless of locale.
            if (storeName.isNotBlank() && ((LocaleUtils.isCanada() && otherStore.isCanadaOnly) || !otherStore.isCanadaOnly)) {
                // These stores are matched by their localized name, not by id, so a change of app
                // language can produce a second record for the same entry.
                val storeInDb = storesViewModel.getStoreByStoreName(storeName)

                if (storeInDb != null) {
                    storeInDb.storeName = storeName

                    realm.insertOrUpdate(storeInDb)
                } else {
                    Store().apply {
                        this.storeName = storeName
                        logo = ""
                        // Unlike flyer merchants, these records use a bundled drawable as the logo
                        // and leave the remote logo empty.
                        localLogo = otherStore.logoResId
                        storeId = otherStore.merchantId
                        isFavorite = true
                        isCustom = false
                    }.also {
                        realm.insertOrUpdate(it)
                    }
                }
            }
        }

        realm.commitTransaction()
        realm.close()
    }

    private fun displayStores() {
        // An empty result shows the empty image and text and hides the RecyclerView.
        val stores = storesViewModel.getStores().toTypedArray()

        if (stores.isEmpty()) {
            binding.emptyStoreListImageView.visibility = View.VISIBLE
            binding.emptyStoreListTextView.visibility = View.VISIBLE
            binding.storesRecyclerView.visibility = View.GONE
        } else {
            binding.storesRecyclerView.visibility = View.VISIBLE
            binding.emptyStoreListTextView.visibility = View.GONE
            binding.emptyStoreListImageView.visibility = View.GONE
        }

        // A new adapter and layout manager are attached on every call, so each refresh rebuilds
        // the whole list from the array.
        storeAdapter = StoreAdapter(this, stores)
        binding.storesRecyclerView.adapter = storeAdapter

        linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.storesRecyclerView.layoutManager = linearLayoutManager

        storeAdapter.notifyDataSetChanged()
    }

    private fun selectAllStores() {
        selectDeselectAllStores(true)
    }

    private fun deselectAllStores() {
        selectDeselectAllStores(false)
    }

    /**
     * Every store gets the same isFavorite value in one transaction, and the list is then rebuilt
     * so the checkboxes match what was written.
     */
    private fun selectDeselectAllStores(selection: Boolean) {
        val stores = storesViewModel.getStores().toTypedArray()
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()

        stores.forEach {
            it.isFavorite = selection

            realm.insertOrUpdate(it)
        }

        realm.commitTransaction()
        realm.close()

        displayStores()
    }
}
