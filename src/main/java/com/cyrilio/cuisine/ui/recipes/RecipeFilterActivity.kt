/*
 * Lets the user edit recipe filter settings and hands the result back to the calling screen.
 * onCreate inflates the layout and labels the allergy chips with sorted allergy names. It then
 * reads an optional FilterOption from the "filterOption" extra and mirrors it onto the chip groups
 * through setCurrentFilterOptions. While the screen is open, the time-type chip group enables or
 * disables the duration chips. Tapping the save menu item runs saveFilterChoice, which rebuilds a
 * FilterOption from the chips, returns it under the same key with RESULT_OK and finishes.
 */
package com.cyrilio.cuisine.ui.recipes

import android.icu.text.Normalizer
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.allViews
import com.google.android.material.chip.Chip
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.databinding.ActivityRecipeFilterBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.UserManager

class RecipeFilterActivity : CuisineAppCompatActivity() {
    private lateinit var binding: ActivityRecipeFilterBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipeFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        binding.toolbar?.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Allergy chips are labelled in case-insensitive order of their localized names
        val allergies = RecipeAllergy.allValues().sortedWith { it1, it2 ->
            Normalizer.compare(getString(it1.stringId), getString(it2.stringId), Normalizer.COMPARE_IGNORE_CASE)
        }

        // Only Chip views advance this index, so the nth chip in view order gets the nth sorted
        // allergy. allViews also yields the group itself and any non-chip children, which are
        // skipped. The layout must not hold more chips than there are allergy values, or the index
        // runs past the list.
        var allergyIndex = 0
        binding.allergiesChipGroup.allViews.forEach {
            if (it is Chip) {
                it.text = getString(allergies[allergyIndex].stringId)
                // Allergy chips track their state with isSelected rather than the checked state,
                // and setCurrentFilterOptions and saveFilterChoice both use isSelected, so all
                // three must stay in step.
                it.setOnClickListener { chip ->
                    chip.isSelected = !chip.isSelected
                }
                allergyIndex++
            }
        }

        // The label and the chips are hidden together, but hidden chips keep their selection, and
        // saveFilterChoice still reads them.
        binding.allergiesTextView?.visibility = if (UserManager.hasAccessToAllergiesInfo) View.VISIBLE else View.GONE
        binding.allergiesChipGroup.visibility = if (UserManager.hasAccessToAllergiesInfo) View.VISIBLE else View.GONE

        // From API 33 the typed overload is used, and older versions cast the untyped result. A
        // missing extra gives null, which leaves the layout's default chip states.
        val option = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("filterOption", FilterOption::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("filterOption") as FilterOption?
        }

        option?.let {
            // This runs before the time-group listener is attached below, so its check() calls do
            // not trigger that listener.
            setCurrentFilterOptions(option)
        }

        binding.ingredientEditTextClearButton.setOnClickListener {
            binding.ingredientEditText.setText("")
        }

