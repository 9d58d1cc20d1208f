/*
 * Shows recipes as tappable cards and keeps a list of the unique ids of the selected ones. The
 * caller reads that list through getSelectedRecipes and is told of every change through
 * RecipeSelectionModifier. Selection lives on each Recipe's isSelected flag. Taps flip that flag
 * and add or remove the id, and the flag is scanned back into the list whenever a view holder is
 * created. Each card picks its image from a local drawable, a local photo resource, a network URL
 * or a file path, in that order.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.databinding.RecipeItemRowBinding
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.uniqueRecipeId
import com.squareup.picasso.Picasso
import java.io.File

class MenuRecipeSelectionAdapter(
        private val context: Context,
        private val recipes: Array<Any>,
        private val listener: RecipeSelectionModifier) : RecyclerView.Adapter<MenuRecipeSelectionAdapter.MenuRecipeHolder>()
{
    /**
     * Holds each id at most once, thanks to the contains check in addSelectedRecipe.
     */
    private val selectedRecipes = arrayListOf<String>()

    /**
     * Returns the adapter's own list rather than a snapshot, so later taps show up in it.
     */
    fun getSelectedRecipes(): ArrayList<String> = selectedRecipes

    override fun onCreateViewHolder(viewGroup: ViewGroup, pos: Int): MenuRecipeHolder
    {
        // Runs on every holder creation, but re-adding is skipped for ids already present, so
        // repeated scans add no duplicates. The listener is still called each time.
        initSelectedRecipes()
        val binding = RecipeItemRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return MenuRecipeHolder(context, binding)
    }

    override fun getItemCount(): Int
    {
        return recipes.size
    }

    override fun onBindViewHolder(menuRecipeHolder: MenuRecipeHolder, pos: Int)
    {
        val recipe = recipes[pos]
        menuRecipeHolder.bindRecipe(recipe)
    }

    private fun initSelectedRecipes()
    {
        recipes.forEach { recipe ->
            if (recipe is Recipe && recipe.isSelected)
            {
                addSelectedRecipe(recipe.uniqueRecipeId())
            }
        }

        listener.onRecipeSelectionModified()
    }

    private fun addSelectedRecipe(recipeId: String)
    {
        if (!selectedRecipes.contains(recipeId))
        {
            selectedRecipes.add(recipeId)
        }
    }

    private fun removeSelectedRecipe(recipeId: String)
    {
        selectedRecipes.remove(recipeId)
    }

    /**
     * Inner so its click handler can update the adapter's selectedRecipes and reach its listener.
     */
    inner class MenuRecipeHolder(val context: Context, val binding: RecipeItemRowBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener
    {
        private var recipe: Recipe? = null

        init
        {
            binding.root.setOnClickListener(this)
        }

        fun bindRecipe(recipe: Any)
        {
            this.recipe = recipe as Recipe

            recipe.run {
                // A resource id of 0 means no local image. getIdentifier also returns 0 when a
                // name such as "pasta" from "pasta.jpg" has no drawable, which drops through to
                // the photo URL.
                val drawableResId = when
                {
                    localDrawableId != 0 -> localDrawableId
                    localPhoto.isNotEmpty() -> context.resources.getIdentifier(localPhoto.split(".")[0], "drawable", context.packageName)
                    else -> 0
                }
                // Cancels any load still pending for this recycled view, so an image for a
                // previous recipe cannot land after the new one is set.
                Picasso.get().cancelRequest(binding.recipeImage)
                when
                {
                    drawableResId > 0 -> binding.recipeImage.setImageDrawable(ContextCompat.getDrawable(context, drawableResId))
                    photoUrl.isNotEmpty() ->
                    {
                        // Non-network strings are treated as local file paths.
                        if (URLUtil.isNetworkUrl(photoUrl))
                        {
                            Picasso.get().load(photoUrl).resize(Constants.maxWidthPicassoImage, Constants.maxHeightPicassoImage).centerInside().placeholder(R.drawable.cuisine_transparent).into(binding.recipeImage)
                        }
                        else
                        {
                            val imageFile = File(photoUrl)
                            Picasso.get().load(imageFile).resize(Constants.maxWidthPicassoImage, Constants.maxHeightPicassoImage).centerInside().placeholder(R.drawable.cuisine_transparent).into(binding.recipeImage)
                        }
                    }
                    else -> binding.recipeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cuisine_transparent))
                }

                // The stroke shows selection: width 10 in the primary colour when selected, width
                // 1 otherwise. onClick repeats these values.
                if (isSelected)
                {
                    binding.recipeCardView.strokeColor = ContextCompat.getColor(context, R.color.colorPrimary)
                    binding.recipeCardView.strokeWidth = 10
                }
                else
                {
                    binding.recipeCardView.strokeColor = ContextCompat.getColor(context, R.color.colorMainBackgroundInverted)
                    binding.recipeCardView.strokeWidth = 1
                }

                binding.recipeName.text = if (LanguageUtils.isAppFrench()) nameFrench else nameEnglish
                binding.recipeAuthor.text = author?.authorName ?: ""
            }
        }

        override fun onClick(v: View)
        {
            recipe?.run {
                // Flips the flag on the shared Recipe object, so rebinding and initSelectedRecipes
                // see the new state.
                isSelected = !isSelected

                if (isSelected)
                {
                    addSelectedRecipe(this.uniqueRecipeId())
                    listener.onRecipeSelectionModified()
                    binding.recipeCardView.strokeColor = ContextCompat.getColor(context, R.color.colorPrimary)
                    binding.recipeCardView.strokeWidth = 10
                }
                else
                {
                    removeSelectedRecipe(this.uniqueRecipeId())
                    listener.onRecipeSelectionModified()
                    binding.recipeCardView.strokeColor = ContextCompat.getColor(context, R.color.colorMainBackgroundInverted)
                    binding.recipeCardView.strokeWidth = 1
                }
            }
        }
    }
}
