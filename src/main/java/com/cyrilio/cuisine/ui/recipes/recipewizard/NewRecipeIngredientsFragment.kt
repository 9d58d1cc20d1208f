/*
 * Keeps one flat, ordered list that mixes ingredient groups and ingredients, where each ingredient
 * belongs to the nearest group header above it. On the first view creation the list is filled from
 * the hosting activity's current recipe, with groups sorted by number and ingredients by order.
 * Dialogs add, rename, edit or delete entries, and each change ends with resetButtons then
 * resetRecyclerView, which rebuild the button state and the adapter from the list. getRecipeData
 * walks the list in order and turns it back into numbered groups on the recipe, reporting errors
 * for an empty list or empty groups.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeIngredient
import com.cyrilio.cuisine.data.RecipeIngredientGroup
import com.cyrilio.cuisine.data.RecipeUnit
import com.cyrilio.cuisine.databinding.FragmentNewRecipeIngredientsPageBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils
import com.cyrilio.cuisine.utils.unaccent
import io.realm.Realm
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

class NewRecipeIngredientsFragment : NewRecipeFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentNewRecipeIngredientsPageBinding? = null
    private val binding get() = _binding!!

    private lateinit var ingredientsAdapter: NewRecipeIngredientsAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * True once the user has agreed to add ingredients without any group, or when a loaded recipe
     * already has groups; resetButtons clears it when the list becomes empty.
     */
    private var singleGroupQuestionAsked = false
    /**
     * Stops the recipe from being copied into the list again when the view is recreated for the
     * same fragment instance, which would duplicate every entry.
     */
    private var ingredientsLoaded = false

    /**
     * Holds only RecipeIngredientGroup and RecipeIngredient objects; the order is significant
     * because group membership is positional.
     */
    val ingredients = mutableListOf<Any>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNewRecipeIngredientsPageBinding.inflate(inflater, container, false)
        val root: View = binding.root

        binding.newGroupButton.setOnClickListener {
            showGroupDialog()
        }

        binding.newIngredientButton.setOnClickListener {
            addNewIngredient()
        }

        activity?.let { activity ->
            val recipe = (activity as NewRecipeActivity).currentRecipe
            // Loading happens only once, and only if the recipe already has groups.
            if (!ingredientsLoaded && recipe != null && recipe.ingredientGroups.isNotEmpty()) {
                singleGroupQuestionAsked = true
                recipe.ingredientGroups.sortedBy { it.ingredientGroupNumber }.let { allGroups ->
                    allGroups.forEach { group ->
                        if (group.nameFrench.isNotEmpty()) ingredients.add(group)
                        group.ingredients.sortedBy { it.orderNumber }.let { ingredientList ->
                            ingredientList.forEach { ingredient ->
                                ingredients.add(ingredient)
                            }
                        }
                    }
                }
            }
        }
        // Set even when nothing was loaded, so a later recreation never loads the recipe.
        ingredientsLoaded = true

        resetButtons()
        resetRecyclerView()

        return root
    }

    override fun onResume() {
        super.onResume()
        setupShowcases()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Example: [i1, Sauce, i2, i3] gives an unnamed group 1 holding i1 with order 1, and group 2
     * "Sauce" holding i2 and i3 with orders 1 and 2. A group is appended to the recipe only when
     * the next header arrives or after the loop.
     */
    override fun getRecipeData(recipe: Recipe, errors: MutableList<String>) {
        if (ingredients.isEmpty()) {
            errors.add(getString(R.string.errorIngredients))
        } else {
            var ingredientGroup: RecipeIngredientGroup? = null
            var currentGroupNumber = 1
            var currentIngredientNumber = 1
            ingredients.forEach { ingredientsItem ->
                if (ingredientsItem is RecipeIngredientGroup) {
                    // Reaching a header closes the group being built; it is still added to the
                    // recipe even when empty, but an error is recorded.
                    ingredientGroup?.let {
                        if (it.ingredients.isEmpty()) {
                            errors.add(getString(R.string.errorEmptyIngredientGroups))
                        }
                        recipe.ingredientGroups.add(it)
                    }
                    // The header in the list is not reused; a new group is built with its names
                    // and the next number.
                    ingredientGroup = RecipeIngredientGroup()
                    ingredientGroup?.nameFrench = ingredientsItem.nameFrench
                    ingredientGroup?.nameEnglish = ingredientsItem.nameEnglish
                    ingredientGroup?.ingredientGroupNumber = currentGroupNumber
                    currentGroupNumber++
                    currentIngredientNumber = 1
                } else if (ingredientsItem is RecipeIngredient) {
                    // Ingredients before any group go into an unnamed group
                    if (ingredientGroup == null) {
                        ingredientGroup = RecipeIngredientGroup()
                        ingredientGroup?.ingredientGroupNumber = currentGroupNumber
                        currentGroupNumber++
                        currentIngredientNumber = 1
                    }
                    // The order number is written onto the list's own ingredient object, which is
                    // then placed into the new group.
                    ingredientsItem.orderNumber = currentIngredientNumber
                    ingredientGroup?.ingredients?.add(ingredientsItem)
                    currentIngredientNumber++
                }
            }

            // The last group is added only if it has ingredients; a trailing header such as [i1,
            // Sauce] produces an error instead.
            if (ingredientGroup == null || ingredientGroup?.ingredients.isNullOrEmpty()) {
                errors.add(getString(R.string.errorEmptyIngredientGroups))
            } else {
                recipe.ingredientGroups.add(ingredientGroup!!)
            }
        }
    }

    private fun setupShowcases() {
        // In screenshots mode no showcase is shown and the preference is left untouched.
        if (Utils.isScreenshotsMode) return
        context?.let {
            if (!UserPreferencesManager.Showcases.getNewRecipeIngredientShowcasesDisplayed(it)) {
                // The flag is stored before showing, so the guide appears at most once even if it
                // is dismissed right away.
                UserPreferencesManager.Showcases.setNewRecipeIngredientShowcasesDisplayed(true, it)

                val font = ResourcesCompat.getFont(it, R.font.fira_sans_regular)
                GuideView.Builder(it)
                    .setTitle(getString(R.string.ingredients))
                    .setContentText(getString(R.string.addIngredientButtonsSpotlightText))
                    .setTargetView(binding.buttonLayout)
                    .setTitleTypeFace(font)
                    .setContentTypeFace(font)
                    .setDismissType(DismissType.anywhere)
                    .build()
                    .show()
            }
        }
    }

    /**
     * A null group means a new group; otherwise the dialog renames or deletes the given one.
     */
    private fun showGroupDialog(group: RecipeIngredientGroup? = null) {
        val modify = group != null
        val dialogView = layoutInflater.inflate(R.layout.dialog_edit_text, null)
        val groupNameEditText = dialogView.findViewById<AppCompatEditText>(R.id.genericEditText)
        context?.let {
            val dialog = MaterialAlertDialogBuilder(it, R.style.Cuisine_Dialog_Alert_Action)
                .setView(dialogView)
                .setTitle(getString(if (modify) R.string.modifyGroup else R.string.newGroup))
                .setMessage(getString(R.string.group))
                .setPositiveButton(R.string.save) { _, _ ->
                    if (modify) {
                        modifyGroup(group, groupNameEditText.text.toString())
                    } else {
                        addGroup(groupNameEditText.text.toString())
                    }
                    resetButtons()
                    resetRecyclerView()
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .setNeutralButton(getString(R.string.delete), null)
                .show()
            // getButton is only usable after show(); Save starts disabled until a name is typed.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false

            group?.let { recipeGroup ->
                groupNameEditText.setText(recipeGroup.nameFrench)
                // The existing name is set before the watcher is attached, so Save is enabled here
                // based on that name.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = recipeGroup.nameFrench.isNotEmpty()
            }

            groupNameEditText.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val groupText = groupNameEditText.text.toString()
                    // A blank or whitespace-only name keeps Save disabled.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = groupText.isNotBlank()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable?) {}
            })

            // Delete is shown only when editing an existing group.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).let { deleteButton ->
                deleteButton.visibility = if (modify) View.VISIBLE else View.GONE
                // A listener set after show() replaces the default behaviour, so the dialog closes
                // only after the deletion is confirmed.
                deleteButton.setOnClickListener {
                    (activity as? CuisineAppCompatActivity)?.showDeleteCancelQuestion(
                        title = getString(R.string.confirmDeleteGroupTitle),
                        message = getString(R.string.confirmDeleteGroupMessage)
                    ) { delete ->
                        if (delete && group != null) {
                            dialog.dismiss()
                            deleteGroupAndIngredients(group)
                        }
                    }
                }
            }
        }
    }

    /**
     * The single name entered is stored as both the French and the English name.
     */
    private fun addGroup(name: String) {
        val group = RecipeIngredientGroup()
        group.nameFrench = name
        group.nameEnglish = name
        ingredients.add(group)
        resetButtons()
        resetRecyclerView()
    }

    private fun modifyGroup(group: RecipeIngredientGroup?, name: String) {
        group?.let {
            group.nameFrench = name
            group.nameEnglish = name
        }
        resetButtons()
        resetRecyclerView()
    }

    /**
     * Removes the header and the run of ingredients right after it, up to the next header:
     * deleting G1 from [G1, a, b, G2, c] leaves [G2, c]. If the group is not in the list, nothing
     * is removed but the views are still refreshed.
     */
    fun deleteGroupAndIngredients(group: RecipeIngredientGroup) {
        val groupIndex = ingredients.indexOf(group)
        val itemsToDelete = mutableListOf<Any>()
        if (groupIndex != -1) {
            itemsToDelete.add(group)
            var nextItem = groupIndex + 1
            while (nextItem < ingredients.size && ingredients[nextItem] is RecipeIngredient) {
                itemsToDelete.add(ingredients[nextItem])
                nextItem++
            }
        }
        ingredients.removeAll(itemsToDelete)
        resetButtons()
        resetRecyclerView()
    }

    private fun addNewIngredient() {
        // The warning is asked only while the list has no group and it has not been accepted yet;
        // answering no opens no dialog.
        val noGroupAvailable = ingredients.filterIsInstance<RecipeIngredientGroup>().isEmpty()
        if (noGroupAvailable && !singleGroupQuestionAsked) {
            (activity as? CuisineAppCompatActivity)?.showYesNoQuestion(
                title = getString(R.string.warning),
                message = getString(R.string.noGroupsIngredientText)
            ) { yesNo ->
                if (yesNo) {
                    singleGroupQuestionAsked = true
                    showAddIngredientDialog()
                }
            }
        } else {
            showAddIngredientDialog()
        }
    }

    /**
     * A null ingredient means a new one; otherwise the fields are prefilled and Delete is offered.
     */
    private fun showAddIngredientDialog(ingredient: RecipeIngredient? = null) {
        val modify = ingredient != null
        val dialogView = layoutInflater.inflate(R.layout.dialog_new_recipe_ingredient, null)
        val ingredientNameEditText = dialogView.findViewById<AppCompatEditText>(R.id.nameEditText)
        val ingredientDescriptionEditText = dialogView.findViewById<AppCompatEditText>(R.id.descriptionEditText)
        val sizeStorageLayoutView = dialogView.findViewById<AppCompatEditText>(R.id.sizeStorageEditText)
        val sizeUnitsSpinnerView = dialogView.findViewById<AppCompatSpinner>(R.id.sizeUnitsSpinner)

        context?.let { context ->
            val units = RecipeUnit.displayUnitValues().map { getString(it.localizedDisplay) }

            sizeUnitsSpinnerView.adapter =
                ArrayAdapter(context, R.layout.spinner_item, units)
        }

        ingredient?.let {
            ingredientNameEditText.setText(ingredient.nameFrench)
            ingredientDescriptionEditText.setText(ingredient.descriptionFrench)
            // A quantity of 0 is shown as an empty field.
            sizeStorageLayoutView.setText(if (ingredient.quantity > 0.0) ingredient.quantity.toString() else "")

            val localUnits = RecipeUnit.displayUnitValues()
            val position = localUnits.indexOf(RecipeUnit.from(ingredient.units))
            // A stored unit that is not among the display units falls back to the first entry.
            sizeUnitsSpinnerView.setSelection(if (position != -1) position else 0)
        }

        context?.let {
            val dialog = MaterialAlertDialogBuilder(it, R.style.Cuisine_Dialog_Alert_Action)
                .setView(dialogView)
                .setTitle(getString(if (modify) R.string.modifyIngredient else R.string.newIngredient))
                .setMessage(getString(R.string.ingredient))
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(getString(R.string.cancel), null)
                .setNeutralButton(getString(R.string.delete), null)
                .show()

            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).let { deleteButton ->
                deleteButton.visibility = if (modify) View.VISIBLE else View.GONE
                deleteButton.setOnClickListener {
                    (activity as? CuisineAppCompatActivity)?.showDeleteCancelQuestion(
                        title = getString(R.string.confirmDeleteIngredientTitle),
                        message = getString(R.string.confirmDeleteIngredientMessage)
                    ) { delete ->
                        if (delete && ingredient != null) {
                            dialog.dismiss()
                            // Removes the first element equal to this ingredient and then
                            // refreshes the list.
                            ingredients.remove(ingredient)
                            resetButtons()
                            resetRecyclerView()
                        }
                    }
                }
            }

            // Set after show() so the dialog stays open when validation fails
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = ingredientNameEditText.text.toString()
                val description = ingredientDescriptionEditText.text.toString()
                val storageSize = sizeStorageLayoutView.text.toString()
                // An empty field means 0.0; text that does not parse, such as "1,5", shows an
                // error and returns, leaving the dialog open.
                val doubleSize = if (storageSize.isEmpty()) 0.0 else storageSize.toDoubleOrNull() ?: run {
                    (activity as? CuisineAppCompatActivity)?.showError(getString(R.string.error), getString(R.string.errorQuantityIngredient))
                    return@setOnClickListener
                }
                val unit = RecipeUnit.displayUnitValues()[sizeUnitsSpinnerView.selectedItemPosition]

                // When validation fails, validateData has already shown the errors and the dialog
                // stays open for corrections.
                if (validateData(name, description, doubleSize, unit)) {
                    if (modify) {
                        modifyIngredient(ingredient, name, description, doubleSize, unit)
                    } else {
                        addIngredient(name, description, doubleSize, unit)
                    }
                    dialog.dismiss()
                }

                // The refresh runs whether or not the save succeeded.
                resetButtons()
                resetRecyclerView()
            }
        }
    }

    /**
     * Collects every problem, shows them together in one error dialog, and returns true only when
     * there are none.
     */
    private fun validateData(name: String, description: String, quantity: Double, units: RecipeUnit): Boolean {
        val errors = mutableListOf<String>()
        if (name.isEmpty()) errors.add(getString(R.string.errorNameIngredient))
        if (description.isEmpty()) errors.add(getString(R.string.errorDescription))

        val hasUnits = units != RecipeUnit.UNKNOWN

        // Because && binds tighter than ||, a quantity above 0 needs a real unit, and a real unit
        // needs a quantity above 0: 2 with UNKNOWN fails, and 0 with any other unit fails.
        if (!hasUnits && quantity > 0 || hasUnits && quantity <= 0) {
            errors.add(getString(R.string.errorQuantityIngredient))
        }

        if (errors.isNotEmpty()) {
            // Messages are joined with a blank line between them.
            var errorString = ""
            errors.forEach {
                errorString += it
                if (it != errors.last()) errorString += "\n\n"
            }
            (activity as? CuisineAppCompatActivity)?.showError(getString(R.string.error), errorString)
        }

        return errors.isEmpty()
    }

    /**
     * The text entered fills every language variant of the name and the description, and the units
     * are stored by their raw value.
     */
    private fun addIngredient(name: String, description: String, quantity: Double, units: RecipeUnit) {
        val ingredient = RecipeIngredient()
        ingredient.descriptionEnglish = description
        ingredient.descriptionFrench = description
        ingredient.descriptionFrenchEurope = description
        ingredient.nameEnglish = name
        ingredient.nameFrench = name
        ingredient.nameFrenchEurope = name
        ingredient.nameNormalized = name.unaccent()
        ingredient.quantity = quantity
        ingredient.units = units.rawValue
        ingredients.add(ingredient)
        resetButtons()
        resetRecyclerView()
    }

    /**
     * The fields are written inside a transaction on the default Realm instance, which is opened
     * and closed inside this call.
     */
    private fun modifyIngredient(ingredient: RecipeIngredient?, name: String, description: String, quantity: Double, units: RecipeUnit) {
        ingredient?.let {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            ingredient.descriptionEnglish = description
            ingredient.descriptionFrench = description
            ingredient.descriptionFrenchEurope = description
            ingredient.nameEnglish = name
            ingredient.nameFrench = name
            ingredient.nameFrenchEurope = name
            ingredient.nameNormalized = name.unaccent()
            ingredient.quantity = quantity
            ingredient.units = units.rawValue
            realm.commitTransaction()
            realm.close()
        }
        resetButtons()
        resetRecyclerView()
    }

    /**
     * Rules: an empty list enables New group and resets the no-group question; ingredients with no
     * group disable it; otherwise it is enabled only when the last item is not a header, so [G1]
     * disables it and [G1, a] enables it.
     */
    fun resetButtons() {
        if (ingredients.isEmpty()) {
            singleGroupQuestionAsked = false
            binding.newGroupButton.isEnabled = true
            return
        }

        val groupsExist = ingredients.filterIsInstance<RecipeIngredientGroup>().isNotEmpty()
        if (!groupsExist) {
            binding.newGroupButton.isEnabled = false
            return
        }

        binding.newGroupButton.isEnabled = ingredients.last() !is RecipeIngredientGroup
    }

    /**
     * A new adapter is built each time from an array copy of the list. Click positions index into
     * the live list, which matches the copy because every change rebuilds the adapter.
     */
    fun resetRecyclerView() {
        val recipe = activity?.let {
            (it as NewRecipeActivity).currentRecipe
        }
        context?.let { context ->
            ingredientsAdapter = NewRecipeIngredientsAdapter(context, recipe, ingredients.toTypedArray(),
                object : NewRecipeItemModifier {

                    override fun itemClick(position: Int) {
                        when (val item = ingredients[position]) {
                            is RecipeIngredientGroup -> {
                                showGroupDialog(item)
                            }
                            is RecipeIngredient -> {
                                showAddIngredientDialog(item)
                            }
                        }
                    }
                })

            binding.ingredientsRecyclerView.adapter = ingredientsAdapter
            linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            binding.ingredientsRecyclerView.layoutManager = linearLayoutManager
            // An empty list hides the recycler and shows the empty placeholder instead.
            if (ingredients.isEmpty()) {
                binding.ingredientsRecyclerView.visibility = View.GONE
                binding.emptyIngredientsLayout.visibility = View.VISIBLE
            } else {
                binding.ingredientsRecyclerView.visibility = View.VISIBLE
                binding.emptyIngredientsLayout.visibility = View.GONE
            }
        }
    }
}
