/*
 * Shows and saves the user's choices for ingredient unit system and step temperature unit, and
 * lists example imperial-to-metric conversions for volume or weight. Saved preferences are read
 * first to check the matching chips, and the chip-group listeners are attached only afterwards, so
 * restoring the screen writes nothing back. Each later chip change calls
 * UserPreferencesManager.UnitSettings to save the choice, and ingredient changes also update the
 * details text. Changes in the volume/weight chip group rebuild the RecyclerView from one of two
 * string lists, each starting with a header row that the adapter shows in bold.
 */
package com.cyrilio.cuisine.ui.settings

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivityMeasurementUnitsBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.IngredientsUnitSystem
import com.cyrilio.cuisine.utils.TemperatureUnit
import com.cyrilio.cuisine.utils.UserPreferencesManager

class MeasurementUnitsActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityMeasurementUnitsBinding
    /**
     * Each list holds an "Imperial - Metric" header followed by "imperial - metric" pairs; the
     * adapter splits every entry on "-".
     */
    private val volumeConversions = mutableListOf<String>()
    private val weightConversions = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMeasurementUnitsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Build the conversions list
        volumeConversions.add("${getString(R.string.imperial)} - ${getString(R.string.metric)}")
        volumeConversions.add(getString(R.string.uomVolumeConversion1))
        volumeConversions.add(getString(R.string.uomVolumeConversion2))
        volumeConversions.add(getString(R.string.uomVolumeConversion3))
        volumeConversions.add(getString(R.string.uomVolumeConversion4))
        volumeConversions.add(getString(R.string.uomVolumeConversion5))

        weightConversions.add("${getString(R.string.imperial)} - ${getString(R.string.metric)}")
        weightConversions.add(getString(R.string.uomWeightConversion1))
        weightConversions.add(getString(R.string.uomWeightConversion2))
        weightConversions.add(getString(R.string.uomWeightConversion3))

        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Set previous values in UI
        val currentUnitSetting = UserPreferencesManager.UnitSettings.getRecipeIngredientsUnitSetting(this)
        // If the stored value matches none of the three systems, no chip is checked and the
        // details text keeps its layout value.
        if (currentUnitSetting == IngredientsUnitSystem.Default.rawValue) {
            binding.defaultUnitsChip.isChecked = true
            binding.unitDetailsTextView.text = getString(R.string.defaultDetails)
        } else if (currentUnitSetting == IngredientsUnitSystem.Imperial.rawValue) {
            binding.imperialUnitsChip.isChecked = true
            binding.unitDetailsTextView.text = getString(R.string.imperialDetails)
        } else if (currentUnitSetting == IngredientsUnitSystem.Metric.rawValue) {
            binding.metricUnitsChip.isChecked = true
            binding.unitDetailsTextView.text = getString(R.string.metricDetails)
        }
        val currentTempSetting = UserPreferencesManager.UnitSettings.getRecipeStepsTemperatureSetting(this)
        // Any value other than Fahrenheit, including one that was never saved, shows Celsius.
        if (currentTempSetting == TemperatureUnit.Fahrenheit.rawValue) {
            binding.fahrenheitChip.isChecked = true
        } else {
            binding.celsiusChip.isChecked = true
        }

        // Listeners are attached after the restore above, so the programmatic isChecked calls do
        // not trigger a save.
        binding.unitsChipGroup.setOnCheckedStateChangeListener { group, checkedIds ->
            if (binding.unitsChipGroup.isSingleSelection && checkedIds.isNotEmpty()) {
                when (checkedIds.first()) {
                    R.id.imperialUnitsChip -> {
                        UserPreferencesManager.UnitSettings.setRecipeIngredientsUnitSetting(IngredientsUnitSystem.Imperial.rawValue, this)
                        binding.unitDetailsTextView.text = getString(R.string.imperialDetails)
                    }
                    R.id.metricUnitsChip-> {
                        UserPreferencesManager.UnitSettings.setRecipeIngredientsUnitSetting(IngredientsUnitSystem.Metric.rawValue, this)
                        binding.unitDetailsTextView.text = getString(R.string.metricDetails)
                    }
                    else -> {
                        UserPreferencesManager.UnitSettings.setRecipeIngredientsUnitSetting(IngredientsUnitSystem.Default.rawValue, this)
                        binding.unitDetailsTextView.text = getString(R.string.defaultDetails)
                    }
                }
            }
        }

        binding.temperatureChipGroup.setOnCheckedStateChangeListener { group, checkedIds ->
            if (binding.temperatureChipGroup.isSingleSelection && checkedIds.isNotEmpty()) {
                when (checkedIds.first()) {
                    R.id.fahrenheitChip -> {
                        UserPreferencesManager.UnitSettings.setRecipeStepsTemperatureSetting(TemperatureUnit.Fahrenheit.rawValue, this)
                    }
                    else -> {
                        UserPreferencesManager.UnitSettings.setRecipeStepsTemperatureSetting(TemperatureUnit.Celsius.rawValue, this)
                    }
                }
            }
        }

        // Only the selection state is read, inside showConversions, so the lambda arguments are
        // unused.
        binding.unitSystemChipGroup.setOnCheckedStateChangeListener { group, checkedIds -> showConversions() }

        // This is done after the listener is attached, so the resulting check change can fill the
        // list through showConversions.
        binding.volumeChip.isChecked = true
    }

    private fun showConversions() {
        // Any other id, including no checked chip, falls through to the weight list.
        if (binding.unitSystemChipGroup.checkedChipId == R.id.volumeChip) {
            showConversions(volumeConversions)
        } else {
            showConversions(weightConversions)
        }
    }

    /**
     * Each call creates a new adapter and layout manager, replacing the current list rather than
     * updating it.
     */
    private fun showConversions(conversions: List<String>) {
        val adapter = MeasurementUnitsAdapter(this, conversions)
        binding.examplesRecyclerView.adapter = adapter
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.examplesRecyclerView.layoutManager = linearLayoutManager
    }
}
