/*
 * Lists recipe categories as tappable rows that show the localized name and a checked or empty
 * circle. Each holder remembers the category last bound to it. A tap flips that object's
 * isSelected flag in place and swaps the icon, so the activity that passed in the array reads the
 * selections straight from it.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.databinding.RecipeCategorySelectionItemRowBinding

class RecipeCategoriesSelectionAdapter(
    private val context: Context,
    private val categories: Array<RecipeCategory>) : RecyclerView.Adapter<RecipeCategoriesSelectionAdapter.RecipeCategorySelectionHolder>() {

    class RecipeCategorySelectionHolder(
        val context: Context,
        val binding: RecipeCategorySelectionItemRowBinding
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        /**
         * Null until the first bind, so an earlier tap does nothing; replaced whenever the holder
         * is recycled for another position.
         */
        private var category: RecipeCategory? = null

        init {
            // Registered once per holder at creation and reused across rebinds; the whole row
            // reacts to taps, not just the icon.
            binding.root.setOnClickListener(this)
        }

        fun bindCategory(context: Context, category: RecipeCategory) {
            this.category = category
            binding.categoryName.text = context.getString(category.stringId)
            // The icon is derived from isSelected on every bind, so a recycled row never keeps
            // another category's check mark.
            if (category.isSelected) {
                binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked))
            } else {
                binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle))
            }
        }

        override fun onClick(v: View) {
            // Clicking on the row will invert this category's selection
            val category = category ?: return
            // Changing the shared object keeps the choice across scrolling and is what saving
            // later collects.
            category.isSelected = !category.isSelected
            if (category.isSelected) {
                binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked))
            } else {
                binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle))
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int): RecipeCategorySelectionHolder {
        // Create a new view, which defines the UI of the list item
        // Inflate the row using the view binding
        val binding = RecipeCategorySelectionItemRowBinding.inflate(
            LayoutInflater.from(context), viewGroup, false)
        return RecipeCategorySelectionHolder(context, binding)
    }

    override fun getItemCount(): Int {
        // One row per category in the array.
        return categories.count()
    }

    override fun onBindViewHolder(holder: RecipeCategorySelectionHolder, position: Int) {
        // Get element from the dataset at this position
        // Replace the contents of the view with that element
        val category = categories[position]
        holder.bindCategory(context, category)
    }
}
