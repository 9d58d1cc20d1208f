/*
 * Fills the ingredient rows of a recipe shown from search results. The adapter hands each
 * ParsedIngredient, along with the recipe and the shared allergy results, to
 * RecipeIngredientHolder.bindRecipeIngredient. That method converts the quantity to the unit
 * system stored in user preferences. It then builds the row text from the quantity, a short unit
 * label, a connecting word and the name. When the user may see allergy info, it adds the allergies
 * of the first allergy result whose localized ingredient name matches, and it hides the selection
 * image and availability view on every bind.
 */
package com.cyrilio.cuisine.ui.searches

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.data.UnitOfMeasureValue
import com.cyrilio.cuisine.databinding.RecipeIngredientRowBinding
import com.cyrilio.cuisine.recipes.ParsedIngredient
import com.cyrilio.cuisine.recipes.ParsedRecipe
import com.cyrilio.cuisine.utils.AllergyUtils
import com.cyrilio.cuisine.utils.IngredientsUnitSystem
import com.cyrilio.cuisine.utils.Language
import com.cyrilio.cuisine.utils.LanguageUtils
import com.cyrilio.cuisine.utils.RecipeAllergyResult
import com.cyrilio.cuisine.utils.UnitUtils
import com.cyrilio.cuisine.utils.UserManager
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.convertToFraction
import com.cyrilio.cuisine.utils.frenchWordShouldBePrecededWithApostrophe

