/*
 * Lets the user pick a pantry sort order as two chip choices, a direction and a grouping, and
 * returns it to the caller. On creation it reads the saved preference index and checks the
 * matching chips. Saving maps the checked pair back to an InventorySorting, stores it as the new
 * preference and returns its ordinal under "sortChoice". Closing without saving sets no result, so
 * the caller sees a cancel.
 */
package com.cyrilio.cuisine.ui.pantry

import android.content.Intent
import android.os.Bundle

import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivityPantrySortBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager

class PantrySortActivity: CuisineAppCompatActivity() {

    private lateinit var binding: ActivityPantrySortBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPantrySortBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The stored preference is used as an index into InventorySorting.values(), so it must be
        // a valid ordinal.
        enableOptionDisableOthers(InventorySorting.values()[UserPreferencesManager.Pantry.getSortAlgorithm(this)])

        binding.closeButton.setOnClickListener {
            finish()
        }
        binding.saveButton.setOnClickListener {
            saveSortChoice()
        }
    }

    /**
     * Each option checks exactly one direction chip (az or za) and one grouping chip; this table
     * must stay the inverse of the one in saveSortChoice.
     */
    private fun enableOptionDisableOthers(sortOption: InventorySorting) {
        when (sortOption) {
            InventorySorting.ALPHABETICAL_AZ -> {
                binding.azChip.isChecked = true
                binding.noGroupChip.isChecked = true
            }
            InventorySorting.ALPHABETICAL_ZA -> {
                binding.zaChip.isChecked = true
                binding.noGroupChip.isChecked = true
            }
            InventorySorting.CATEGORY_AZ -> {
                binding.azChip.isChecked = true
                binding.categoryGroupChip.isChecked = true
            }
            InventorySorting.CATEGORY_ZA -> {
                binding.zaChip.isChecked = true
                binding.categoryGroupChip.isChecked = true
            }
            InventorySorting.STORAGE_AZ -> {
                binding.azChip.isChecked = true
                binding.storageGroupChip.isChecked = true
            }
            InventorySorting.STORAGE_ZA -> {
                binding.zaChip.isChecked = true
                binding.storageGroupChip.isChecked = true
            }
            InventorySorting.EXPIRY_DATE_AZ -> {
                binding.azChip.isChecked = true
                binding.expiryDateGroupChip.isChecked = true
            }
            InventorySorting.EXPIRY_DATE_ZA -> {
                binding.zaChip.isChecked = true
                binding.expiryDateGroupChip.isChecked = true
            }
        }
    }

    private fun saveSortChoice() {
        val sortChipId = binding.sortChipGroup.checkedChipId
        val groupChipId = binding.groupChipGroup.checkedChipId

        // Matches on the pair of checked ids: for example zaChip with storageGroupChip gives
        // STORAGE_ZA, which is returned as ordinal 5. If either group has nothing checked, its id
        // matches no case and the result is CATEGORY_AZ.
        val sortChoice = when (Pair(sortChipId, groupChipId)) {
            Pair(R.id.azChip, R.id.noGroupChip) -> InventorySorting.ALPHABETICAL_AZ
            Pair(R.id.zaChip, R.id.noGroupChip) -> InventorySorting.ALPHABETICAL_ZA
            Pair(R.id.azChip, R.id.categoryGroupChip) -> InventorySorting.CATEGORY_AZ
            Pair(R.id.zaChip, R.id.categoryGroupChip) -> InventorySorting.CATEGORY_ZA
            Pair(R.id.azChip, R.id.storageGroupChip) -> InventorySorting.STORAGE_AZ
            Pair(R.id.zaChip, R.id.storageGroupChip) -> InventorySorting.STORAGE_ZA
            Pair(R.id.azChip, R.id.expiryDateGroupChip) -> InventorySorting.EXPIRY_DATE_AZ
            Pair(R.id.zaChip, R.id.expiryDateGroupChip) -> InventorySorting.EXPIRY_DATE_ZA
            else -> InventorySorting.CATEGORY_AZ // default choice
        }

        val resultIntent = Intent()
        resultIntent.putExtra("sortChoice", sortChoice.ordinal)
        // The result is set before finish() so it reaches the caller, and the preference is
        // written so the next launch preselects the same chips.
        setResult(RESULT_OK, resultIntent)
        UserPreferencesManager.Pantry.setSortAlgorithm(sortChoice, this)
        finish()
    }
}
