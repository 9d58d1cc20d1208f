/*
 * Shows an array of parsed recipes as RecyclerView rows and opens the import screen when a row is
 * tapped. onCreateViewHolder inflates a row binding and wraps it in a RecipeHolder.
 * onBindViewHolder passes the recipe at that position to bindRecipe, which fills in the image,
 * name, rating and times and also stores the recipe in the holder. The click handler reads that
 * stored recipe to build its intent, so a tap always reflects the recipe most recently bound to
 * that recycled row.
 */
package com.cyrilio.cuisine.ui.searches

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.SearchResultsRecipeRowBinding
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.convertToDuration
import com.squareup.picasso.Picasso

class SearchResultsRecipeAdapter(
    private val context: Context,
    private val recipes: Array<ParsedRecipe>
) : RecyclerView.Adapter<SearchResultsRecipeAdapter.RecipeHolder>() {

    class RecipeHolder(val context: Context, val binding: SearchResultsRecipeRowBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        /**
         * Replaced on every bind; it is null only before the first bind, and then onClick starts
         * the activity with no extras.
         */
        private var searchResultRecipe: ParsedRecipe? = null

        init {
            binding.root.setOnClickListener(this)
        }

        fun bindRecipe(recipe: ParsedRecipe) {
            searchResultRecipe = recipe

            if (recipe.imageUrl.isNotEmpty()) {
                Picasso.get()
                    .load(recipe.imageUrl)
                    .resize(Constants.maxWidthPicassoImage, Constants.maxHeightPicassoImage)
                    .centerInside()
                    .placeholder(R.drawable.cuisine_transparent)
                    .into(binding.recipeImage)
            } else {
                // Rows are recycled, so a load still pending for an earlier recipe could land in
                // this image view; cancelling it first keeps the placeholder from being
                // overwritten.
                Picasso.get().cancelRequest(binding.recipeImage)
                binding.recipeImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.cuisine_transparent
                    )
                )
            }
            binding.recipeName.text = recipe.name
            binding.simpleRatingBar.rating = recipe.rating
            // A count of zero or less shows an empty string instead of "(0)"; a count of 12 shows
            // "(12)".
            if (recipe.numRatings > 0) {
                binding.ratingTextView.text = "(${recipe.numRatings})"
            } else {
                binding.ratingTextView.text = ""
            }
            // A time of zero or less shows the NA string; any positive time is formatted by
            // convertToDuration.
            binding.preparationTimeTextView.text =
                if (recipe.preparationTime > 0) {
                    recipe.preparationTime.convertToDuration(context)
                } else {
                    context.getString(R.string.NA)
                }
            binding.cookingTimeTextView.text =
                if (recipe.cookingTime > 0) {
                    recipe.cookingTime.convertToDuration(context)
                } else {
                    context.getString(R.string.NA)
                }
        }

        override fun onClick(view: View) {
            val intent = Intent(view.context, SearchResultImportActivity::class.java)
            searchResultRecipe?.let {
                intent.putExtra("recipeUrl", it.importedUrl)
                intent.putExtra("recipeRating", it.rating)
                // The no-history flag keeps the import activity off the back stack once the user
                // leaves it; it is set only when a recipe has been bound.
                intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            }
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeHolder {
        val view = SearchResultsRecipeRowBinding.inflate(
            LayoutInflater.from(context), viewGroup, false
        )
        return RecipeHolder(context, view)
    }

    override fun onBindViewHolder(holder: RecipeHolder, position: Int) {
        holder.bindRecipe(recipes[position])
    }

    override fun getItemCount(): Int = recipes.size
}
