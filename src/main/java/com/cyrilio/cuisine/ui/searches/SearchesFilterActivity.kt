/*
 * Edits a SearchFilterOption that arrives under "searchFilters" and sends it back as the result
 * under the same key. onCreate reads the incoming options and loads the search engines sorted by
 * header text, ignoring case. It then checks the chips that match the stored time type, duration
 * and minimum rating, and builds one website chip per engine. Website chips flip the isSelected
 * flag on the engine objects. The save menu action reads those flags and the three chip groups
 * back into the options and then finishes. The toolbar navigation button returns the options
 * without the on-screen edits, because only the save action writes them.
 */
package com.cyrilio.cuisine.ui.searches

import android.content.Intent
import android.icu.text.Normalizer
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivitySearchFilterBinding
import com.cyrilio.cuisine.recipes.RecipeSearchEngine
import com.cyrilio.cuisine.recipes.RecipeSearchManager
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringDuration
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringMinimumRating
import com.cyrilio.cuisine.ui.recipes.RecipeFilteringType

class SearchesFilterActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivitySearchFilterBinding

    /**
     * A sorted copy of the engines; each engine's isSelected flag holds the selection state of its
     * website chip.
     */
    private var recipeSearchEngines: Array<RecipeSearchEngine>? = null

    private var searchFilterOptions = SearchFilterOption()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySearchFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // The lambda reads searchFilterOptions only when tapped, so it returns the value assigned
        // below, not the default created with the field.
        binding.toolbar.setNavigationOnClickListener {
            val resultIntent = Intent()
            resultIntent.putExtra("searchFilters", searchFilterOptions)
            setResult(RESULT_OK, resultIntent)
            onBackPressedDispatcher.onBackPressed()
        }

        // API 33 (TIRAMISU) provides the typed getSerializableExtra, and older versions use the
        // untyped call with a safe cast. A missing or wrongly typed extra falls back to default
        // options.
        searchFilterOptions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    "searchFilters", SearchFilterOption::class.java
                ) ?: SearchFilterOption()
            } else {
                intent.getSerializableExtra("searchFilters") as? SearchFilterOption ?: SearchFilterOption()
            }

        recipeSearchEngines = RecipeSearchManager.getSearchEngines()
            .sortedWith { website1: RecipeSearchEngine, website2: RecipeSearchEngine ->
            Normalizer.compare(website1.headerText, website2.headerText, Normalizer.COMPARE_IGNORE_CASE)
        }.toTypedArray()

        binding.timeChipGroup.check(
            when (searchFilterOptions.type) {
                RecipeFilteringType.None -> {
                    R.id.noneTimeChip
                }

                RecipeFilteringType.CookingTime -> {
                    R.id.cookingTimeChip
                }

                RecipeFilteringType.PreparationTime -> {
                    R.id.prepTimeChip
                }

                RecipeFilteringType.TotalTime -> {
                    R.id.totalTimeChip
                }
            }
        )
        // Duration chips are enabled here only when a time type is stored; otherwise they keep
        // whatever state the layout gives them.
        if (searchFilterOptions.type != RecipeFilteringType.None) {
            disableEnableTimeChips(true)
        }
        // Choosing None disables and unchecks the duration chips, and any other type enables them;
        // an empty id list, meaning nothing is checked, changes nothing.
        binding.timeChipGroup.setOnCheckedStateChangeListener { _: ChipGroup, ids: List<Int> ->
            if (binding.timeChipGroup.isSingleSelection) {
                if (ids.isNotEmpty()) {
                    val id = ids.first()
                    if (id == R.id.noneTimeChip) {
                        disableEnableTimeChips(false)
                    } else {
                        disableEnableTimeChips(true)
                    }
                }
            }
        }
        // Duration has no None case, so one duration chip is checked here even when the time type
        // is None.
        binding.timeDurationChipGroup.check(
            when (searchFilterOptions.duration) {
                RecipeFilteringDuration.LessThan30mins -> {
                    R.id.less30TimeChip
                }

                RecipeFilteringDuration.Between30to60mins -> {
                    R.id.thirtyTo60TimeChip
                }

                RecipeFilteringDuration.MoreThan60mins -> {
                    R.id.greater60TimeChip
                }
            }
        )
        binding.ratingChipGroup.check(
            when (searchFilterOptions.minimumRating) {
                RecipeFilteringMinimumRating.None -> {
                    R.id.noRatingFilteringChip
                }

                RecipeFilteringMinimumRating.ThreeStarsPlus -> {
                    R.id.threeStarsChip
                }

                RecipeFilteringMinimumRating.FourStarsPlus -> {
                    R.id.fourStarsChip
                }

                RecipeFilteringMinimumRating.FiveStars -> {
                    R.id.fiveStarsChip
                }
            }
        )
        processSearchEngines(searchFilterOptions.recipeWebsites)
        binding.deselectAllButton.setOnClickListener {
            deselectAllWebsiteFilters()
        }
        binding.selectAllButton.setOnClickListener {
            selectAllWebsiteFilters()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.new_recipe_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_save -> {
                saveRecipeSearchEngines()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Disabling also unchecks all three chips, so a later save falls through to the else branch
     * and stores LessThan30mins.
     */
    private fun disableEnableTimeChips(newIsEnabled: Boolean) {
        binding.less30TimeChip.isEnabled = newIsEnabled
        binding.thirtyTo60TimeChip.isEnabled = newIsEnabled
        binding.greater60TimeChip.isEnabled = newIsEnabled
        if (newIsEnabled.not()) {
            binding.less30TimeChip.isChecked = false
            binding.thirtyTo60TimeChip.isChecked = false
            binding.greater60TimeChip.isChecked = false
        }
    }

    /**
     * Rebuilds every website chip from scratch. With null, every engine ends up unselected. With a
     * list, an engine is selected only if its header text is in it; for example, ["A"] selects
     * engine "A" and clears all others.
     */
    private fun processSearchEngines(selectedRecipeWebsites: ArrayList<String>? = null) {
        binding.websitesChipGroup.removeAllViews()
        recipeSearchEngines?.let {
            for (searchEngine in it) {
                searchEngine.isSelected = false
            }
            if (selectedRecipeWebsites != null) {
                for (searchEngine in it) {
                    searchEngine.isSelected = selectedRecipeWebsites.contains(searchEngine.headerText)
                }
            }
            for (searchEngine in it) {
                binding.websitesChipGroup.addView(
                    Chip(this).apply {
                        text = searchEngine.headerText
                        isCheckable = true
                        isChecked = searchEngine.isSelected
                        // The listener flips the flag instead of using the checked state it
                        // receives. This stays in step with the chip because isChecked was set
                        // before the listener was attached.
                        setOnCheckedChangeListener { _: CompoundButton, _: Boolean ->
                            searchEngine.isSelected = searchEngine.isSelected.not()
                        }
                    }
                )
            }
        }
    }

    /**
     * Calling with the default null clears every selection.
     */
    private fun deselectAllWebsiteFilters() {
        processSearchEngines()
    }

    /**
     * Selects every engine whose header text appears in a fresh call to getSearchEngines.
     */
    private fun selectAllWebsiteFilters() {
        processSearchEngines(
            RecipeSearchManager.getSearchEngines().map { it.headerText }.toCollection(ArrayList())
        )
    }

    /**
     * Collects the names of the selected websites. An empty selection shows an error and leaves
     * the previous recipeWebsites in place, but the method still goes on to store the time,
     * duration and rating and then finishes.
     */
    private fun saveRecipeSearchEngines() {
        val resultIntent = Intent()
        recipeSearchEngines?.let {
            val websites = it.filter { searchEngine ->
                searchEngine.isSelected
            }
            .map { searchEngine ->
                searchEngine.headerText
            }.toCollection(ArrayList())
            if (websites.isNotEmpty()) {
                searchFilterOptions.recipeWebsites = websites
            } else {
                showError(
                    getString(R.string.filterSearches),
                    getString(R.string.filterWebsiteEmpty)
                )
            }
        }
        // The None chip, or no checked chip at all (checkedChipId is then View.NO_ID), maps to
        // RecipeFilteringType.None.
        searchFilterOptions.type =
            when (binding.timeChipGroup.checkedChipId) {
                R.id.cookingTimeChip -> {
                    RecipeFilteringType.CookingTime
                }

                R.id.prepTimeChip -> {
                    RecipeFilteringType.PreparationTime
                }

                R.id.totalTimeChip -> {
                    RecipeFilteringType.TotalTime
                }

                else -> {
                    RecipeFilteringType.None
                }
            }
        // Anything other than the two longer ranges, including no checked chip, maps to
        // LessThan30mins.
        searchFilterOptions.duration =
            when (binding.timeDurationChipGroup.checkedChipId) {
                R.id.greater60TimeChip -> {
                    RecipeFilteringDuration.MoreThan60mins
                }

                R.id.thirtyTo60TimeChip -> {
                    RecipeFilteringDuration.Between30to60mins
                }

                else -> {
                    RecipeFilteringDuration.LessThan30mins
                }
            }

        searchFilterOptions.minimumRating =
            when (binding.ratingChipGroup.checkedChipId) {
                R.id.threeStarsChip -> {
                    RecipeFilteringMinimumRating.ThreeStarsPlus
                }

                R.id.fourStarsChip -> {
                    RecipeFilteringMinimumRating.FourStarsPlus
                }

                R.id.fiveStarsChip -> {
                    RecipeFilteringMinimumRating.FiveStars
                }

                else -> {
                    RecipeFilteringMinimumRating.None
                }
            }
        // The result uses the same key that onCreate reads, so the caller can pass this value
        // straight back in next time.
        resultIntent.putExtra("searchFilters", searchFilterOptions)
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
