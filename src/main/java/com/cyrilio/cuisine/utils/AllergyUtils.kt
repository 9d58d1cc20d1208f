/*
 * Finds which allergies an ingredient name or a tag triggers, and builds the styled text that
 * flags an allergy beside other text. getMyAllergies supplies the allergies whose notification is
 * on. The ParsedRecipe overload of getAllergiesForRecipe copies parsed names into a Recipe and
 * hands it to the Recipe overload. That overload, like getAllergiesForTag, accepts an allergy when
 * a private matcher finds a notation and isExcluded finds no exclusion. getAllergySpannableString
 * takes its styled pieces from getSpannableStringForAllergyText and its icon from
 * getTintedDrawable.
 */
package com.cyrilio.cuisine.utils

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeAllergy
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.recipes.ParsedRecipe

object AllergyUtils {

    /**
     * Returns a new list on each call, in the order of RecipeAllergy.allValues(), holding only the
     * allergies whose notification setting is on; it is empty when none are on.
     */
    fun getMyAllergies(context: Context): MutableList<RecipeAllergy> {
        val myAllergies = mutableListOf<RecipeAllergy>()

        RecipeAllergy.allValues().forEach { recipeAllergy ->
            if (RecipeAllergy.isAllergyNotificationOn(recipeAllergy, context)) {
                myAllergies.add(recipeAllergy)
            }
        }

        return myAllergies
    }

    fun getAllergiesForRecipe(
        recipe: ParsedRecipe,
        allergiesToDetect: List<RecipeAllergy>
    ): List<RecipeAllergyResult> {
        // A parsed ingredient has one name, so it is copied into all three language fields, and
        // the Recipe overload sees the parsed name whichever language the app uses.
        val convertedRecipe = Recipe()
        recipe.ingredientGroups.forEach { parsedIngredientGroup ->
            val ingredientGroup = RecipeIngredientGroup()
            // A group whose ingredients are null still adds an empty group, which yields no
            // results.
            parsedIngredientGroup.ingredients?.forEach { parsedIngredient ->
                val ingredient = RecipeIngredient()
                ingredient.nameFrench = parsedIngredient.name
                ingredient.nameFrenchEurope = parsedIngredient.name
                ingredient.nameEnglish = parsedIngredient.name
                ingredient.nameNormalized = parsedIngredient.name.unaccent()
                ingredientGroup.ingredients.add(ingredient)
            }
            convertedRecipe.ingredientGroups.add(ingredientGroup)
        }

        return getAllergiesForRecipe(convertedRecipe, allergiesToDetect)
    }

    fun getAllergiesForRecipe(
        recipe: Recipe?,
        allergiesToDetect: List<RecipeAllergy>
    ): List<RecipeAllergyResult> {
        val results = mutableListOf<RecipeAllergyResult>()

        // A null recipe yields an empty list rather than an error.
        if (recipe == null) {
            return results
        }

        for (ingredientGroup in recipe.ingredientGroups) {
            for (ingredient in ingredientGroup.ingredients) {
                // Collected per ingredient, so each result lists every allergy found for that one
                // ingredient.
                val ingredientAllergies = mutableListOf<RecipeAllergy>()

                for (allergy in allergiesToDetect) {

                    // French Canada is checked before French Europe, and any other language falls
                    // back to the English name; the key is lowercased before matching.
                    val ingredientKey =
                        if (LanguageUtils.isAppFrenchCanada()) {
                            ingredient.nameFrench.lowercase()
                        } else if (LanguageUtils.isAppFrenchEurope()){
                            ingredient.nameFrenchEurope.lowercase()
                        } else {
                            ingredient.nameEnglish.lowercase()
                        }

                    // A match is an exact equality with a notation (allergyContainsName) or a
                    // partial hit through containsOneOfWords, each tried on the name and its
                    // pluralize and unpluralize forms.
                    val containsName =
                        allergyContainsName(
                            allergy,
                            ingredientKey
                        ) || nameContainsOneOfPossibleNotations(
                            allergy, ingredientKey
                        )

                    // Exclusions are checked only after a match and always override it.
                    if (!containsName || isExcluded(allergy, ingredientKey)) {
                        continue
                    }
                    ingredientAllergies.add(allergy)

                }
                // Only ingredients with at least one allergy produce a result. Results keep recipe
                // order, and allergies keep the order of allergiesToDetect; an allergy listed
                // twice there is added twice.
                if (ingredientAllergies.isNotEmpty()) {
                    val result = RecipeAllergyResult()
                    result.ingredient = ingredient
                    result.allergies = ingredientAllergies
                    results.add(result)
                }
            }
        }

        return results
    }

    /**
     * Applies the same match-then-exclude rules as ingredients, but to one lowercased tag with no
     * language choice.
     */
    fun getAllergiesForTag(tag: String, allergiesToDetect: List<RecipeAllergy>): List<RecipeAllergy> {
        val results = mutableListOf<RecipeAllergy>()

        for (allergy in allergiesToDetect) {
            val tagKey = tag.lowercase()

            val containsName =
                allergyContainsName(allergy, tagKey) || nameContainsOneOfPossibleNotations(
                    allergy,
                    tagKey
                )

            if (!containsName || isExcluded(allergy, tagKey)) {
                continue
            }
            results.add(allergy)

        }

        return results
    }


