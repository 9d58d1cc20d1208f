/*
 * Lets the user pick one recipe sort order from three switches, two of which gate a chip group
 * each, and hands the pick back to the caller. On create it reads the stored sort value, turns it
 * into a SortOption and sets the switches and chips to match. Only then does it attach listeners,
 * which keep at most one switch on. Save asks validateChoice for a complete selection and, if
 * there is one, saveSortChoice returns the option's ordinal in the result intent and also writes
 * it to UserPreferencesManager before finishing. Close finishes without setting a result.
 */
package com.cyrilio.cuisine.ui.recipes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cyrilio.cuisine.databinding.ActivityRecipeSortBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager

class RecipeSortActivity : CuisineAppCompatActivity() {
    /**
     * Assigned first thing in onCreate, before any listener or helper reads it.
     */
    private lateinit var binding: ActivityRecipeSortBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipeSortBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // The preference holds an ordinal, the same number saveSortChoice writes, so it indexes
        // straight into SortOption.values().
        val currentSortOption : SortOption = SortOption.values()[
                UserPreferencesManager.Recipes.getSortAlgorithm(this)
        ]

        // Runs before the listeners below are attached, so checking switches here triggers none of
        // their side effects.
        enableOptionDisableOthers(currentSortOption)

        binding.closeButton.setOnClickListener {
            finish()
        }

        // Only one sort switch can be active at a time; turning one on turns the others off

        binding.alphabeticalSwitch.setOnCheckedChangeListener { _, isChecked ->
            binding.azChip.isEnabled = isChecked
            binding.zaChip.isEnabled = isChecked
            // Turning a switch off only disables its own chips and turns no other switch on, so
            // all three can end up off; validateChoice then reports no valid choice.
            if (isChecked) {
                // Unchecking another switch fires that switch's listener with isChecked false,
                // which disables its chips too; the explicit disabling here repeats that.
                binding.timeSwitch.isChecked = false
                binding.prepTimeChip.isEnabled = false
                binding.cookingTimeChip.isEnabled = false
                binding.totalTimeChip.isEnabled = false
                binding.ratingSwitch.isChecked = false
            }
        }

        binding.timeSwitch.setOnCheckedChangeListener { _, isChecked ->
            binding.prepTimeChip.isEnabled = isChecked
            binding.cookingTimeChip.isEnabled = isChecked
            binding.totalTimeChip.isEnabled = isChecked
            if (isChecked) {
                binding.alphabeticalSwitch.isChecked = false
                binding.azChip.isEnabled = false
                binding.zaChip.isEnabled = false
                binding.ratingSwitch.isChecked = false
            }
        }

        // Rating has no chips, so it only has to clear the other two switches and their chips.
        binding.ratingSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.alphabeticalSwitch.isChecked = false
                binding.azChip.isEnabled = false
                binding.zaChip.isEnabled = false
                binding.timeSwitch.isChecked = false
                binding.prepTimeChip.isEnabled = false
                binding.cookingTimeChip.isEnabled = false
                binding.totalTimeChip.isEnabled = false
            }
        }

        // Save only if a valid option is selected
        binding.saveButton.setOnClickListener {
            val (validChoice, sortOption) = validateChoice()
            if (validChoice) {
                saveSortChoice(sortOption)
            }
        }
    }

    /**
     * Resets the screen to show exactly one option: it first unchecks every switch and disables
     * and unchecks every chip, then turns on only what toEnable needs. For COOKING_TIME, that
     * means the time switch is checked, all three time chips are enabled and only the cooking-time
     * chip is checked.
     */
    private fun enableOptionDisableOthers(toEnable: SortOption) {
        // Disable all options at first
        binding.alphabeticalSwitch.isChecked = false
        binding.timeSwitch.isChecked = false
        binding.ratingSwitch.isChecked = false

        binding.azChip.isEnabled = false
        binding.zaChip.isEnabled = false
        binding.azChip.isChecked = false
        binding.zaChip.isChecked = false

        binding.prepTimeChip.isEnabled = false
        binding.cookingTimeChip.isEnabled = false
        binding.totalTimeChip.isEnabled = false
        binding.prepTimeChip.isChecked = false
        binding.cookingTimeChip.isChecked = false
        binding.totalTimeChip.isChecked = false

        when (toEnable) {
            SortOption.AZ -> {
                binding.alphabeticalSwitch.isChecked = true

                binding.azChip.isEnabled = true
                binding.zaChip.isEnabled = true

                binding.azChip.isChecked = true
            }
            SortOption.ZA -> {
                binding.alphabeticalSwitch.isChecked = true

                binding.azChip.isEnabled = true
                binding.zaChip.isEnabled = true

                binding.zaChip.isChecked = true
            }
            SortOption.PREPERATION_TIME -> {
                binding.timeSwitch.isChecked = true

                binding.prepTimeChip.isEnabled = true
                binding.prepTimeChip.isChecked = true

                binding.cookingTimeChip.isEnabled = true

                binding.totalTimeChip.isEnabled = true
            }
            SortOption.COOKING_TIME -> {
                binding.timeSwitch.isChecked = true

                binding.prepTimeChip.isEnabled = true
                binding.cookingTimeChip.isEnabled = true
                binding.cookingTimeChip.isChecked = true
                binding.totalTimeChip.isEnabled = true
            }
            SortOption.TOTAL_TIME -> {
                binding.timeSwitch.isChecked = true

                binding.prepTimeChip.isEnabled = true
                binding.cookingTimeChip.isEnabled = true
                binding.totalTimeChip.isEnabled = true
                binding.totalTimeChip.isChecked = true
            }
            SortOption.RATING -> {
                binding.ratingSwitch.isChecked = true
            }
        }
    }


    /**
     * The first checked switch, in the order alphabetical, time, rating, decides the result. The
     * Boolean says whether a concrete option was found, and the AZ in a false result is filler
     * that the save handler ignores. For example, with the time switch on and no time chip
     * checked, it returns (false, AZ), so Save does nothing.
     */
    private fun validateChoice() : Pair<Boolean, SortOption> {
        if (binding.alphabeticalSwitch.isChecked) {
            val selectedChip = binding.sortChipGroup.checkedChipId
            return when (selectedChip) {
                binding.azChip.id -> Pair(true, SortOption.AZ)
                binding.zaChip.id -> Pair(true, SortOption.ZA)
                else -> Pair(false, SortOption.AZ)
            }
        } else if (binding.timeSwitch.isChecked) {
            val selectedChip = binding.timeChipGroup.checkedChipId
            return when (selectedChip) {
                binding.prepTimeChip.id -> Pair(true, SortOption.PREPERATION_TIME)
                binding.cookingTimeChip.id -> Pair(true, SortOption.COOKING_TIME)
                binding.totalTimeChip.id -> Pair(true, SortOption.TOTAL_TIME)
                else -> Pair(false, SortOption.AZ)
            }
        } else if (binding.ratingSwitch.isChecked) {
            return Pair(true, SortOption.RATING)
        }
        return Pair(false, SortOption.AZ)
    }

    /**
     * setResult comes before finish so the caller gets RESULT_OK together with the "sortChoice"
     * ordinal that RecipeSortContract.parseResult reads.
     */
    private fun saveSortChoice(sortOption: SortOption) {
        val returnIntent = Intent().apply {
            putExtra("sortChoice", sortOption.ordinal)
        }
        setResult(Activity.RESULT_OK, returnIntent)
        UserPreferencesManager.Recipes.setSortAlgorithm(sortOption, this)
        finish()
    }

}
