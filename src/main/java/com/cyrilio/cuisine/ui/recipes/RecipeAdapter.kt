/*
 * Binds an array of recipes to RecyclerView rows. Each row shows an image, the localized name and
 * the author. onBindViewHolder passes each element to RecipeHolder.bindRecipe, which casts it to
 * Recipe and keeps it for the click handler. A tap opens RecipeDetailsActivity with the recipe's
 * French name and one identifier as extras.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.content.Intent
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
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Elements are typed Any, but bindRecipe casts each one to Recipe, so every element must be a
 * Recipe.
 */
class RecipeAdapter(private val context: Context, private val recipes: Array<out Any>):
    RecyclerView.Adapter<RecipeAdapter.RecipeHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeHolder {
        val binding = RecipeItemRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return RecipeHolder(context, binding)
    }

    override fun getItemCount() = recipes.size

    override fun onBindViewHolder(holder: RecipeHolder, position: Int) {
        val recipeItem = recipes[position]
        holder.bindRecipe(recipeItem)
    }

    /**
     * Each holder is its own click listener, and its recipe field is replaced on each bind, so a
     * click always uses the recipe last bound to that row.
     */
    class RecipeHolder(val context: Context, val binding: RecipeItemRowBinding) : RecyclerView.ViewHolder(binding.root) , View.OnClickListener {
        private var recipe: Recipe? = null

        init {
            binding.root.setOnClickListener(this)
        }

        fun bindRecipe(recipe: Any) {
            val recipeSelected: Recipe = recipe as Recipe
            this.recipe = recipeSelected

            // Image priority is localDrawableId, then a drawable found by the localPhoto name
            // before its first dot (for example "tarte.jpg" looks up "tarte"), then photoUrl;
            // getIdentifier gives 0 when no drawable matches.
            val currentIconId = when {
                recipeSelected.localDrawableId != 0 -> recipeSelected.localDrawableId
                recipeSelected.localPhoto.isNotEmpty() -> context.resources.getIdentifier(recipeSelected.localPhoto.split(".")[0],
                        "drawable", context.packageName)

                else -> 0
            }
            // Recycled holders may still have a Picasso load pending for an earlier recipe;
            // cancelling it stops that image from landing on this row.
            Picasso.get().cancelRequest(binding.recipeImage)
            if (currentIconId > 0) binding.recipeImage.setImageDrawable(ContextCompat.getDrawable(context, currentIconId))
            else {
                if (recipeSelected.photoUrl.isNotEmpty()) {
                    // Network URLs go to Picasso directly; any other value is treated as a local
                    // file path.
                    val picassoObject = if (URLUtil.isNetworkUrl(recipeSelected.photoUrl))
                        Picasso.get().load(recipeSelected.photoUrl)
                    else {
                        val imageFile = File(recipeSelected.photoUrl)
                        Picasso.get().load(imageFile)
                    }

                    // centerInside scales the image to fit within the constant bounds without
                    // cropping, and the transparent placeholder is shown until loading ends.
                    picassoObject.resize(Constants.maxWidthPicassoImage, Constants.maxHeightPicassoImage).centerInside()
                        .placeholder(R.drawable.cuisine_transparent).into(binding.recipeImage)
                } else binding.recipeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cuisine_transparent))
            }

            binding.recipeName.text = if (LanguageUtils.isAppFrench()) recipeSelected.nameFrench else recipeSelected.nameEnglish
            // A recipe without an author shows an empty author line.
            binding.recipeAuthor.text = recipeSelected.author?.authorName ?: ""
        }

        override fun onClick(v: View) {
            val recipeDetailsActivityIntent = Intent(context, RecipeDetailsActivity::class.java)

            recipe?.apply {
                // the recipe Firebase id or the Votes unique id, whichever is populated
                recipeDetailsActivityIntent.putExtra("currentRecipeName", nameFrench)

                // firebaseId takes precedence; uniqueVoteId is sent only when firebaseId is empty.
                if (firebaseId.isNotEmpty()) recipeDetailsActivityIntent.putExtra("currentRecipeFirebaseId", firebaseId)
                else recipeDetailsActivityIntent.putExtra("currentRecipeVoteId", uniqueVoteId)
            }

            // The context may not be an Activity, and Android requires this flag when starting an
            // activity from a non-Activity context.
            recipeDetailsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(recipeDetailsActivityIntent)
        }
    }
}