    /**
     * True when the name, its plural or its singular equals an exclusion or contains one as a
     * plain substring. For example, with the exclusion "peanut butter", the name "peanut butter
     * cookies" is excluded by the substring test even though it matched.
     */
    private fun isExcluded(allergy: RecipeAllergy, name: String): Boolean {
        // An allergy without exclusions returns early, before the plural and singular forms are
        // built.
        if (allergy.exclusions.isEmpty()) {
            return false
        }

        val plural = name.pluralize()
        val singular = name.unpluralize()

        return name in allergy.exclusions || plural in allergy.exclusions || singular in allergy.exclusions ||
                allergy.exclusions.any { name.contains(it) } ||
                allergy.exclusions.any { plural.contains(it) } ||
                allergy.exclusions.any { singular.contains(it) }
    }

    /**
     * Whole-name equality only; a longer name holding a notation is left to
     * nameContainsOneOfPossibleNotations.
     */
    private fun allergyContainsName(allergy: RecipeAllergy, name: String):Boolean {
        return allergy.parsingPossibleNotations.contains(name) ||
                allergy.parsingPossibleNotations.contains(name.pluralize()) ||
                allergy.parsingPossibleNotations.contains(name.unpluralize())

    }

    private fun nameContainsOneOfPossibleNotations(allergy: RecipeAllergy, name: String): Boolean {
        return name.containsOneOfWords(
            allergy.parsingPossibleNotations
        ) || name.pluralize().containsOneOfWords(
            allergy.parsingPossibleNotations
        ) || name.unpluralize().containsOneOfWords(
            allergy.parsingPossibleNotations
        )
    }

    /**
     * Appends, in this order: an optional newline, a space, an optional "(", the icon, a space,
     * the allergy text and an optional ")". For example, "Milk" with "Lactose" and parentheses
     * gives "Milk (* Lactose)", where * is drawn as the icon.
     */
    fun getAllergySpannableString(
        context: Context,
        originalText: String,
        allergyText: String,
        includeParentheses: Boolean,
        addExtraLine: Boolean
    ): SpannableStringBuilder {


        val builder = SpannableStringBuilder(originalText)

        if (addExtraLine) {
            val newLine = SpannableString("\n")
            builder.append(newLine)
        }

        // The styled space object is also appended again after the icon.
        val space = getSpannableStringForAllergyText(context, " ")
        builder.append(space)

        if (includeParentheses) {

            val openingParentheses =
                getSpannableStringForAllergyText(context, "(")
            builder.append(openingParentheses)
        }


        val allergyDrawable =
            getTintedDrawable(context, R.drawable.ic_error_small, R.color.allergyYellow)

        // If the drawable cannot be loaded, the icon is left out and the two spaces end up
        // adjacent.
        if (allergyDrawable != null) {
            // The "*" character is only a placeholder that the ImageSpan draws over.
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the image.
            val iconString = SpannableString("*")
            iconString.setSpan(
                ImageSpan(allergyDrawable),
                0,
                iconString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            builder.append(iconString)
        }


        builder.append(space)

        val allergyTextSpan = getSpannableStringForAllergyText(context, allergyText)
        builder.append(allergyTextSpan)

        if (includeParentheses) {
            val closingParentheses = getSpannableStringForAllergyText(context, ")")
            builder.append(closingParentheses)
        }


        return builder

    }

    /**
     * Layers an italic style, the allergy color, a 0.777 relative size and, when it loads, the
     * Fira Sans Italic font over the whole string.
     */
    private fun getSpannableStringForAllergyText(context: Context, allergyText: String): SpannableString {
        val allergyTextString = SpannableString(allergyText)
        allergyTextString.setSpan(
            StyleSpan(Typeface.ITALIC),
            0,
            allergyText.length,
            0
        )

        allergyTextString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.allergyYellow)
            ),
            0,
            allergyText.length,
            0
        )

        allergyTextString.setSpan(
            RelativeSizeSpan(0.777f),
            0,
            allergyText.length,
            0
        )

        // getFont can return null; the text then keeps the other three spans without the custom
        // font.
        val fontFiraSansItalic =  ResourcesCompat.getFont(
            context,
            R.font.fira_sans_italic
        )
        fontFiraSansItalic?.let { tempFont ->
            allergyTextString.setSpan(
                CustomTypefaceSpan(tempFont),
                0,
                allergyText.length,
                0
            )
        }

        return allergyTextString
    }

    /**
     * Returns null when the resource cannot be loaded; otherwise the result is a wrapped, tinted
     * copy.
     */
    private fun getTintedDrawable(
        context: Context,
        drawableResource: Int, color: Int
    ): Drawable? {
        var allergyDrawable = ContextCompat.getDrawable(context, drawableResource)
        if (allergyDrawable == null) {
            return null
        }
        var wrappedAllergyDrawable = DrawableCompat.wrap(allergyDrawable)
        if (wrappedAllergyDrawable != null) {
            DrawableCompat.setTint(
                wrappedAllergyDrawable,
                ContextCompat.getColor(context, color)
            )
            // Bounds are set to the intrinsic size because ImageSpan sizes and draws the icon from
            // its bounds.
            wrappedAllergyDrawable.setBounds(
                0,
                0,
                wrappedAllergyDrawable.intrinsicWidth,
                wrappedAllergyDrawable.intrinsicHeight
            )
        }
        return wrappedAllergyDrawable
    }

}
