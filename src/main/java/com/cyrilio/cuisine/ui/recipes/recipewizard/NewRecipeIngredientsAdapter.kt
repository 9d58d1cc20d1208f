/*
 * Renders a mixed array of ingredient groups and ingredients as RecyclerView rows in the recipe
 * wizard. getItemViewType picks a row type from each element's class, onCreateViewHolder inflates
 * the matching binding, and onBindViewHolder casts the element for that holder's bindItem.
 * Ingredient rows join quantity, unit, preposition and description, group rows show a name, and
 * every row reports clicks with its position to the shared NewRecipeItemModifier.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.NewRecipeGroupRowBinding
import com.cyrilio.cuisine.databinding.NewRecipeIngredientRowBinding
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.convertToFraction
import com.cyrilio.cuisine.utils.frenchWordShouldBePrecededWithApostrophe

import java.util.Locale

/**
 * The ingredients array is read on every call, so row count and types follow its contents;
 * currentRecipe may be null and only affects the preposition.
 */
class NewRecipeIngredientsAdapter(
    private val context: Context,
    private val currentRecipe: Recipe?,
    private val ingredients: Array<Any>,
    private val listener: NewRecipeItemModifier
) : RecyclerView.Adapter<com.cyrilio.cuisine.ui.recipes.recipewizard.NewRecipeIngredientsAdapter.NewRecipeIngredientBaseViewHolder<*>>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NewRecipeIngredientBaseViewHolder<*> {
        // Any viewType other than TYPE_GROUP gets an ingredient row.
        return if (viewType == TYPE_GROUP) {
            NewRecipeIngredientGroupHolder(NewRecipeGroupRowBinding.inflate(LayoutInflater.from(context), viewGroup, false), listener)
        } else {
            NewRecipeIngredientHolder(context, NewRecipeIngredientRowBinding.inflate(LayoutInflater.from(context), viewGroup, false), currentRecipe, listener)
        }
    }

    override fun getItemCount(): Int {
        return ingredients.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only RecipeIngredientGroup maps to TYPE_GROUP; every other element, whatever its class,
        // is treated as an ingredient.
        return if (ingredients[position] !is RecipeIngredientGroup) TYPE_INGREDIENT else TYPE_GROUP
    }

    override fun onBindViewHolder(holder: NewRecipeIngredientBaseViewHolder<*>, position: Int) {
        // These casts depend on getItemViewType: the array must hold only RecipeIngredient and
        // RecipeIngredientGroup, since any other element reaches the RecipeIngredient cast and
        // throws.
        if (holder is NewRecipeIngredientGroupHolder) {
            holder.bindItem(context, ingredients[position] as RecipeIngredientGroup)
        } else {
            (holder as NewRecipeIngredientHolder).bindItem(context, ingredients[position] as RecipeIngredient)
        }
    }

    abstract class NewRecipeIngredientBaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bindItem(context: Context, item: T)

    }

    class NewRecipeIngredientHolder(val context: Context, val binding: NewRecipeIngredientRowBinding, val currentRecipe: Recipe?, private val listener: NewRecipeItemModifier) : NewRecipeIngredientBaseViewHolder<RecipeIngredient>(binding.root), View.OnClickListener {

        private var ingredient: RecipeIngredient? = null

        init {
            binding.root.setOnClickListener(this)
        }

        /**
         * Picks one of three layouts: a unit other than UNITS with a positive quantity gives
         * "quantity unit preposition description", UNITS with a positive quantity gives "quantity
         * description", and a quantity of zero or less gives the description alone. For example,
         * quantity 2 in a French recipe where the check picks "de " gives the converted quantity,
         * the plural short unit, then "de " and the description.
         */
        override fun bindItem(context: Context, item: RecipeIngredient) {
            ingredient = item

            val quantity = convertToFraction(item.quantity.toFloat())
            // The description follows the app language, while the preposition below follows the
            // recipe's language.
            val description = when (LanguageUtils.currentAppLanguage()) {
                Language.FRENCH -> item.descriptionFrench
                Language.FRENCH_EUROPE -> item.descriptionFrenchEurope
                Language.ENGLISH -> item.descriptionEnglish
            }

            if (item.units != RecipeUnit.UNITS.rawValue) {
                if (item.quantity > 0) {
                    // Preposition placed between the unit and the description
                    var de_d = ""
                    // A description starting with a parenthesis, or a null currentRecipe, leaves
                    // the preposition empty, so the text reads "quantity unit description".
                    if(!description.startsWith("(")) {
                        currentRecipe?.let { currentRecipe ->
                            when (currentRecipe.language) {
                                RecipeLanguage.FRENCH.rawValue -> {
                                    de_d = if(frenchWordShouldBePrecededWithApostrophe(description)) "d'" else "de "
                                }
                                RecipeLanguage.ENGLISH.rawValue -> {
                                    de_d = "of "
                                }
                                // Recipes in all languages, and any other language value, take the
                                // preposition from string resources, choosing the apostrophe form
                                // by the same check as French.
                                RecipeLanguage.ALL_LANGUAGES.rawValue -> {
                                    de_d = if(frenchWordShouldBePrecededWithApostrophe(description)) context.getString(R.string.dapostrophe) else context.getString(R.string.de)
                                }
                                else -> {
                                    de_d = if(frenchWordShouldBePrecededWithApostrophe(description)) context.getString(R.string.dapostrophe) else context.getString(R.string.de)
                                }
                            }
                        }
                    }
                    // Unit labels follow the app's French setting, not the recipe language.
                    val units = getUnitsForIngredient(item, LanguageUtils.isAppFrench())
                    binding.ingredientTextView.text = String.format(Locale.getDefault(), "%s %s %s%s", quantity, units, de_d, description)
                } else {
                    binding.ingredientTextView.text = description
                }
            } else {
                if (item.quantity > 0) {
                    binding.ingredientTextView.text = String.format(Locale.getDefault(), "%s %s", quantity, description)
                } else {
                    binding.ingredientTextView.text = description
                }
            }

        }

        /**
         * Reports absoluteAdapterPosition at click time, so the listener gets the row's current
         * position rather than the one it had when bound.
         */
        override fun onClick(v: View) {
            listener.itemClick(absoluteAdapterPosition)
        }

        /**
         * Returns the plural short label when quantity is above 1 and the singular one otherwise,
         * so exactly 1 is singular, in French or English by isFrench. If RecipeUnit.from returns
         * null for the code, the result is an empty string.
         */
        private fun getUnitsForIngredient(ingredient: RecipeIngredient, isFrench: Boolean): String {
            var units = ""
            if (isFrench) {
                units = if (ingredient.quantity > 1) {
                    RecipeUnit.from(ingredient.units)?.frenchShortPlural ?: return units
                } else {
                    RecipeUnit.from(ingredient.units)?.frenchShort ?: return units
                }
            } else {
                units = if (ingredient.quantity > 1) {
                    RecipeUnit.from(ingredient.units)?.englishShortPlural ?: return units
                } else {
                    RecipeUnit.from(ingredient.units)?.englishShort ?: return units
                }
            }
            return units
        }
    }

    class NewRecipeIngredientGroupHolder(val binding: NewRecipeGroupRowBinding, private val listener: NewRecipeItemModifier) : NewRecipeIngredientBaseViewHolder<RecipeIngredientGroup>(binding.root), View.OnClickListener {

        init {
            binding.root.setOnClickListener(this)
        }

        /**
         * Always shows the English group name, whatever the app language.
         */
        override fun bindItem(context: Context, item: RecipeIngredientGroup) {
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
        private const val TYPE_INGREDIENT = 1

    }

}
