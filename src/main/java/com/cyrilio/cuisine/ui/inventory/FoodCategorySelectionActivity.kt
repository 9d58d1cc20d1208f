package com.cyrilio.cuisine.ui.inventory

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.data.FoodCategory
import com.cyrilio.cuisine.databinding.ActivityInventoryStorageSelectionBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity

/**
 * Lists the food categories by their localized names and marks the one passed in "foodCategory".
 * Tapping a row returns its name under the same key; leaving gives RESULT_CANCELED. It shares the
 * storage selection layout, a toolbar over one list.
 */
class FoodCategorySelectionActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityInventoryStorageSelectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInventoryStorageSelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        val currentCategory = intent.getStringExtra("foodCategory")
        val foodCategories = FoodCategory.allDisplayValues().map { getString(it.stringId) }.toTypedArray()

        binding.inventoryStoragesRecyclerView.adapter = FoodCategoriesAdapter(this, foodCategories, currentCategory)
        binding.inventoryStoragesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
}
