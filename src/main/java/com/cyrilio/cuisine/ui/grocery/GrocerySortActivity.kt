/*
 * Lets the user pick a grocery sort as two chip choices: a direction (A–Z or Z–A) and a grouping
 * (none, category, store or recipe). onCreate checks the chips that match the stored sort. The
 * save button maps the checked pair back to a GrocerySorting, stores it in user preferences,
 * returns its ordinal to GrocerySortContract and finishes.
 */
package com.cyrilio.cuisine.ui.grocery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivityGrocerySortBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.grocery.GrocerySorting.*
import com.cyrilio.cuisine.utils.LocaleUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager

class GrocerySortActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityGrocerySortBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGrocerySortBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The preference holds an ordinal into GrocerySorting.values(), so changing the enum's
        // order changes what saved values mean, and an out-of-range value throws here.
        val currentGrocerySorting = GrocerySorting.values()[UserPreferencesManager.Grocery.getSortAlgorithm(this)]
        enableOptionDisableOthers(currentGrocerySorting)

        // The store grouping chip is shown only when LocaleUtils reports Canada or the USA.
        if (!LocaleUtils.isCanadaOrUsa()) {
            binding.storeGroupChip.setVisibility(GONE)
        }

        // Finishing without setResult leaves the result cancelled, which GrocerySortContract turns
        // into CATEGORY_AZ.
        binding.closeButton.setOnClickListener {
            finish()
        }

        binding.saveButton.setOnClickListener {
            saveSortChoice()
        }
    }

    /**
     * Checks one direction chip and one grouping chip for the given sort; for example, CATEGORY_ZA
     * checks zaChip and categoryGroupChip.
     */
    private fun enableOptionDisableOthers(sortOption: GrocerySorting) {
        when (sortOption){
            ALPHABETICAL_AZ -> {
                binding.azChip.isChecked = true
                binding.noGroupChip.isChecked = true
            }
            ALPHABETICAL_ZA -> {
                binding.zaChip.isChecked = true
                binding.noGroupChip.isChecked = true
            }
            CATEGORY_AZ -> {
                binding.azChip.isChecked = true
                binding.categoryGroupChip.isChecked = true
            }
            CATEGORY_ZA -> {
                binding.zaChip.isChecked = true
                binding.categoryGroupChip.isChecked = true
            }
            STORE_AZ -> {
                binding.azChip.isChecked = true
                binding.storeGroupChip.isChecked = true
            }
            STORE_ZA -> {
                binding.zaChip.isChecked = true
                binding.storeGroupChip.isChecked = true
            }
            RECIPE_AZ -> {
                binding.azChip.isChecked = true
                binding.recipeGroupChip.isChecked = true
            }
            RECIPE_ZA -> {
                binding.zaChip.isChecked = true
                binding.recipeGroupChip.isChecked = true
            }
        }

    }

    private fun saveSortChoice() {
        val sortChoice: GrocerySorting
        val chipPair = Pair(binding.sortChipGroup.checkedChipId, binding.groupChipGroup.checkedChipId)

        // Matches on the checked id of each chip group; for example, (zaChip, storeGroupChip)
        // gives STORE_ZA. Any other pair falls back to CATEGORY_AZ, including a group with nothing
        // checked, whose checkedChipId is View.NO_ID.
        when (chipPair) {
            Pair(R.id.azChip, R.id.noGroupChip) -> sortChoice = ALPHABETICAL_AZ
            Pair(R.id.zaChip, R.id.noGroupChip) -> sortChoice = ALPHABETICAL_ZA
            Pair(R.id.azChip, R.id.categoryGroupChip) -> sortChoice = CATEGORY_AZ
            Pair(R.id.zaChip, R.id.categoryGroupChip) -> sortChoice = CATEGORY_ZA
            Pair(R.id.azChip, R.id.storeGroupChip) -> sortChoice = STORE_AZ
            Pair(R.id.zaChip, R.id.storeGroupChip) -> sortChoice = STORE_ZA
            Pair(R.id.azChip, R.id.recipeGroupChip) -> sortChoice = RECIPE_AZ
            Pair(R.id.zaChip, R.id.recipeGroupChip) -> sortChoice = RECIPE_ZA
            else -> sortChoice = CATEGORY_AZ
        }


        val resultIntent = Intent()
        // The "sortChoice" key and the ordinal encoding must match
        // GrocerySortContract.parseResult, which indexes GrocerySorting.values() with this value.
        resultIntent.putExtra("sortChoice", sortChoice.ordinal)
        setResult(Activity.RESULT_OK, resultIntent)

        // Persisting the choice makes the next opening of this screen preselect it in onCreate.
        UserPreferencesManager.Grocery.setSortAlgorithm(sortChoice, this)

        finish()
    }
}
