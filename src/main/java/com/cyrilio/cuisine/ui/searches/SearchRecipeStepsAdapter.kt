/*
 * Shows each step of a step group as one text row. bindRecipeStep reads the steps temperature
 * setting from user preferences on every bind. It runs the step text through
 * TemperatureUtils.convertTemperatureText with the chosen unit before display, so a changed
 * setting shows on rows bound afterwards.
 */
package com.cyrilio.cuisine.ui.searches

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.databinding.RecipeStepRowBinding
import com.cyrilio.cuisine.recipes.ParsedStep
import com.cyrilio.cuisine.utils.TemperatureUnit
import com.cyrilio.cuisine.utils.TemperatureUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager

class SearchRecipeStepsAdapter(
    private val context: Context,
    private val steps:Array<ParsedStep>)
    :RecyclerView.Adapter<SearchRecipeStepsAdapter.RecipeStepHolder>()
{
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeStepHolder {
        // inflate the layout file
        val binding = RecipeStepRowBinding.inflate(
            LayoutInflater.from(context),
            viewGroup, false)
        return RecipeStepHolder(context,binding)
    }

    override fun getItemCount(): Int {
        return steps.size
    }

    /**
     * The step at the same index in steps is bound; the array is fixed when the adapter is built.
     */
    override fun onBindViewHolder(recipeStepHolder: RecipeStepHolder, position: Int) {
        recipeStepHolder.bindRecipeStep(steps[position])
    }

    class RecipeStepHolder(val context: Context,val binding: RecipeStepRowBinding):
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        /**
         * Clicks are registered on the row, but onClick is empty, so a tap has no effect.
         */
        init {
            // handles the row being clicked
            binding.root.setOnClickListener(this)
        }

        fun bindRecipeStep(recipeStep:ParsedStep) {

            val stepsTemperatureSetting =
                UserPreferencesManager.UnitSettings.getRecipeStepsTemperatureSetting(context)

            var stepText = recipeStep.stepText
            // Only a stored value equal to Fahrenheit's rawValue selects Fahrenheit; any other
            // value, including a missing one, converts to Celsius.
            if (stepsTemperatureSetting == TemperatureUnit.Fahrenheit.rawValue) {
                stepText = TemperatureUtils.convertTemperatureText(stepText, TemperatureUnit.Fahrenheit)
            } else {
                stepText = TemperatureUtils.convertTemperatureText(stepText, TemperatureUnit.Celsius)
            }

            binding.stepTextView.text = stepText
        }

        override fun onClick(v: View?) {
        }
    }
}
