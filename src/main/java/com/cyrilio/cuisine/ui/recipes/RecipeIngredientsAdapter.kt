/*
 * Displays a recipe's ingredients as RecyclerView rows, each built from a quantity scaled by the
 * recipe multiplier and converted to the unit system chosen in the user settings, a unit name, a
 * connecting word and the description. Each row also shows a selection circle, an optional
 * availability bar driven by the grocery view model, and an optional allergy highlight. The
 * adapter picks the ingredient for each position by its order number and hands everything to the
 * holder. The holder remembers the bound ingredient so a tap can flip its selection through
 * RecipeDataManager and report it to the listener.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeDataManager
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.UnitOfMeasureValue
import com.cyrilio.cuisine.databinding.RecipeIngredientRowBinding
import com.cyrilio.cuisine.ui.grocery.GroceryItemViewModel
import com.cyrilio.cuisine.utils.AllergyUtils
import com.cyrilio.cuisine.utils.IngredientAvailabilityResult
import com.cyrilio.cuisine.utils.IngredientsUnitSystem
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeAllergyResult
import com.cyrilio.cuisine.utils.RecipeUtils
import com.cyrilio.cuisine.utils.UnitUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.convertToFraction
import com.cyrilio.cuisine.utils.frenchWordShouldBePrecededWithApostrophe

/**
 * A null groceryItemViewModel hides the availability bar, a null allergyResults skips allergy
 * highlighting and a null listener means taps are not reported; recipe may be null, in which case
 * no connecting word is added between unit and description.
 */