class SearchRecipeIngredientsAdapter(
    private val context: Context,
    private val recipe: ParsedRecipe,
    private val ingredients:Array<ParsedIngredient>,
    private val allergyResults:List<RecipeAllergyResult>,
)
    :RecyclerView.Adapter<SearchRecipeIngredientsAdapter.RecipeIngredientHolder>()
{
    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the view itself;
     * the holder keeps the adapter's context.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecipeIngredientHolder {
        // inflate the layout file
        val binding = RecipeIngredientRowBinding.inflate(
            LayoutInflater.from(context),
            viewGroup, false)
        return RecipeIngredientHolder(context, binding)
    }

    override fun getItemCount(): Int {
        return ingredients.size
    }

    /**
     * Each position maps to the same index of ingredients, and the recipe and the whole
     * allergyResults list are passed on every bind.
     */
    override fun onBindViewHolder(recipeIngredientHolder: RecipeIngredientHolder, position: Int) {
        recipeIngredientHolder.bindRecipeIngredient(context,recipe,ingredients[position],allergyResults)
    }

    class RecipeIngredientHolder(val context: Context, val binding: RecipeIngredientRowBinding):
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The context parameter shadows the holder's context property, and the parameter is the
         * one used throughout.
         */
        fun bindRecipeIngredient(context: Context,recipe:ParsedRecipe,recipeIngredient:ParsedIngredient,allergyResults: List<RecipeAllergyResult>) {
            binding.selectionImageView.visibility = View.GONE

            val unitSetting =
                UserPreferencesManager.UnitSettings.getRecipeIngredientsUnitSetting(context)
            // Any stored value that matches neither Metric nor Imperial, including a missing one,
            // falls back to Default, which keeps the quantity and units as parsed.
            val unitSystem = when (unitSetting) {
                IngredientsUnitSystem.Metric.rawValue -> IngredientsUnitSystem.Metric
                IngredientsUnitSystem.Imperial.rawValue -> IngredientsUnitSystem.Imperial
                else -> IngredientsUnitSystem.Default
            }

            // Start from the parsed value; only Imperial and Metric replace it with a converted
            // value and unit.
            var unitOfMeasureValue = UnitOfMeasureValue(recipeIngredient.quantity.toDouble(), recipeIngredient.units)
            if (unitSystem == IngredientsUnitSystem.Imperial) {
                unitOfMeasureValue = UnitUtils.convertToImperial(recipeIngredient.quantity.toDouble(), recipeIngredient.units)
            } else if (unitSystem == IngredientsUnitSystem.Metric) {
                unitOfMeasureValue = UnitUtils.convertToMetric(recipeIngredient.quantity.toDouble(), recipeIngredient.units)
            }
            // The converted value drives both the displayed fraction and the plural choice below:
            // 1.5 takes the plural label, while exactly 1 or 0.5 takes the singular.
            val quantityFloat = unitOfMeasureValue.value.toFloat()
            val quantityText = convertToFraction(quantityFloat)

            // RecipeUnit.UNITS marks a counted ingredient with no label, handled in the else
            // branch as quantity then name.
            if (unitOfMeasureValue.units != RecipeUnit.UNITS) {
                // Short unit label, singular or plural, in the recipe's language
                var unitText = ""
                // French labels are used for French recipes, and for all-language recipes only
                // while the app itself is in French; every other case gets English labels.
                if (recipe.language == RecipeLanguage.FRENCH ||
                    (recipe.language == RecipeLanguage.ALL_LANGUAGES && LanguageUtils.isAppFrench())
                ) {
                    unitText =
                        if (quantityFloat > 1f) unitOfMeasureValue.units.frenchShortPlural else unitOfMeasureValue.units.frenchShort
                } else {
                    unitText =
                        if (quantityFloat > 1f) unitOfMeasureValue.units.englishShortPlural else unitOfMeasureValue.units.englishShort
                }

                // A unit with no short label in the chosen language shows the bare name, so the
                // quantity is dropped too.
                if (unitText.isNotEmpty()) {
                    // A zero or negative quantity also shows just the name.
                    if (quantityFloat > 0) {
                        var de = ""
                        // A name beginning with a parenthesis gets no connecting word, so de stays
                        // empty.
                        if (!recipeIngredient.name.startsWith("(")) {
                            when (recipe.language) {
                                RecipeLanguage.FRENCH -> {
                                    // French recipes use d' before a name that takes an
                                    // apostrophe, and otherwise de with a trailing space.
                                    de = if (frenchWordShouldBePrecededWithApostrophe(
                                            recipeIngredient.name
                                        )
                                    ) "d'" else "de "
                                }

                                RecipeLanguage.ENGLISH -> {
                                    de = "of "
                                }

                                RecipeLanguage.ALL_LANGUAGES -> {
                                    // Recipes in all languages take the connecting word from
                                    // string resources, so it follows the app language rather than
                                    // the recipe.
                                    de = if (frenchWordShouldBePrecededWithApostrophe(
                                            recipeIngredient.name
                                        )
                                    ) context.getString(R.string.dapostrophe) else context.getString(
                                        R.string.de
                                    )
                                }
                            }
                        }
                        // The connector carries its own trailing space or apostrophe, so the
                        // format joins it to the name with no space between.
                        binding.ingredientNameTextView.text = String.format(
                            "%s %s %s%s",
                            quantityText,
                            unitText,
                            de,
                            recipeIngredient.name
                        )
                    } else {
                        binding.ingredientNameTextView.text = recipeIngredient.name
                    }
                } else {
                    binding.ingredientNameTextView.text = recipeIngredient.name
                }
            } else {
                if (quantityFloat > 0) {
                    binding.ingredientNameTextView.text =
                        String.format("%s %s", quantityText, recipeIngredient.name)
                } else {
                    binding.ingredientNameTextView.text = recipeIngredient.name
                }
            }

            // Allergy matching uses the app language, not the recipe language. A null ingredient
            // or localized name makes the comparison null, which never equals zero, so that result
            // is skipped.
            if (UserManager.hasAccessToAllergiesInfo) {
                // Only the first matching allergy result is shown
                var allergiesListed = false
                for (allergyItemResult in allergyResults) {
                    val currentLanguage = LanguageUtils.currentAppLanguage()
                    val localizedIngredientName: String? =
                        when (currentLanguage) {
                            Language.FRENCH -> allergyItemResult.ingredient?.nameFrench
                            Language.FRENCH_EUROPE -> allergyItemResult.ingredient?.nameFrenchEurope
                            Language.ENGLISH -> allergyItemResult.ingredient?.nameEnglish
                        }

                    if (localizedIngredientName?.compareTo(recipeIngredient.name, ignoreCase = true) == 0) {
                        // The flag keeps only the first matching result; later matches are passed
                        // over, though the loop keeps running.
                        if (!allergiesListed) {
                            val allergiesText =
                                allergyItemResult.allergies.map { context.getString(it.stringId) }
                                    .joinToString(", ")
                            // The quantity and name text already built is wrapped, with the
                            // comma-separated allergy names in parentheses on the same line.
                            binding.ingredientNameTextView.text =
                                AllergyUtils.getAllergySpannableString(
                                    context,
                                    binding.ingredientNameTextView.text.toString(),
                                    allergiesText,
                                    includeParentheses = true,
                                    addExtraLine = false,
                                )
                            allergiesListed = true
                        }
                    }
                }
            }

            // Hidden on every bind, like the selection image, so a recycled row never shows it.
            binding.availabilityView.visibility = View.GONE
        }
    }
}
