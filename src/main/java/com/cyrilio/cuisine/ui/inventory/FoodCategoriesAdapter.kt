/*
 * Shows a list of food category names and returns the one the user picks to the hosting activity.
 * Each row holder puts a checkmark on the currently selected category. Tapping a row sets the
 * activity result to that category and finishes the activity.
 */
package com.cyrilio.cuisine.ui.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrilio.cuisine.databinding.FoodCategoryItemRowBinding

class FoodCategoriesAdapter (private val context: Context,
                             private val foodCategories: Array<String>,
                             private val currentCategory: String?
): RecyclerView.Adapter<FoodCategoriesAdapter.FoodCategoryHolder>() {
    /**
     * The context must be an Activity, because onClick casts it to set the result and finish.
     */
    class FoodCategoryHolder(val context: Context,
                             val binding: FoodCategoryItemRowBinding,
                             private val currentCategory: String?
    )
        : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        private var foodCategory: String? = null
        init {
            binding.root.setOnClickListener(this)
        }

        fun bindFoodCategory(foodCategory: String) {
            this.foodCategory = foodCategory
            binding.categoryNameTextView.text = foodCategory
            // With no current category, the checkmark's visibility is left untouched, so rows keep
            // the layout default.
            if (currentCategory != null) {
                // A compareTo result of zero means an exact, case-sensitive match, so "Dairy"
                // against "dairy" hides the checkmark.
                if (foodCategory.compareTo(currentCategory) == 0) {
                    binding.categoryCheckmarkImageView.visibility = View.VISIBLE
                } else {
                    binding.categoryCheckmarkImageView.visibility = View.GONE
                }
            }
        }

        override fun onClick(v: View) {
            val intent = Intent()
            // A row clicked before it is bound returns an empty string.
            intent.putExtra("foodCategory", foodCategory ?: "")
            (context as Activity).setResult(Activity.RESULT_OK, intent)
            (context as Activity).finish()
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): FoodCategoryHolder {
        val binding = FoodCategoryItemRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return FoodCategoryHolder(context, binding, currentCategory)
    }

    override fun getItemCount(): Int {
        return foodCategories.size
    }

    override fun onBindViewHolder(holder: FoodCategoryHolder, position: Int) {
        holder.bindFoodCategory(foodCategories[position])
    }

}