class RecipeIngredientsAdapter(
    private val context: Context,
    private val recipe: Recipe?,
    private val ingredients: Array<RecipeIngredient>,
    private val recipeQtyMultiplier: Float,
    private val groceryItemViewModel: GroceryItemViewModel?,
    private val allergyResults: List<RecipeAllergyResult>?,
    private val listener: RecipeDetailsModifier?
) : RecyclerView.Adapter<RecipeIngredientsAdapter.RecipeIngredientHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeIngredientHolder {
        val inflater = LayoutInflater.from(context)
        val binding = RecipeIngredientRowBinding.inflate(inflater, viewGroup, false)
        return RecipeIngredientHolder(context, binding, listener)
    }

    override fun getItemCount(): Int {
        return ingredients.size
    }

    override fun onBindViewHolder(holder: RecipeIngredientHolder, position: Int) {
        // Order numbers are 1-based, so position 0 shows the ingredient with orderNumber 1; first
        // throws if no ingredient has that number, so the array must contain every number from 1
        // to its size, and with duplicates the earliest entry wins.
        val ingredient = ingredients.first { it.orderNumber == position + 1 }
        holder.bindRecipeIngredient(context, recipe, ingredient, recipeQtyMultiplier, groceryItemViewModel, allergyResults)
    }

    class RecipeIngredientHolder(val context: Context, val binding: RecipeIngredientRowBinding, private val listener: RecipeDetailsModifier?) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        private var recipeIngredient: RecipeIngredient? = null

        init {
            // The holder is the click handler for the whole row, not just the circle.
            binding.root.setOnClickListener(this)
        }

        fun bindRecipeIngredient(
            context: Context,
            recipe: Recipe?,
            recipeIngredient: RecipeIngredient,
            recipeQtyMultiplier: Float,
            groceryItemViewModel: GroceryItemViewModel?,
            allergyResults: List<RecipeAllergyResult>?
            ) {
            // Stored on every bind because holders are recycled, so onClick acts on the ingredient
            // currently shown; it stays null until the first bind.
            this.recipeIngredient = recipeIngredient
            // The description is what gets displayed, while the name picked below is used only to
            // match allergy results.
            val ingredientDescription: String = when (LanguageUtils.currentAppLanguage()) {
                Language.FRENCH -> recipeIngredient.descriptionFrench
                Language.FRENCH_EUROPE -> recipeIngredient.descriptionFrenchEurope
                Language.ENGLISH -> recipeIngredient.descriptionEnglish
            }

            val ingredientNameStr: String = when (LanguageUtils.currentAppLanguage()) {
                Language.FRENCH -> recipeIngredient.nameFrench
                Language.FRENCH_EUROPE -> recipeIngredient.nameFrenchEurope
                Language.ENGLISH -> recipeIngredient.nameEnglish
            }

            // Image
            if (recipeIngredient.isSelected) {
                binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked))
            } else {
                binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle))
            }

            // Quantity
            // Unit system chosen in the user settings
            val unitSystem =
                when (UserPreferencesManager.UnitSettings.getRecipeIngredientsUnitSetting(context)) {
                    // The stored setting is compared with each system's raw value; any
                    // unrecognised value falls back to Default, which keeps the quantity in the
                    // recipe's own units.
                    IngredientsUnitSystem.Metric.rawValue -> {
                        IngredientsUnitSystem.Metric
                    }
                    IngredientsUnitSystem.Imperial.rawValue -> {
                        IngredientsUnitSystem.Imperial
                    }
                    else -> {
                        IngredientsUnitSystem.Default
                    }
                }

            // Get the quantity of the ingredient in the desired unit system
            val quantityOfIngredient = UnitOfMeasureValue(recipeIngredient.quantity, RecipeUnit.from(recipeIngredient.units) ?: RecipeUnit.UNITS)
            // An unknown unit string falls back to UNITS, meaning a plain count; conversion
            // happens before scaling, so the multiplier applies to the converted value.
            val convertedUnitOfMeasure = if (unitSystem == IngredientsUnitSystem.Imperial) UnitUtils.convertToImperial(recipeIngredient.quantity, RecipeUnit.from(recipeIngredient.units) ?: RecipeUnit.UNITS) else if (unitSystem == IngredientsUnitSystem.Metric) UnitUtils.convertToMetric(recipeIngredient.quantity, RecipeUnit.from(recipeIngredient.units) ?: RecipeUnit.UNITS) else quantityOfIngredient

            // Calculate actual quantity
            val ingredientQty = recipeQtyMultiplier * convertedUnitOfMeasure.value.toFloat()
            // For example, a multiplier of 2 and a converted value of 0.75 give 1.5, which is then
            // formatted by convertToFraction.
            val quantityStr = convertToFraction(ingredientQty)

            // Get unit
            if (convertedUnitOfMeasure.units != RecipeUnit.UNITS) {
                // The unit language follows the recipe language, and the app language only for
                // recipes marked for all languages; the plural form is used only above 1, so 0.5
                // and exactly 1 both take the singular.
                val unitName: String = if (recipe?.language == RecipeLanguage.FRENCH.rawValue || (recipe?.language == RecipeLanguage.ALL_LANGUAGES.rawValue && LanguageUtils.isAppFrench())) {
                    if (ingredientQty > 1) convertedUnitOfMeasure.units.frenchShortPlural else convertedUnitOfMeasure.units.frenchShort
                } else {
                    if (ingredientQty > 1) convertedUnitOfMeasure.units.englishShortPlural else convertedUnitOfMeasure.units.englishShort
                }

                // Some units have an empty short name, in which case the quantity is dropped too
                // and only the description is shown.
                if (unitName.isNotEmpty()) {
                    if (ingredientQty > 0) {
                        // No connecting word is added when the description starts with "(" or when
                        // there is no recipe. English recipes use "of " and French recipes use
                        // "d'" or "de ". For all-language and unrecognised recipe languages the
                        // word comes from string resources, so the app locale decides.
                        val deWord: String = if (!ingredientDescription.startsWith("(") && recipe != null) {
                            when (recipe.language) {
                                RecipeLanguage.ENGLISH.rawValue -> "of "
                                RecipeLanguage.FRENCH.rawValue -> {
                                    if (frenchWordShouldBePrecededWithApostrophe(ingredientDescription)) "d'" else "de "
                                }
                                RecipeLanguage.ALL_LANGUAGES.rawValue -> {
                                    if (frenchWordShouldBePrecededWithApostrophe(ingredientDescription))
                                        context.getString(R.string.dapostrophe)
                                    else
                                        context.getString(R.string.de)
                                }
                                else -> {
                                    if (frenchWordShouldBePrecededWithApostrophe(ingredientDescription))
                                        context.getString(R.string.dapostrophe)
                                    else
                                        context.getString(R.string.de)
                                }
                            }
                        } else {
                            ""
                        }
                        // The connecting word carries its own trailing space when it needs one, so
                        // "d'" attaches directly to the description; for example quantity "2",
                        // unit "cups" and "of " give "2 cups of flour".
                        binding.ingredientNameTextView.text = "%s %s %s%s".format(quantityStr, unitName, deWord, ingredientDescription)
                    } else {
                        // A zero or negative scaled quantity shows only the description, without
                        // quantity or unit.
                        binding.ingredientNameTextView.text = ingredientDescription
                    }
                } else {
                    binding.ingredientNameTextView.text = ingredientDescription
                }
            } else {
                if (ingredientQty > 0) {
                    binding.ingredientNameTextView.text = "%s %s".format(quantityStr, ingredientDescription)
                } else {
                    binding.ingredientNameTextView.text = ingredientDescription
                }
            }

            // Availability
            groceryItemViewModel?.let {
                // The scaled quantity, not the raw recipe quantity, is checked against the grocery
                // items, so changing the multiplier can change the colour.
                binding.availabilityView.visibility = View.VISIBLE
                when (RecipeUtils.isIngredientAvailable(recipeIngredient, ingredientQty, it)) {
                    IngredientAvailabilityResult.fullyAvailable -> {
                        binding.availabilityView.setBackgroundColor(ContextCompat.getColor(context, R.color.availabilityGreen))
                    }
                    IngredientAvailabilityResult.partiallyAvailable -> {
                        binding.availabilityView.setBackgroundColor(ContextCompat.getColor(context, R.color.availabilityYellow))
                    }
                    IngredientAvailabilityResult.notAvailable -> {
                        binding.availabilityView.setBackgroundColor(ContextCompat.getColor(context, R.color.availabilityRed))
                    }
                }
            } ?: run {
                // Hiding must be explicit because a recycled row may still have the bar visible
                // from an earlier bind.
                binding.availabilityView.visibility = View.GONE
            }


            // Allergies
            allergyResults?.let { allergyResults ->
                if (UserManager.hasAccessToAllergiesInfo) {
                    // Only the first allergy result whose ingredient name matches
                    // case-insensitively, in the app language, is applied; results with a null
                    // ingredient never match.
                    var alreadyFound = false
                    allergyResults.forEach {
                        val foundNameStr: String? = when (LanguageUtils.currentAppLanguage()) {
                            Language.FRENCH -> it.ingredient?.nameFrench
                            Language.FRENCH_EUROPE -> it.ingredient?.nameFrenchEurope
                            Language.ENGLISH -> it.ingredient?.nameEnglish
                        }
                        if (foundNameStr?.compareTo(ingredientNameStr, true) == 0) {
                            if (!alreadyFound) { // Match only one allergy to an ingredient
                                alreadyFound = true
                                val allergyStr = it.allergies.map { allergy ->
                                    context.getString(allergy.stringId)
                                }.joinToString(", ")
                                // The spannable is built from the text already set above, so this
                                // step must stay after the quantity text is written; the matched
                                // allergy names are joined with ", ".
                                binding.ingredientNameTextView.text = AllergyUtils.getAllergySpannableString(
                                    context,
                                    binding.ingredientNameTextView.text.toString(),
                                    allergyStr,
                                    true,
                                    false
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Does nothing until the holder has been bound at least once.
         */
        override fun onClick(v: View?) {
            recipeIngredient?.let {
                val newSelectionState = !it.isSelected

                // The new state is persisted through RecipeDataManager, and the icon below is
                // updated in place rather than by rebinding the row.
                RecipeDataManager.setIngredientSelection(it, newSelectionState)

                // Image
                if (newSelectionState) {
                    binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_checked))
                } else {
                    binding.selectionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle))
                }

                // The row's position in the adapter is sent together with the new state so the
                // listener can update the grocery list.
                listener?.groceryListIngredientSelectionModified(absoluteAdapterPosition, newSelectionState)
            }
        }
    }
}