        // Acts only in single-selection mode with a chip checked. Picking the none chip disables
        // and unchecks the three duration chips, and any other time type re-enables them.
        binding.timeChipGroup.setOnCheckedStateChangeListener { _, checkedIds ->
            if (binding.timeChipGroup.isSingleSelection && checkedIds.isNotEmpty()) {
                if (checkedIds.first() == R.id.noneTimeChip) {
                    disableEnableTimeChips(false)
                } else {
                    disableEnableTimeChips(true)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.recipe_filters_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.nav_save) {
            saveFilterChoice()
        }
        // Save falls through to the superclass, so the base class still sees every item, including
        // navigation.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Disabling also unchecks the duration chips, so a duration is never left checked under the
     * none time type.
     */
    private fun disableEnableTimeChips(value: Boolean) {
        binding.less30TimeChip.isEnabled = value
        binding.thirtyTo60TimeChip.isEnabled = value
        binding.greater60TimeChip.isEnabled = value

        if (value == false) {
            binding.less30TimeChip.isChecked = false
            binding.thirtyTo60TimeChip.isChecked = false
            binding.greater60TimeChip.isChecked = false
        }
    }

    private fun setCurrentFilterOptions(currentFilterOption: FilterOption) {
        binding.ingredientEditText.setText(currentFilterOption.ingredientName)
        when (currentFilterOption.type) {
            RecipeFilteringType.None -> binding.timeChipGroup.check(R.id.noneTimeChip)
            RecipeFilteringType.CookingTime -> binding.timeChipGroup.check(R.id.cookingTimeChip)
            RecipeFilteringType.PreparationTime -> binding.timeChipGroup.check(R.id.prepTimeChip)
            RecipeFilteringType.TotalTime -> binding.timeChipGroup.check(R.id.totalTimeChip)
            else -> {}
        }

        // The time-group listener is not attached yet, so the duration chips are enabled here
        // directly for any type other than None.
        if (currentFilterOption.type != RecipeFilteringType.None) {
            disableEnableTimeChips(true)

            when (currentFilterOption.duration) {
                RecipeFilteringDuration.Between30to60mins -> binding.timeDurationChipGroup.check(R.id.thirtyTo60TimeChip)
                RecipeFilteringDuration.LessThan30mins -> binding.timeDurationChipGroup.check(R.id.less30TimeChip)
                RecipeFilteringDuration.MoreThan60mins -> binding.timeDurationChipGroup.check(R.id.greater60TimeChip)

                else -> {}
            }
        }

        when (currentFilterOption.ingredientAvailability) {
            RecipeFilteringIngredientAvailability.All -> binding.ingredientAvailabilityChipGroup.check(R.id.allChip)
            RecipeFilteringIngredientAvailability.AtLeastHalf -> binding.ingredientAvailabilityChipGroup.check(R.id.fiftyPercentChip)
            RecipeFilteringIngredientAvailability.Most -> binding.ingredientAvailabilityChipGroup.check((R.id.mostChip))
            RecipeFilteringIngredientAvailability.None -> binding.ingredientAvailabilityChipGroup.check(R.id.noAvailabilityFilteringChip)

            else -> {}
        }

        when (currentFilterOption.minimumRating) {
            RecipeFilteringMinimumRating.None -> binding.ratingChipGroup.check(R.id.noRatingFilteringChip)
            RecipeFilteringMinimumRating.ThreeStarsPlus -> binding.ratingChipGroup.check(R.id.threeStarsChip)
            RecipeFilteringMinimumRating.FourStarsPlus -> binding.ratingChipGroup.check(R.id.fourStarsChip)
            RecipeFilteringMinimumRating.FiveStars -> binding.ratingChipGroup.check(R.id.fiveStarsChip)

            else -> {}
        }

        // Chip text was set from localized strings in onCreate, so RecipeAllergy.from with this
        // context maps it back to an allergy. A chip is selected only if that allergy is in the
        // exclusion list.
        binding.allergiesChipGroup.allViews.forEach {
            if (it is Chip) {
                it.isSelected = currentFilterOption.allergyExclusions.contains(RecipeAllergy.from(it.text.toString(), this))
            }
        }
    }

    private fun saveFilterChoice() {
        // Starts from a fresh FilterOption, so any field whose chip group has nothing checked
        // keeps the default that FilterOption sets.
        val option = FilterOption()
        when (binding.timeChipGroup.checkedChipId) {
            R.id.noneTimeChip -> option.type = RecipeFilteringType.None
            R.id.cookingTimeChip -> option.type = RecipeFilteringType.CookingTime
            R.id.prepTimeChip -> option.type = RecipeFilteringType.PreparationTime
            R.id.totalTimeChip -> option.type = RecipeFilteringType.TotalTime

            else -> {}
        }

        // Duration is read only when the time type is not none. checkedChipId is View.NO_ID when
        // no time chip is checked, and that also passes this test. For example, cookingTimeChip
        // with less30TimeChip checked gives type CookingTime and duration LessThan30mins.
        if (binding.timeChipGroup.checkedChipId != R.id.noneTimeChip) {
            when (binding.timeDurationChipGroup.checkedChipId) {
                R.id.thirtyTo60TimeChip -> option.duration = RecipeFilteringDuration.Between30to60mins
                R.id.less30TimeChip -> option.duration = RecipeFilteringDuration.LessThan30mins
                R.id.greater60TimeChip -> option.duration = RecipeFilteringDuration.MoreThan60mins

                else -> {}
            }
        }

        when (binding.ingredientAvailabilityChipGroup.checkedChipId) {
            R.id.allChip -> option.ingredientAvailability = RecipeFilteringIngredientAvailability.All
            R.id.fiftyPercentChip -> option.ingredientAvailability = RecipeFilteringIngredientAvailability.AtLeastHalf
            R.id.mostChip -> option.ingredientAvailability = RecipeFilteringIngredientAvailability.Most
            R.id.noAvailabilityFilteringChip -> option.ingredientAvailability = RecipeFilteringIngredientAvailability.None

            else -> {}
        }

        when (binding.ratingChipGroup.checkedChipId) {
            R.id.noRatingFilteringChip -> option.minimumRating = RecipeFilteringMinimumRating.None
            R.id.threeStarsChip -> option.minimumRating = RecipeFilteringMinimumRating.ThreeStarsPlus
            R.id.fourStarsChip -> option.minimumRating = RecipeFilteringMinimumRating.FourStarsPlus
            R.id.fiveStarsChip -> option.minimumRating = RecipeFilteringMinimumRating.FiveStars

            else -> {}
        }

        option.ingredientName = binding.ingredientEditText.text.toString()
        // The exclusion list is emptied before refilling, so it holds only the chips selected on
        // screen.
        option.allergyExclusions.clear()

        // Only selected Chip views count. Text that RecipeAllergy.from cannot map gives null and
        // is skipped, so only recognised allergies are added.
        binding.allergiesChipGroup.allViews.filter { it is Chip && it.isSelected }.forEach {
            val allergy = RecipeAllergy.from((it as Chip).text.toString(), this)
            allergy?.let {
                option.allergyExclusions.add(allergy)
            }
        }

        val returnIntent = Intent()
        // It uses the same "filterOption" key that onCreate reads, so the caller can pass this
        // result back in to reopen the screen with these choices.
        returnIntent.putExtra("filterOption", option)
        setResult(RESULT_OK, returnIntent)
        this@RecipeFilterActivity.finish()
    }
}
