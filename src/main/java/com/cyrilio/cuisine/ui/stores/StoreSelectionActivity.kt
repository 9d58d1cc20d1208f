/*
 * Shows the user's stores in two sections, favorites and the rest, and lets the user add a custom
 * store through a name dialog. onResume and the dialog's add button both call fetchStores, which
 * reads both lists from StoresViewModel, rebuilds the two adapters and decides which headers,
 * lists and empty-state views are visible. A custom store is written straight to the default
 * Realm, marked as favorite and custom, and the lists are then reloaded. The toolbar is installed
 * as the action bar so that the options menu with the add item appears on it.
 */
package com.cyrilio.cuisine.ui.stores

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.data.Store
import com.cyrilio.cuisine.databinding.ActivityStoreSelectionBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import io.realm.Realm

class StoreSelectionActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityStoreSelectionBinding
    /**
     * Obtained through ViewModelProvider on first use, so one instance survives configuration
     * changes and its Realm stays open until the activity finishes for good.
     */
    private val storesViewModel: StoresViewModel by lazy {
        ViewModelProvider(this).get(StoresViewModel::class.java)
    }

    /**
     * Both adapters and both layout managers are replaced on every fetchStores call rather than
     * updated in place.
     */
    private lateinit var favoriteStoreAdapter: StoreAdapter
    private lateinit var nonFavoriteStoreAdapter: StoreAdapter
    private lateinit var nonFavoriteLinearLayoutManager: LinearLayoutManager
    private lateinit var favoriteLinearLayoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStoreSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // This button is visible only when both lists are empty.
        binding.defineZipCodeButton.setOnClickListener {
            this.startActivity(Intent(this, StoresActivity::class.java))
        }

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // Loading here rather than in onCreate refreshes both lists each time the user comes back,
        // for example from StoresActivity.
        fetchStores()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.store_selection_menu, menu)

        val menuItem: MenuItem = menu.findItem(R.id.nav_store_add)
        // The plus icon is tinted white before being set; if the drawable cannot be loaded, the
        // item keeps whatever icon the menu resource gives it.
        val icon = ContextCompat.getDrawable(this, R.drawable.ic_plus)
        icon?.let {
            DrawableCompat.setTint(it, ContextCompat.getColor(this, android.R.color.white))
            menuItem.icon = it
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.nav_store_add) {
            addNewCustomStore()
            return true
        }

        return true
    }

    private fun addNewCustomStore() {

        val v: View = layoutInflater.inflate(R.layout.dialog_edit_text, null)

        val customStoreName = v.findViewById<AppCompatEditText>(R.id.genericEditText)

        val dialog = MaterialAlertDialogBuilder(this, R.style.Cuisine_Dialog_Alert_Question)
            .setView(v)
            .setTitle(getString(R.string.addCustomMerchant))
            .setMessage(getString(R.string.addCustomMerchantText))
            .setPositiveButton(R.string.add) { _, _ ->
                val realm = Realm.getDefaultInstance()

                // The insert and commit run in one transaction on a Realm opened just for this
                // click, and that instance is closed before the lists are reloaded through the
                // view model.
                realm.beginTransaction()

                val store = Store().apply {
                    storeName = customStoreName.text.toString()
                    logo = ""
                    storeId = 0
                    isFavorite = true
                    isCustom = true
                }

                realm.insertOrUpdate(store)
                realm.commitTransaction()
                realm.close()

                val bundle = Bundle()
                bundle.putString("customStore", customStoreName.text.toString())
                // The name is read again from the field at click time and sent to analytics under
                // the key customStore.
                CuisineAnalytics.pushEvent(
                    "Stores",
                    "Stores",
                    "Custom Store",
                    "",
                    0,
                    bundle
                )

                fetchStores()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
        // The button exists only after show() has built the dialog, so it is disabled here and
        // then enabled by the watcher below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false

        // Only allow adding once a non-blank name has been entered
        customStoreName.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The field is read directly rather than s; input of only spaces keeps the add
                // button disabled.
                val text = customStoreName.text.toString()
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = text.isNotBlank()
            }
        })
    }

    private fun fetchStores() {

        // toTypedArray copies the current query results into plain arrays, so each adapter holds a
        // fixed list until the next fetchStores call.
        val favoriteStores = storesViewModel.getFavoriteStores().toTypedArray()
        val nonFavoriteStores = storesViewModel.getNonFavoriteStores().toTypedArray()

        // This first pass shows the empty message and the zip code button only when both lists are
        // empty; otherwise it shows everything and leaves the checks at the end to hide a single
        // empty section.
        if (favoriteStores.isEmpty() && nonFavoriteStores.isEmpty()) {
            binding.emptyListRebatesTextView.visibility = View.VISIBLE
            binding.defineZipCodeButton.visibility = View.VISIBLE
            binding.favoriteStoresRecyclerView.visibility = View.GONE
            binding.nonFavoriteStoresRecyclerView.visibility = View.GONE
            binding.favoriteStoresTextView.visibility = View.GONE
            binding.nonFavoriteStoresTextView.visibility = View.GONE
        } else {
            binding.emptyListRebatesTextView.visibility = View.GONE
            binding.defineZipCodeButton.visibility = View.GONE
            binding.favoriteStoresRecyclerView.visibility = View.VISIBLE
            binding.favoriteStoresTextView.visibility = View.VISIBLE
            binding.nonFavoriteStoresTextView.visibility = View.VISIBLE
            binding.nonFavoriteStoresRecyclerView.visibility = View.VISIBLE
        }

        favoriteStoreAdapter = StoreAdapter(this, favoriteStores, false)
        binding.favoriteStoresRecyclerView.adapter = favoriteStoreAdapter
        binding.favoriteStoresRecyclerView.setHasFixedSize(true)
        binding.favoriteStoresRecyclerView.setItemViewCacheSize(20);
        favoriteLinearLayoutManager = LinearLayoutManager(this,
            RecyclerView.VERTICAL, false)
        binding.favoriteStoresRecyclerView.layoutManager = favoriteLinearLayoutManager
        favoriteStoreAdapter.notifyDataSetChanged()

        nonFavoriteStoreAdapter = StoreAdapter(this, nonFavoriteStores, false)
        binding.nonFavoriteStoresRecyclerView.adapter = nonFavoriteStoreAdapter
        binding.nonFavoriteStoresRecyclerView.setHasFixedSize(true)
        binding.nonFavoriteStoresRecyclerView.setItemViewCacheSize(20);
        nonFavoriteLinearLayoutManager = LinearLayoutManager(this,
            RecyclerView.VERTICAL, false)
        binding.nonFavoriteStoresRecyclerView.layoutManager = nonFavoriteLinearLayoutManager
        nonFavoriteStoreAdapter.notifyDataSetChanged()

        // These lines override the section visibility set above: with two favorites and no other
        // stores, the else branch shows all four views, then the non-favorite header and list are
        // hidden here.
        binding.favoriteStoresTextView.visibility = if (favoriteStores.isEmpty()) View.GONE else View.VISIBLE
        binding.favoriteStoresRecyclerView.visibility = if (favoriteStores.isEmpty()) View.GONE else View.VISIBLE
        binding.nonFavoriteStoresTextView.visibility = if (nonFavoriteStores.isEmpty()) View.GONE else View.VISIBLE
        binding.nonFavoriteStoresRecyclerView.visibility = if (nonFavoriteStores.isEmpty()) View.GONE else View.VISIBLE
    }

}
