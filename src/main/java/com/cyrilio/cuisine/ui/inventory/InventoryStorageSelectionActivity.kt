package com.cyrilio.cuisine.ui.inventory

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.data.InventoryStorage
import com.cyrilio.cuisine.databinding.ActivityInventoryStorageSelectionBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity

/**
 * Lists the storages by their localized names and marks the one passed in "inventoryStorage".
 * Tapping a row returns its name under the same key; leaving gives RESULT_CANCELED.
 */
class InventoryStorageSelectionActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityInventoryStorageSelectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInventoryStorageSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        val currentStorage = intent.getStringExtra("inventoryStorage")
        val inventoryStorages = InventoryStorage.allDisplayValues().map { getString(it.stringId) }.toTypedArray()

        binding.inventoryStoragesRecyclerView.adapter = InventoryStorageAdapter(this, inventoryStorages, currentStorage)
        binding.inventoryStoragesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
}
