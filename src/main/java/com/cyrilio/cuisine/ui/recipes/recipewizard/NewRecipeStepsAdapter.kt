/*
 * Renders a mixed array of step groups and steps as RecyclerView rows in the recipe wizard.
 * getItemViewType picks the row type from each element's class, onCreateViewHolder inflates the
 * matching binding and onBindViewHolder casts the element for that holder. Both row kinds show
 * English text only and report clicks with their adapter position to the shared
 * NewRecipeItemModifier.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrilio.cuisine.data.RecipeStep
import com.cyrilio.cuisine.data.RecipeStepGroup
import com.cyrilio.cuisine.databinding.NewRecipeGroupRowBinding
import com.cyrilio.cuisine.databinding.NewRecipeStepRowBinding

class NewRecipeStepsAdapter(private val context: Context, private val steps: Array<Any>, private val listener: NewRecipeItemModifier) : RecyclerView.Adapter<com.cyrilio.cuisine.ui.recipes.recipewizard.NewRecipeStepsAdapter.NewRecipeStepBaseViewHolder<*>>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NewRecipeStepBaseViewHolder<*> {
        // Any viewType other than TYPE_GROUP gets a step row.
        return if (viewType == TYPE_GROUP) {
            NewRecipeStepGroupHolder(NewRecipeGroupRowBinding.inflate(LayoutInflater.from(context), viewGroup, false), listener)
        } else {
            NewRecipeStepHolder(context, NewRecipeStepRowBinding.inflate(LayoutInflater.from(context), viewGroup, false), listener)
        }
    }

    override fun getItemCount(): Int {
        return steps.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only RecipeStepGroup maps to TYPE_GROUP; any other element is treated as a step.
        return if (steps[position] !is RecipeStepGroup) TYPE_STEP else TYPE_GROUP
    }

    override fun onBindViewHolder(holder: NewRecipeStepBaseViewHolder<*>, position: Int) {
        // The array must hold only RecipeStep and RecipeStepGroup, since anything else reaches the
        // RecipeStep cast and throws.
        if (holder is NewRecipeStepGroupHolder) {
            holder.bindItem(context, steps[position] as RecipeStepGroup)
        } else {
            (holder as NewRecipeStepHolder).bindItem(context, steps[position] as RecipeStep)
        }
    }

    abstract class NewRecipeStepBaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bindItem(context: Context, item: T)

    }

    class NewRecipeStepHolder(val context: Context, val binding: NewRecipeStepRowBinding, private val listener: NewRecipeItemModifier) : NewRecipeStepBaseViewHolder<RecipeStep>(binding.root), View.OnClickListener {

        private var step: RecipeStep? = null

        init {
            binding.root.setOnClickListener(this)
        }

        override fun bindItem(context: Context, item: RecipeStep) {
            step = item

            // Shows the English text regardless of the app language.
            binding.stepTextView.text = item.textEnglish

        }

        /**
         * Reports absoluteAdapterPosition at click time, so the listener gets the row's current
         * position, not the bind-time one.
         */
        override fun onClick(v: View) {
            listener.itemClick(absoluteAdapterPosition)
        }
    }

    class NewRecipeStepGroupHolder(val binding: NewRecipeGroupRowBinding, private val listener: NewRecipeItemModifier) : NewRecipeStepBaseViewHolder<RecipeStepGroup>(binding.root), View.OnClickListener {

        /**
         * Registered once at creation, so recycled rows keep the same click listener.
         */
        init {
            binding.root.setOnClickListener(this)
        }

        override fun bindItem(context: Context, item: RecipeStepGroup) {
            binding.groupTextView.text = item.nameEnglish
        }

        override fun onClick(v: View) {
            listener.itemClick(absoluteAdapterPosition)
        }

    }

    companion object {

        /**
         * Shared by getItemViewType and onCreateViewHolder; the values only need to differ.
         */
        private const val TYPE_GROUP = 0
        private const val TYPE_STEP = 1

    }

}
