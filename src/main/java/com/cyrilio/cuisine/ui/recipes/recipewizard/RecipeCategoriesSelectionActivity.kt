package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.app.Activity
import android.content.Intent
import android.icu.text.Normalizer
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.databinding.ActivityRecipeCategoriesSelectonBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity

class RecipeCategoriesSelectionActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityRecipeCategoriesSelectonBinding
    private lateinit var categoryAdapter: RecipeCategoriesSelectionAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var recipeCategories: Array<RecipeCategory>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout using the view binding for easier findViewById references
        binding = ActivityRecipeCategoriesSelectonBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)
        setSupportActionBar(binding.toolbar)

        // Add the callback for the back button pressed on the toolbar
        binding.toolbar.setNavigationOnClickListener {
            // Goes through the dispatcher so any registered back callbacks run. Leaving without
            // setResult gives the caller RESULT_CANCELED.
            onBackPressedDispatcher.onBackPressed()
        }

        // Retrieve the categories to show as already selected if any
        val intRecipeCategories = intent.getIntegerArrayListExtra("recipeCategories")

        // Sorted by the localized display name, ignoring case, so the list order follows the
        // current locale. The adapter gets this same array.
        recipeCategories = RecipeCategory.allDisplayValues()
            .sortedWith { lhs, rhs -> Normalizer.compare(getString(lhs.stringId), getString(rhs.stringId), Normalizer.COMPARE_IGNORE_CASE) }
            .toTypedArray()
        // The array was just assigned a non-null value, so this block always runs here.
        recipeCategories?.let {
            for (category in it) {
                // Look for the category to be selected
                val selectedCategory = intRecipeCategories != null && intRecipeCategories.contains(category.rawValue)
                category.isSelected = selectedCategory
            }

            // Prepare the categories adapter and display what was selected previously
            categoryAdapter = RecipeCategoriesSelectionAdapter(this, it)
            binding.categoriesRecyclerView.adapter = categoryAdapter
            linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            binding.categoriesRecyclerView.layoutManager = linearLayoutManager
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.new_recipe_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle menu selection
        if (item.itemId == R.id.nav_save) {
            saveRecipeCategories()
        }
        // The superclass result is still returned after saving; saving has already called
        // finish().
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns under the same "recipeCategories" key the screen reads on start, so the caller can
     * pass it back unchanged. With nothing selected, an empty list is still returned with
     * RESULT_OK.
     */
    private fun saveRecipeCategories() {
        recipeCategories?.let {
            val selectedRecipeCategories = ArrayList<Int>()
            for (category in it) {
                if (category.isSelected) {
                    selectedRecipeCategories.add(category.rawValue)
                }
            }
            val data = Intent()
            data.putExtra("recipeCategories", selectedRecipeCategories)
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
