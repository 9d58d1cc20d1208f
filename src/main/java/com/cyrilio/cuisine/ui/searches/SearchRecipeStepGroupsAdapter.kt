/*
 * Lists a recipe's step groups, one row per group in stepGroups order. Each row shows the group
 * name, or hides the name view when the name is empty. Each row also holds a nested vertical
 * RecyclerView whose SearchRecipeStepsAdapter is built from that group's steps. A fresh nested
 * adapter and layout manager are set on every bind, so a recycled row never keeps the previous
 * group's steps. Row clicks are registered, but the handler does nothing.
 */
package com.cyrilio.cuisine.ui.searches

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.databinding.RecipeStepGroupRowBinding
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.recipes.ParsedStepGroup

class SearchRecipeStepGroupsAdapter(
    private val context: Context,
    private val recipe: ParsedRecipe)
    :RecyclerView.Adapter<SearchRecipeStepGroupsAdapter.RecipeStepGroupHolder>()
{
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeStepGroupHolder {
        // inflate the layout file
        val binding = RecipeStepGroupRowBinding.inflate(
            LayoutInflater.from(context),
            viewGroup, false)
        return RecipeStepGroupHolder(binding)
    }

    override fun getItemCount(): Int {
        // stepGroups is copied to an array on each call, and the count is simply its size.
        return recipe.stepGroups.toTypedArray().size
    }

    override fun onBindViewHolder(recipeStepGroupHolder: RecipeStepGroupHolder, position: Int) {
        recipeStepGroupHolder.bindRecipeStepGroup(context,recipe.stepGroups.toTypedArray()[position])
    }

    class RecipeStepGroupHolder(val binding: RecipeStepGroupRowBinding):
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            // handles the row being clicked
            binding.root.setOnClickListener(this)
        }

        fun bindRecipeStepGroup(context: Context,recipeStepGroup:ParsedStepGroup) {

            if (recipeStepGroup.name.isNotEmpty()) {
                binding.stepGroupNameTextView.text = recipeStepGroup.name
                binding.stepGroupNameTextView.visibility = View.VISIBLE
            } else {
                // Clearing the text as well as hiding the view keeps a recycled row from holding
                // the previous group's name.
                binding.stepGroupNameTextView.text = ""
                binding.stepGroupNameTextView.visibility = View.GONE
            }

            val stepsAdapter = SearchRecipeStepsAdapter(context, recipeStepGroup.steps.toTypedArray())
            binding.stepsRecyclerView.adapter = stepsAdapter
            val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            binding.stepsRecyclerView.layoutManager = layoutManager
        }

        override fun onClick(v: View?) {
        }
    }
}
