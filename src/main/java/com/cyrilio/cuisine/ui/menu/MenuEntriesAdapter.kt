/*
 * Binds each daily menu entry to a row that shows either a recipe (title, picture, cooking and
 * preparation times, servings, availability colour) or a named meal with grocery items. The
 * adapter casts each element of its untyped array to DailyMenuEntry when binding. Each holder
 * keeps the bound entry and a current serving count, and the portion buttons, setPortionsData and
 * the row click all read that state. Button presses go to the MenuEntryModifier with the holder's
 * adapter position, so the owner of the list applies the changes. A row click opens recipe details
 * for a recipe entry, or otherwise the meal editor when the entry is a meal with grocery items.
 */
package com.cyrilio.cuisine.ui.menu

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.DailyMenuEntryRowBinding
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.ui.recipes.RecipeDetailsActivity
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.MealUtils
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.convertToDuration
import com.squareup.picasso.Picasso
import java.io.File
import kotlin.math.max

/**
 * The array is typed Any, so an element that is not a DailyMenuEntry throws ClassCastException in
 * onBindViewHolder rather than when the adapter is built.
 */
class MenuEntriesAdapter(
    private val context: Context,
    private val dailyMenuEntries: Array<Any>,
    private val groceryItemViewModel: GroceryItemViewModel,
    private val listener: MenuEntryModifier
) :
    RecyclerView.Adapter<MenuEntriesAdapter.DailyRowEntryHolder>() {
    /**
     * Every holder shares the same context, view model and listener; per-row state lives only in
     * the holder and is set again by bindItem.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DailyRowEntryHolder {
        val binding =
            DailyMenuEntryRowBinding.inflate(LayoutInflater.from(context), viewGroup, false)
        return DailyRowEntryHolder(context, binding, groceryItemViewModel, listener)
    }

    override fun getItemCount(): Int = dailyMenuEntries.size

    override fun onBindViewHolder(holder: DailyRowEntryHolder, position: Int) {
        holder.bindItem(context, dailyMenuEntries[position] as DailyMenuEntry)
    }

    /**
     * Holders are recycled across positions, so bindItem must reset every view that an earlier
     * entry may have changed.
     */
    class DailyRowEntryHolder(
        val context: Context,
        val binding: DailyMenuEntryRowBinding,
        val groceryItemViewModel: GroceryItemViewModel,
        private val listener: MenuEntryModifier
    ) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        /**
         * Entry from the last bind; onClick and setPortionsData read it later.
         */
        private var dailyMenuEntry: DailyMenuEntry? = null
        /**
         * Servings shown for the bound recipe, taken from the entry at bind time and then changed
         * by the plus and minus buttons.
         */
        private var recipeServicesQty: Int = 0
        /**
         * Ratio of the shown servings to the recipe's default servings, e.g. 4 servings of a
         * 2-serving recipe gives 2.0.
         */
        private var recipeQtyMultiplier: Float = 1f

        /**
         * One listener covers the whole row; onClick decides what to open.
         */
        init {
            binding.root.setOnClickListener(this)
        }

        fun bindItem(context: Context, item: DailyMenuEntry) {
            this.dailyMenuEntry = item

            // Defaults are applied first (red colour, empty title, recipe sections hidden), so a
            // recycled row never keeps the previous entry's look; an entry that is neither a
            // recipe nor a meal keeps these defaults.
            binding.foodAvailabilityView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.availabilityRed
                )
            )

            binding.entryTitle.text = ""
            binding.portionsLinearLayout.visibility = View.GONE
            binding.recipeHeader.visibility = View.GONE

            // These lambdas read absoluteAdapterPosition at click time, not at bind time, so they
            // report the row's position when it is pressed.
            binding.addToCartButton.setOnClickListener {
                listener.addToGroceryListButtonClicked(this.absoluteAdapterPosition)
            }
            binding.defrostNotificationButton.setOnClickListener {
                listener.defrostNotificationButtonClicked(this.absoluteAdapterPosition)
            }
            binding.notificationButton.setOnClickListener {
                listener.notificationButtonClicked(this.absoluteAdapterPosition)
            }

            if (this.dailyMenuEntry != null) {
                val currentRecipe = dailyMenuEntry!!.recipe
                if (currentRecipe != null) {
                    binding.portionsLinearLayout.visibility = View.VISIBLE
                    binding.recipeHeader.visibility = View.VISIBLE

                    // Availability colour
                    val availabilityScore =
                        RecipeUtils.getRecipeAvailabilityPercentage(currentRecipe, groceryItemViewModel)
                    // A score of 1.0 or more gives green, any positive value below that gives
                    // yellow, and zero or less gives red; e.g. 0.5 gives yellow.
                    if (availabilityScore >= 1.0) {
                        binding.foodAvailabilityView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.availabilityGreen
                            )
                        )
                    } else if (availabilityScore > 0) {
                        binding.foodAvailabilityView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.availabilityYellow
                            )
                        )
                    } else {
                        binding.foodAvailabilityView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.availabilityRed
                            )
                        )
                    }

                    // dailyMenuEntry is non-null inside this block, so the entry's stored servings
                    // are used and the recipe default is never reached here.
                    recipeServicesQty =
                        if (dailyMenuEntry != null) dailyMenuEntry!!.recipeServicesQty else currentRecipe.servicesQty

                    binding.entryTitle.text =
                        if (LanguageUtils.isAppFrench()) currentRecipe.nameFrench else currentRecipe.nameEnglish

                    // Image is fetched from different locations, depending on where it's stored
                    var imageDrawableId: Int = currentRecipe.localDrawableId
                    // A drawable id of 0 means none is set; the local photo's name before its
                    // first dot is then looked up as a drawable, e.g. "soup.png" becomes "soup",
                    // and getIdentifier returns 0 when no such resource exists.
                    if (imageDrawableId == 0 && currentRecipe.localPhoto.isNotEmpty())
                        imageDrawableId =
                            context.resources.getIdentifier(
                                currentRecipe.localPhoto.split(".")[0],
                                "drawable",
                                context.packageName
                            )
                    // Cancel any pending Picasso load for this reused ImageView so that a slower
                    // earlier request cannot overwrite the new image.
                    Picasso.get().cancelRequest(binding.recipeImageView)
                    // Image sources are tried in order: bundled drawable, then photoUrl as an http
                    // or https URL or else as a local file path, then the transparent placeholder.
                    if (imageDrawableId > 0) {
                        binding.recipeImageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                imageDrawableId
                            )
                        )
                    } else if (currentRecipe.photoUrl.isNotEmpty()) {
                        if (URLUtil.isNetworkUrl(currentRecipe.photoUrl)) {
                            Picasso.get()
                                .load(currentRecipe.photoUrl)
                                .placeholder(R.drawable.cuisine_transparent)
                                .into(binding.recipeImageView)
                        } else {
                            val photoFile = File(currentRecipe.photoUrl)
                            Picasso.get()
                                .load(photoFile)
                                .placeholder(R.drawable.cuisine_transparent)
                                .into(binding.recipeImageView)
                        }
                    } else {
                        binding.recipeImageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.cuisine_transparent
                            )
                        )
                    }

                    // Set cooking and preparation times
                    binding.cookingTimeTextView.text =
                        currentRecipe.cookingTime.convertToDuration(context)
                    binding.preparationTimeTextView.text =
                        currentRecipe.preparationTime.convertToDuration(context)

                    // Set the portions values and listeners
                    recipeQtyMultiplier =
                        recipeServicesQty.toFloat() / currentRecipe.servicesQty

                    // The multiplier just set is a float division, e.g. 3 / 2 = 1.5, and a default
                    // of 0 servings gives Infinity or NaN rather than an exception. The singular
                    // string is used only for exactly 1 serving.
                    if (recipeServicesQty == 1) {
                        binding.portionsTextView.text =
                            context.getString(R.string.portionText, recipeServicesQty)
                    } else {
                        binding.portionsTextView.text =
                            context.getString(R.string.portionsText, recipeServicesQty)
                    }
                    // Plus has no upper limit. Each press first refreshes the label, then reports
                    // the new count to the listener.
                    binding.plusPortionButton.setOnClickListener {
                        recipeServicesQty++
                        setPortionsData()
                        listener.portionsModified(this.absoluteAdapterPosition, recipeServicesQty)
                    }
                    binding.minusPortionButton.setOnClickListener {
                        // Minus stops at 1 (e.g. 1 stays 1), yet the listener is still called with
                        // that unchanged value.
                        recipeServicesQty = max(1, recipeServicesQty - 1)
                        setPortionsData()
                        listener.portionsModified(this.absoluteAdapterPosition, recipeServicesQty)
                    }

                    // Swipe background colours
                    binding.leftView.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorPrimary
                        )
                    )
                    // These colours fill the views shown at each side when the row is swiped.
                    binding.rightView.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.alertColor
                        )
                    )

                    // Show swipe animation once, on the first entry
                    if (this.absoluteAdapterPosition == 0 &&
                        !UserPreferencesManager.SwipeAnimations.getMenuRecipeListAnimationShown(
                            context
                        )
                    ) {
                        // The hint moves containerLayout 150 px left, back, 150 px right and back
                        // over 2.5 seconds. The preference is saved right after the start, so
                        // later binds of position 0 skip the animation.
                        val objAnim = ObjectAnimator.ofFloat(
                            binding.containerLayout,
                            "translationX",
                            0f,
                            -150f,
                            0f,
                            150f,
                            0f
                        )
                        objAnim.duration = 2500
                        objAnim.start()

                        UserPreferencesManager.SwipeAnimations.setMenuRecipeListAnimationShown(
                            true,
                            context
                        )
                    }
                }
            }

            // Meal-based entry: show meal name and grocery availability
            var isMeal =
                dailyMenuEntry?.mealName != null && dailyMenuEntry?.mealName!!.isNotBlank()
            // This check runs after the recipe block, so an entry with a recipe and also a
            // non-blank meal name with grocery items shows the meal title and hides the portions
            // and recipe header again, while the recipe image and times stay set.
            var hasGroceryItems = dailyMenuEntry?.mealGroceryItems?.isNotEmpty() ?: false
            if (dailyMenuEntry != null
                && isMeal && hasGroceryItems
            ) {
                if (dailyMenuEntry != null) {
                    binding.entryTitle.text = dailyMenuEntry?.mealName

                    binding.portionsLinearLayout.visibility = View.GONE
                    binding.recipeHeader.visibility = View.GONE

                    // Availability colour
                    val mealAvailabilityScore = MealUtils.getGroceryItemsAvailabilityScore(
                        dailyMenuEntry?.mealGroceryItems!!,
                        groceryItemViewModel
                    )
                    // The thresholds are the same as for recipes, applied to the MealUtils score
                    // of the meal's grocery items.
                    if (mealAvailabilityScore >= 1.0) {
                        binding.foodAvailabilityView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.availabilityGreen
                            )
                        )
                    } else if (mealAvailabilityScore > 0) {
                        binding.foodAvailabilityView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.availabilityYellow
                            )
                        )
                    } else {
                        binding.foodAvailabilityView.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                R.color.availabilityRed
                            )
                        )
                    }
                }
            }
        }

        /**
         * Runs after each plus or minus press: it recomputes the multiplier from the current count
         * and refreshes the label with the same singular and plural rule as bindItem, without
         * changing the bound entry.
         */
        private fun setPortionsData() {
            // Update portions value with the new servings quantity
            if (dailyMenuEntry != null) {
                val currentRecipe = dailyMenuEntry!!.recipe
                if (currentRecipe != null) {
                    recipeQtyMultiplier =
                        recipeServicesQty.toFloat() / currentRecipe.servicesQty
                }
            }

            if (recipeServicesQty == 1) {
                binding.portionsTextView.text =
                    context.getString(R.string.portionText, recipeServicesQty)
            } else {
                binding.portionsTextView.text =
                    context.getString(R.string.portionsText, recipeServicesQty)
            }
        }

        /**
         * A recipe takes priority; localDone stops the meal branch once recipe details have been
         * opened.
         */
        override fun onClick(v: View?) {
            var localDone = false

            // If it's a recipe-based entry, go to recipe
            if (dailyMenuEntry != null) {
                val currentRecipe = dailyMenuEntry!!.recipe
                if (currentRecipe != null) {
                    val intent = Intent(context, RecipeDetailsActivity::class.java)
                    // Extras are the French name, then either the Firebase id or, when that is
                    // empty, the vote id, plus this holder's current serving count.
                    intent.putExtra("currentRecipeName", currentRecipe.nameFrench)
                    if (currentRecipe.firebaseId.isNotEmpty())
                        intent.putExtra("currentRecipeFirebaseId", currentRecipe.firebaseId)
                    else
                        intent.putExtra("currentRecipeVoteId", currentRecipe.uniqueVoteId)
                    intent.putExtra("recipeServicesQty", recipeServicesQty)
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    localDone = true
                }
            }

            // If it's not a recipe-based entry, go to meal entry (if any)
            if (!localDone) {
                // This test uses isNotEmpty whereas bindItem uses isNotBlank, so a whitespace-only
                // meal name with grocery items opens the editor even though its row was shown with
                // default values.
                var isMeal = dailyMenuEntry?.mealName != null && dailyMenuEntry?.mealName!!.isNotEmpty()
                var hasGroceryItems = dailyMenuEntry?.mealGroceryItems?.isNotEmpty() ?: false
                if (isMeal && hasGroceryItems) {
                    val intent = Intent(context, MenuCreateEditMealActivity::class.java)
                    intent.putExtra("menuMealId", dailyMenuEntry?.uuid ?: "")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }
    }
}
