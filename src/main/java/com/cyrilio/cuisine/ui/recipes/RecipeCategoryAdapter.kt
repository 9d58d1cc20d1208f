/*
 * Displays recipe categories in a RecyclerView, filling each row from the category's string,
 * drawable and limited-offer flag. Each holder keeps the category it last bound, so a tap opens
 * RecipesFromCategoryActivity for that category.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.databinding.RecipeCategoryItemRowBinding

class RecipeCategoryAdapter(private val context: Context, private val categories: Array<RecipeCategory>) : RecyclerView.Adapter<RecipeCategoryAdapter.RecipeCategoryHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeCategoryHolder {
        val binding = RecipeCategoryItemRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return RecipeCategoryHolder(context, binding)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: RecipeCategoryHolder, position: Int) {
        holder.bindCategory(categories[position])
    }

    class RecipeCategoryHolder(val context: Context, val binding: RecipeCategoryItemRowBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        /**
         * Null until bindCategory runs; rebinding on recycle replaces it, so a click uses the
         * row's current category.
         */
        private var category: RecipeCategory? = null
        override fun onClick(v: View) {
            val intent = Intent(v.context, RecipesFromCategoryActivity::class.java)
            // If the row was never bound, the activity starts without the recipeCategoryId extra.
            category?.let {
                intent.putExtra("recipeCategoryId", it.rawValue)
            }
            context.startActivity(intent)
        }

        init {
            // One listener per holder, registered once at creation rather than on every bind.
            binding.root.setOnClickListener(this)
        }

        fun bindCategory(category: RecipeCategory) {
            this.category = category
            binding.limitedOffer.visibility = if (category.isLimitedTimeOffer) View.VISIBLE else View.GONE
            if (category.isLimitedTimeOffer) {
                binding.limitedOffer.text = context.getString(R.string.limitedOffer)
            } else {
                // Text is cleared because a recycled holder may still carry the offer label from a
                // previous category.
                binding.limitedOffer.text = ""
            }
            binding.categoryImage.setImageDrawable(ContextCompat.getDrawable(context, category.drawableId))
            binding.categoryName.text = context.getString(category.stringId)
        }
    }
}
