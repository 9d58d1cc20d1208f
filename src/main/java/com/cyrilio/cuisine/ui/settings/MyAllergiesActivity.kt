/*
 * Builds a settings screen that ties three category switches and up to twelve per-allergy rows to
 * stored user preferences. On creation it inflates the view binding, reads each saved flag into
 * its switch, and only then attaches listeners that write every toggle straight back through
 * UserPreferencesManager.Allergies. Allergies are sorted by their localized names, and the sorted
 * position picks which fixed layout row shows each one.
 */
package com.cyrilio.cuisine.ui.settings

import android.icu.text.Normalizer
import android.os.Bundle
import com.google.android.material.switchmaterial.SwitchMaterial
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.databinding.ActivityMyAllergiesBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager
import android.widget.TextView

/**
 * Allows user to decide which allergies he wants to be notified about and which he doesn't
 */
class MyAllergiesActivity : CuisineAppCompatActivity() {
    /**
     * Set in onCreate before any use; reading it earlier throws because it is lateinit.
     */
    private lateinit var binding: ActivityMyAllergiesBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMyAllergiesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // Routes the toolbar's navigation icon through the back dispatcher, so any registered back
        // callbacks run just as they do for the system back gesture.
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.recipeAllergySwitch.isChecked =
            UserPreferencesManager.Allergies.getRecipeAllergiesDisplayed(this)
        binding.barcodesAllergySwitch.isChecked =
            UserPreferencesManager.Allergies.getBarcodesAllergiesDisplayed(this)
        binding.couponsAllergySwitch.isChecked =
            UserPreferencesManager.Allergies.getCouponsAllergiesDisplayed(this)

        // These listeners are attached after the saved states were applied above, so restoring the
        // switches does not write the same values back.
        binding.recipeAllergySwitch.setOnCheckedChangeListener { _, isChecked ->
            UserPreferencesManager.Allergies.setRecipesAllergiesDisplayed(
                isChecked,
                this,
            )
        }
        binding.barcodesAllergySwitch.setOnCheckedChangeListener { _, isChecked ->
            UserPreferencesManager.Allergies.setBarcodesAllergiesDisplayed(
                isChecked,
                this,
            )
        }
        binding.couponsAllergySwitch.setOnCheckedChangeListener { _, isChecked ->
            UserPreferencesManager.Allergies.setCouponsAllergiesDisplayed(
                isChecked,
                this,
            )
        }

        // Each comparison resolves both display strings and compares them ignoring case, so the
        // row order follows the current language and can change when the locale changes.
        val allergies = RecipeAllergy.allValues().sortedWith { allergy1, allergy2 ->
            val string1 = getString(allergy1.stringId)
            val string2 = getString(allergy2.stringId)
            Normalizer.compare(string1, string2, Normalizer.COMPARE_IGNORE_CASE)
        }
        for (allergy in allergies) {
            var allergyNameTextView: TextView? = null
            var allergySwitch: SwitchMaterial? = null
            // The sorted position selects the row: position 0 fills row 1 and position 11 fills
            // row 12. Any position of 12 or more matches no branch, so both views stay null and
            // that allergy is not shown.
            when (allergies.indexOf(allergy)) {
                0 -> {
                    allergyNameTextView = binding.allergyNameTextView1
                    allergySwitch = binding.allergySwitch1
                }

                1 -> {
                    allergyNameTextView = binding.allergyNameTextView2
                    allergySwitch = binding.allergySwitch2
                }

                2 -> {
                    allergyNameTextView = binding.allergyNameTextView3
                    allergySwitch = binding.allergySwitch3
                }

                3 -> {
                    allergyNameTextView = binding.allergyNameTextView4
                    allergySwitch = binding.allergySwitch4
                }

                4 -> {
                    allergyNameTextView = binding.allergyNameTextView5
                    allergySwitch = binding.allergySwitch5
                }

                5 -> {
                    allergyNameTextView = binding.allergyNameTextView6
                    allergySwitch = binding.allergySwitch6
                }

                6 -> {
                    allergyNameTextView = binding.allergyNameTextView7
                    allergySwitch = binding.allergySwitch7
                }

                7 -> {
                    allergyNameTextView = binding.allergyNameTextView8
                    allergySwitch = binding.allergySwitch8
                }

                8 -> {
                    allergyNameTextView = binding.allergyNameTextView9
                    allergySwitch = binding.allergySwitch9
                }

                9 -> {
                    allergyNameTextView = binding.allergyNameTextView10
                    allergySwitch = binding.allergySwitch10
                }

                10 -> {
                    allergyNameTextView = binding.allergyNameTextView11
                    allergySwitch = binding.allergySwitch11
                }

                11 -> {
                    allergyNameTextView = binding.allergyNameTextView12
                    allergySwitch = binding.allergySwitch12
                }
            }
            // The safe calls make an allergy with no matching row a no-op instead of a crash.
            allergyNameTextView?.text = getString(allergy.stringId)
            allergySwitch?.isChecked = RecipeAllergy.isAllergyNotificationOn(allergy, this)
            // Each lambda captures the allergy of its own loop pass, so the switch in row n always
            // saves under that allergy's userPrefrencesKey.
            allergySwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
                UserPreferencesManager.Allergies.setAllergyNotificationOn(
                    allergy.userPrefrencesKey,
                    isChecked,
                    this,
                )
            }
        }
    }
}
