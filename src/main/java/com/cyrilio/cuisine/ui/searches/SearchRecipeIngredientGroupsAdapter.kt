/*
 * Shows a recipe's ingredient groups as rows, each with an optional title and its own nested
 * vertical list of ingredients. Binding a group builds a SearchRecipeIngredientsAdapter for that
 * group's ingredients and passes the same recipe and allergy results to every nested list.
 */
package com.cyrilio.cuisine.ui.searches

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.databinding.RecipeIngredientGroupRowBinding
import com.cyrilio.cuisine.recipes.ParsedIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.utils.RecipeAllergyResult

class SearchRecipeIngredientGroupsAdapter(
    private val context: Context,
    private val recipe: ParsedRecipe,
    private val allergyResults: List<RecipeAllergyResult>) : RecyclerView.Adapter<SearchRecipeIngredientGroupsAdapter.RecipeIngredientGroupHolder>() {

    class RecipeIngredientGroupHolder(
        val binding: RecipeIngredientGroupRowBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bindRecipeIngredient(context: Context,
                                 recipe: ParsedRecipe,
                                 recipeIngredientGroup: ParsedIngredientGroup,
                                 allergyResults: List<RecipeAllergyResult>) {

            // Configure the group name label, or hide it
            if (recipeIngredientGroup.name.isNotEmpty()) {
                binding.ingredientGroupNameTextView.text = recipeIngredientGroup.name
                binding.ingredientGroupNameTextView.visibility = View.VISIBLE
            } else {
                // The text is cleared as well as hidden, so a recycled row never carries over a
                // previous group's title.
                binding.ingredientGroupNameTextView.text = ""
                // GONE rather than INVISIBLE removes the title's space, so an unnamed group starts
                // straight with its ingredients.
                binding.ingredientGroupNameTextView.visibility = View.GONE
            }

            // Populate all the ingredients for that group
            recipeIngredientGroup.ingredients?.let {
                // A new nested adapter is created on every bind, so recycling a row replaces the
                // inner list rather than updating it.
                val recipeIngredientAdapter = SearchRecipeIngredientsAdapter(context,
                                                                             recipe,
                                                                             it.toTypedArray(),
                                                                             allergyResults)
                binding.ingredientsRecyclerView.adapter = recipeIngredientAdapter
                // setup the layout manager
                val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                binding.ingredientsRecyclerView.layoutManager = linearLayoutManager
            } ?: run {
                // With no ingredient list the inner adapter is cleared; otherwise a recycled row
                // would still show the previous group's ingredients. The old layout manager is
                // left in place.
                binding.ingredientsRecyclerView.adapter = null
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int): RecipeIngredientGroupHolder {
        // Create a new view, which defines the UI of the list item
        // Inflate the row using the view binding
        val binding = RecipeIngredientGroupRowBinding.inflate(
            LayoutInflater.from(context), viewGroup, false)
        return RecipeIngredientGroupHolder(binding)
    }

    override fun getItemCount(): Int {
        return recipe.ingredientGroups.size
    }

    override fun onBindViewHolder(holder: RecipeIngredientGroupHolder, position: Int) {
        // Get element from the dataset at this position
        // Replace the contents of the view with that element
        val recipeIngredientGroup = recipe.ingredientGroups.toTypedArray()[position]
        holder.bindRecipeIngredient(context,
                                    recipe,
                                    recipeIngredientGroup,
                                    allergyResults)
    }
}
