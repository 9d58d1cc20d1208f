/*
 * Base for wizard pages: getRecipeData writes its fields into recipe and appends messages to
 * errors.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import androidx.fragment.app.Fragment
import com.cyrilio.cuisine.data.Recipe

abstract class NewRecipeFragment : Fragment() {

    abstract fun getRecipeData(recipe: Recipe, errors: MutableList<String>)
}
