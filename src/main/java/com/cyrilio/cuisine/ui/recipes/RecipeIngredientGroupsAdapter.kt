/*
 * Lists a recipe's ingredient groups as rows, each row holding a nested vertical list built by
 * RecipeIngredientsAdapter from that group's ingredients. The quantity multiplier, grocery view
 * model, allergy results and listener are passed unchanged into every row, so they stay fixed for
 * the adapter's life and changing them means building a new adapter. Rows are ordered by
 * ingredientGroupNumber at bind time, not by their order in the recipe's list.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.databinding.RecipeIngredientGroupRowBinding
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeAllergyResult
import timber.log.Timber

class RecipeIngredientGroupsAdapter(
    private val context: Context,
    private val recipe: Recipe?,
    private val recipeQtyMultiplier: Float,
    private val groceryItemViewModel: GroceryItemViewModel?,
    private val allergyResults: List<RecipeAllergyResult>?,
    private val listener: RecipeDetailsModifier?) : RecyclerView.Adapter<RecipeIngredientGroupsAdapter.RecipeIngredientGroupHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeIngredientGroupHolder {
        val binding = RecipeIngredientGroupRowBinding.inflate(LayoutInflater.from(context),
                                                            viewGroup,
                                                             false)
        return RecipeIngredientGroupHolder(binding, listener)
    }

    /**
     * A null recipe or null group list shows no rows, which matches onBindViewHolder doing nothing
     * when recipe is null.
     */
    override fun getItemCount(): Int {
        return if (recipe?.ingredientGroups != null) {
            recipe.ingredientGroups.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecipeIngredientGroupHolder, position: Int) {
        // Any exception while binding is logged at debug level and swallowed, so the row keeps
        // whatever it showed before.
        try {
            if (recipe != null) {
                // Ingredient groups are shown in order of their ingredient group number
                val ingredientGroup = recipe.ingredientGroups
                    .sortedBy { it.ingredientGroupNumber }[position]
                holder.bindRecipeIngredientGroup(context, recipe, ingredientGroup, recipeQtyMultiplier, groceryItemViewModel, allergyResults)
            }
        } catch (exception: NoSuchElementException) {
            Timber.d(exception.localizedMessage)
        } catch (exception: Exception) {
            Timber.d(exception.localizedMessage)
        }
    }

    /**
     * Keeps the listener only to hand it to each nested RecipeIngredientsAdapter it builds.
     */
    class RecipeIngredientGroupHolder(val binding: RecipeIngredientGroupRowBinding, private val listener: RecipeDetailsModifier?) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            binding.root.setOnClickListener(this)
        }

        fun bindRecipeIngredientGroup(context: Context,
                                 recipe: Recipe,
                                 recipeIngredientGroup: RecipeIngredientGroup,
                                 recipeQtyMultiplier: Float,
                                 groceryItemViewModel: GroceryItemViewModel?,
                                 allergyResults: List<RecipeAllergyResult>?)
        {
            // An empty name in the chosen language hides the heading even if the other language
            // has a name.
            val recipeIngredientGroupName = if (LanguageUtils.isAppFrench()) {
                recipeIngredientGroup.nameFrench
            } else {
                recipeIngredientGroup.nameEnglish
            }
            if (recipeIngredientGroupName.isNotEmpty()) {
                binding.ingredientGroupNameTextView.text = recipeIngredientGroupName
                binding.ingredientGroupNameTextView.visibility = View.VISIBLE
            } else {
                // Text is cleared as well as hidden so a recycled row keeps no earlier group's
                // name.
                binding.ingredientGroupNameTextView.text = ""
                binding.ingredientGroupNameTextView.visibility = View.GONE
            }
            // A new nested adapter and layout manager are built on every bind. The ingredients are
            // copied into a new array, so later changes to the group's list are not seen until the
            // row is bound again.
            val recipeIngredientsAdapter = RecipeIngredientsAdapter(context, recipe,
                                                                    recipeIngredientGroup.ingredients.toTypedArray(),
                                                                    recipeQtyMultiplier,
                                                                    groceryItemViewModel,
                                                                    allergyResults,
                                                                    listener)
            binding.ingredientsRecyclerView.adapter = recipeIngredientsAdapter
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            binding.ingredientsRecyclerView.layoutManager = layoutManager
        }

        override fun onClick(v: View) {
            // Nothing to do here.
        }
    }

}
