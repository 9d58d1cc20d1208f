/*
 * Lists a recipe's step groups vertically. Each row shows the group's name in French or English,
 * following the app language, and a nested step list fed by a fresh RecipeStepsAdapter. On each
 * bind the groups are sorted by stepGroupNumber before indexing, so rows follow that number rather
 * than the stored order.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeStepGroup
import com.cyrilio.cuisine.databinding.RecipeStepGroupRowBinding
import com.cyrilio.cuisine.utils.LanguageUtils

import java.util.NoSuchElementException

class RecipeStepGroupsAdapter(
    private val context: Context,
    private val recipe: Recipe?
) : RecyclerView.Adapter<RecipeStepGroupsAdapter.RecipeStepGroupHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeStepGroupHolder {
        val binding = RecipeStepGroupRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return RecipeStepGroupHolder(binding)
    }

    override fun getItemCount(): Int {
        // A null recipe or a null step-group list gives zero rows.
        return recipe?.stepGroups?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecipeStepGroupHolder, position: Int) {
        try {
            // With groups numbered 2, 1, 3, position 0 binds group 1.
            recipe?.let {
                // Step groups are shown in order of their step group number
                holder.bindRecipeStepGroup(context, it.stepGroups.sortedBy { recipeStepGroup -> recipeStepGroup.stepGroupNumber }[position])
            }
        } catch (_: NoSuchElementException) {
        }
    }

    class RecipeStepGroupHolder(val binding: RecipeStepGroupRowBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        init {
            binding.root.setOnClickListener(this)
        }
        fun bindRecipeStepGroup(context: Context, recipeStepGroup: RecipeStepGroup) {
            val stepGroupNameTextView = binding.stepGroupNameTextView

            val stepGroupName = if (LanguageUtils.isAppFrench()) {
                recipeStepGroup.nameFrench
            } else {
                recipeStepGroup.nameEnglish
            }

            // Holders are reused, so the empty case clears the old text and uses GONE so the
            // header takes no space.
            if (stepGroupName.isNotEmpty()) {
                stepGroupNameTextView.text = stepGroupName
                stepGroupNameTextView.visibility = View.VISIBLE
            } else {
                stepGroupNameTextView.text = ""
                stepGroupNameTextView.visibility = View.GONE
            }

            // The adapter and layout manager are rebuilt on each bind so the nested list shows
            // only the group just bound.
            val adapter = RecipeStepsAdapter(context, recipeStepGroup.steps.toTypedArray())
            binding.stepsRecyclerView.adapter = adapter
            val llm = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            binding.stepsRecyclerView.layoutManager = llm
        }

        override fun onClick(v: View) {
        }
    }
}
