/*
 * Shows one step group's steps as numbered rows. Each bind looks up the step whose stepNumber
 * equals the row position plus one and picks its text for the app's current language. It then
 * rewrites the temperatures in that text to the unit saved in user preferences before display.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrilio.cuisine.data.RecipeStep
import com.cyrilio.cuisine.databinding.RecipeStepRowBinding
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.TemperatureUnit
import com.cyrilio.cuisine.utils.TemperatureUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager

class RecipeStepsAdapter(
    private val context: Context,
    private val steps: Array<RecipeStep>
) : RecyclerView.Adapter<RecipeStepsAdapter.RecipeStepHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeStepHolder {
        val binding = RecipeStepRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return RecipeStepHolder(context, binding)
    }

    override fun getItemCount(): Int {
        return steps.size
    }

    override fun onBindViewHolder(holder: RecipeStepHolder, position: Int) {
        // Position 0 binds stepNumber 1, so numbers must run from 1 to size with no gaps. first
        // throws NoSuchElementException when no step matches; for example, steps numbered 1, 2, 4
        // fail at position 2.
        holder.bindRecipeStep(steps.first { it.stepNumber == position + 1 })
    }

    class RecipeStepHolder(val context: Context, val binding: RecipeStepRowBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            binding.root.setOnClickListener(this)
        }
        fun bindRecipeStep(recipeStep: RecipeStep) {
            val text = when (LanguageUtils.currentAppLanguage()) {
                Language.FRENCH -> recipeStep.textFrench
                Language.FRENCH_EUROPE -> recipeStep.textFrenchEurope
                Language.ENGLISH -> recipeStep.textEnglish
            }

            val temperatureUnitSetting = UserPreferencesManager.UnitSettings.getRecipeStepsTemperatureSetting(context)

            // Only a stored value equal to Fahrenheit's raw value selects Fahrenheit, and any
            // other stored value falls to Celsius.
            val convertedText = when (temperatureUnitSetting) {
                TemperatureUnit.Fahrenheit.rawValue -> TemperatureUtils.convertTemperatureText(text, TemperatureUnit.Fahrenheit)
                else -> TemperatureUtils.convertTemperatureText(text, TemperatureUnit.Celsius)
            }

            // The label is the number followed by a period, for example "3.".
            binding.stepNumberTextView.text = "${recipeStep.stepNumber}."
            binding.stepTextView.text = convertedText
        }

        override fun onClick(v: View) {
        }
    }
}
