/*
 * Holds one page of the new-recipe wizard, where the user builds an ordered list of step groups
 * and steps and turns it into numbered RecipeStepGroup objects on the recipe. All state lives in
 * one flat list, steps, which mixes RecipeStepGroup headers with RecipeStep entries; a header owns
 * every step after it up to the next header. Each add, edit or delete changes that list and then
 * calls resetButtons and resetRecyclerView, which rebuild the button state and the adapter from
 * the current list. onCreateView fills the list once from the activity's current recipe, and
 * getRecipeData checks the list and writes it back into a Recipe.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeStep
import com.cyrilio.cuisine.data.RecipeStepGroup
import com.cyrilio.cuisine.databinding.FragmentNewRecipeStepsPageBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils

import io.realm.Realm

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

class NewRecipeStepsFragment : NewRecipeFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentNewRecipeStepsPageBinding? = null

    /**
     * Throws if read outside that window, so resetButtons and resetRecyclerView must only run
     * while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * True once the user has agreed to add steps without any group, or once steps were loaded from
     * existing groups; addNewStep then skips its warning.
     */
    private var singleGroupQuestionAsked = false

    /**
     * Makes the loading from the recipe happen only once, so recreating the view does not append
     * the recipe's groups and steps a second time.
     */
    private var stepsLoaded = false

    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var stepsAdapter: NewRecipeStepsAdapter

    /**
     * Position in this list is the only record of grouping and order; getRecipeData ignores
     * entries that are neither RecipeStepGroup nor RecipeStep.
     */
    internal var steps: MutableList<Any> = mutableListOf()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewRecipeStepsPageBinding.inflate(inflater, container, false)
        val root = binding.root

        binding.newGroupButton.setOnClickListener {
            showGroupDialog()
        }

        binding.newStepButton.setOnClickListener {
            addNewStep()
        }

        // The cast assumes the host is a NewRecipeActivity and throws ClassCastException for any
        // other activity.
        val recipe = activity?.let { (it as NewRecipeActivity).currentRecipe }
        // Loading existing groups counts as an answer to the single-group question.
        if (!stepsLoaded && recipe != null && recipe.stepGroups.isNotEmpty()) {
            singleGroupQuestionAsked = true
            // Groups are sorted by stepGroupNumber and the steps in each by stepNumber, so the
            // flat list follows the saved order.
            val stepGroups = recipe.stepGroups.sortedBy { it.stepGroupNumber }
            stepGroups.forEach { group ->
                if (group.nameFrench.isNotEmpty()) {
                    steps.add(group)
                }
                group.steps.sortedBy { it.stepNumber }.forEach { step ->
                    steps.add(step)
                }
            }
        }
        // Set even when nothing was loaded, so a later view recreation never loads again.
        stepsLoaded = true

        resetButtons()
        resetRecyclerView()

        return root
    }

    override fun onResume() {
        super.onResume()

        // Called on every resume, but the guide itself appears only until the preference flag is
        // set.
        setupShowcases()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Fresh RecipeStepGroup objects are appended to recipe.stepGroups, and problems are reported
     * through errors. Example: [S1, G"A", S2, S3] gives an unnamed group holding S1 as step 1,
     * then group A with number 1 holding S2 as step 1 and S3 as step 2.
     */
    override fun getRecipeData(recipe: Recipe, errors: MutableList<String>) {
        if (steps.isEmpty()) {
            errors.add(getString(R.string.errorSteps))
        } else {
            var stepNumber = 1
            var stepGroupNumber = 1
            var group: RecipeStepGroup? = null
            steps.forEach {
                if (it is RecipeStepGroup) {
                    if (group != null) {
                        // A header followed directly by another header adds an error, but the
                        // empty group is still added to the recipe.
                        if (group!!.steps.isEmpty()) {
                            errors.add(getString(R.string.errorEmptyStepGroups))
                        }
                        recipe.stepGroups.add(group!!)
                    }
                    // Step numbers restart at 1 in every group.
                    stepNumber = 1
                    group = RecipeStepGroup().apply {
                        this.nameFrench = it.nameFrench
                        this.nameEnglish = it.nameEnglish
                        // Post-increment, so the first named group gets 1 and the next gets 2.
                        this.stepGroupNumber = stepGroupNumber++
                    }

                } else if (it is RecipeStep) {
                    // Steps before any header go into an implicit group that gets no name and no
                    // stepGroupNumber here.
                    if (group == null) {
                        group = RecipeStepGroup()
                        stepNumber = 1
                    }
                    // The number is written onto the step object that is in the list.
                    it.stepNumber = stepNumber++
                    group!!.steps.add(it)
                }
            }
            // A trailing header with no steps is not added and gives the empty-group error.
            if (group != null && group!!.steps.isNotEmpty()) {
                recipe.stepGroups.add(group!!)
            } else {
                errors.add(getString(R.string.errorEmptyStepGroups))
            }
        }
    }

    private fun setupShowcases() {
        // No guide overlay appears in screenshots mode.
        if (Utils.isScreenshotsMode) {
            return
        }
        context?.let {
            if (!UserPreferencesManager.Showcases.getNewRecipeStepShowcasesDisplayed(it)) {
                // The flag is saved before the guide shows, so the guide appears at most once even
                // if it is dismissed at once.
                UserPreferencesManager.Showcases.setNewRecipeStepShowcasesDisplayed(true, it)

                val font: Typeface? = ResourcesCompat.getFont(it, R.font.fira_sans_regular)
                GuideView.Builder(it)
                        .setTitle(getString(R.string.steps))
                        .setContentText(
                                getString(R.string.addStepButtonsSpotlightText)
                        )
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
     * One dialog serves two cases: creating a group when group is null, and renaming or deleting
     * an existing one.
     */
    private fun showGroupDialog(group: RecipeStepGroup? = null) {
        val isModify = group != null
        val dialogView = this.layoutInflater.inflate(R.layout.dialog_edit_text, null)
        val text = dialogView.findViewById<AppCompatEditText>(R.id.genericEditText)

        context?.let {
            val dialog = MaterialAlertDialogBuilder(it, R.style.Cuisine_Dialog_Alert_Action)
                    .setView(dialogView)
                    .setTitle(if (isModify) getString(R.string.modifyGroup) else getString(R.string.newGroup))
                    .setMessage(getString(R.string.group))
                    .setPositiveButton(R.string.save) { _, _ ->
                        if (isModify) {
                            modifyGroup(group, text.text.toString())
                        } else {
                            addGroup(text.text.toString())
                        }
                        resetButtons()
                        resetRecyclerView()
                    }
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setNeutralButton(getString(R.string.delete), null)
                    .show()

            // getButton returns the buttons only after show(), so their state is set after the
            // builder chain.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false

            group?.let { item ->
                text.setText(item.nameFrench)
                // When editing, Save starts enabled only if the current French name is not empty.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = item.nameFrench.isNotEmpty()
            }

            text.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val groupText = text.text.toString()
                    // Whitespace-only names keep Save disabled, because this check uses isBlank.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled =
                            !groupText.isBlank()
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })

            // A listener set on the button itself replaces the dialog's default close-on-click, so
            // the dialog closes only after the delete is confirmed.
            val deleteButton: Button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            deleteButton.visibility = if (isModify) View.VISIBLE else View.GONE
            deleteButton.setOnClickListener {
                (activity as? CuisineAppCompatActivity)?.let { activity ->
                    activity.showDeleteCancelQuestion(
                            title = getString(R.string.confirmDeleteGroupTitle),
                            message = getString(R.string.confirmDeleteGroupMessage)
                    ) { deleteConfirmed ->
                        if (deleteConfirmed) {
                            if (group != null) {
                                dialog.dismiss()
                                deleteGroupAndSteps(group)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The header goes to the end of the list, so it owns only the steps added after it.
     */
    private fun addGroup(groupName: String) {
        steps.add(RecipeStepGroup().apply {
            this.nameEnglish = groupName
            this.nameFrench = groupName
        })
        resetButtons()
        resetRecyclerView()
    }

    /**
     * Renames the object in place and sets the English and French names to the same text.
     */
    private fun modifyGroup(group: RecipeStepGroup?, groupName: String) {
        group?.let { item ->
            item.apply {
                this.nameEnglish = groupName
                this.nameFrench = groupName
            }
        }
        resetButtons()
        resetRecyclerView()
    }

    // Removes the group together with the steps that directly follow it
    internal fun deleteGroupAndSteps(recipeGroup: RecipeStepGroup) {
        // The group's steps are the RecipeStep entries right after it, up to the next header or
        // the end. Example: deleting G1 from [G1, S1, S2, G2, S3] removes G1, S1 and S2.
        var index = steps.indexOf(recipeGroup)
        val toRemove: MutableList<Any> = mutableListOf()
        if (index != -1) {
            toRemove.add(recipeGroup)
            index++
            val size = steps.size
            while (index < size && steps[index] is RecipeStep) {
                toRemove.add(steps[index])
                index++
            }
        }
        steps.removeAll(toRemove)
        resetButtons()
        resetRecyclerView()
    }

    private fun addNewStep() {
        // With no groups and no earlier consent, the user is warned before the first step is added
        // without a group.
        val groups : List<RecipeStepGroup> = steps.filterIsInstance<RecipeStepGroup>()
        if (groups.isNotEmpty() || singleGroupQuestionAsked) {
            showAddStepDialog()
        } else {
            (activity as? CuisineAppCompatActivity)?.let { activity ->
                activity.showYesNoQuestion(
                        title = getString(R.string.warning),
                        message = getString(R.string.noGroupsStepText)
                ) { positiveAnswer ->
                    if (positiveAnswer) {
                        singleGroupQuestionAsked = true
                        showAddStepDialog()
                    }
                }
            }
        }
    }

    /**
     * One dialog serves both adding a new step and editing or deleting an existing one.
     */
    private fun showAddStepDialog(step: RecipeStep? = null) {
        val isModify = step != null
        val dialogView = this.layoutInflater.inflate(R.layout.dialog_new_recipe_step, null)

        val text = dialogView.findViewById<AppCompatEditText>(R.id.stepEditText)

        step?.let { text.setText(step.textFrench) }

        context?.let {
            val dialog = MaterialAlertDialogBuilder(it,
                    R.style.Cuisine_Dialog_Alert_Action)
                    .setView(dialogView)
                    .setTitle(if (isModify) getString(R.string.modifyStep) else getString(R.string.newStep))
                    .setPositiveButton(R.string.save, null)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setNeutralButton(getString(R.string.delete), null)
                    .show()

            val deleteButton: Button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            deleteButton.visibility = if (isModify) View.VISIBLE else View.GONE
            deleteButton.setOnClickListener {
                (activity as? CuisineAppCompatActivity)?.let { activity ->
                    activity.showDeleteCancelQuestion(
                            title = getString(R.string.confirmDeleteStepTitle),
                            message = getString(R.string.confirmDeleteStepMessage)
                    ) { deleteConfirmed ->
                        if (deleteConfirmed) {
                            step?.let {
                                dialog.dismiss()
                                // Removes the first element equal to step; its group header stays.
                                steps.remove(step)
                                resetButtons()
                                resetRecyclerView()
                            }
                        }
                    }
                }
            }

            val okButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.setOnClickListener {
                val stepText = text.text.toString()
                // The dialog closes only when the text is valid; otherwise the error shows and the
                // dialog stays open.
                if (validateData(stepText)) {
                    if (isModify) {
                        modifyStep(step, stepText)
                    } else {
                        addStep(stepText)
                    }
                    dialog.dismiss()
                }

                resetButtons()
                resetRecyclerView()
            }
        }
    }

    private fun validateData(stepText: String): Boolean {

        // Only the empty string is rejected; whitespace passes. If the activity is not a
        // CuisineAppCompatActivity, the method returns true.
        if (stepText.isEmpty()) {
            (activity as? CuisineAppCompatActivity)?.let { activity ->
                activity.showError(
                        title = getString(R.string.error),
                        message = getString(R.string.errorStep)
                )
                return false
            }
        }

        return true
    }

    /**
     * The same text goes into all three language fields, and the step is appended, so it joins the
     * last group in the list.
     */
    private fun addStep(stepText: String) {
        steps.add(RecipeStep().apply {
            this.textFrench = stepText
            this.textFrenchEurope = stepText
            this.textEnglish = stepText
        })
        resetButtons()
        resetRecyclerView()
    }

    private fun modifyStep(step: RecipeStep?, stepText: String) {
        step?.let { item ->
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            item.apply {
                this.textFrench = stepText
                this.textEnglish = stepText
                this.textFrenchEurope = stepText
            }
            realm.commitTransaction()
            realm.close()

            resetButtons()
            resetRecyclerView()
        }
    }

    /**
     * Rules for the new-group button: an empty list enables it; steps with no groups disable it;
     * otherwise it is enabled unless the last entry is a header, so an empty header cannot be
     * followed by another header at the end.
     */
    internal fun resetButtons() {
        if (steps.isEmpty()) {
            // Emptying the list also clears the consent, so the warning shows again for the next
            // ungrouped step.
            singleGroupQuestionAsked = false
            binding.newGroupButton.isEnabled = true
        } else {
            val groups : List<RecipeStepGroup> = steps.filterIsInstance<RecipeStepGroup>()
            if (groups.isEmpty()) {
                binding.newGroupButton.isEnabled = false
            } else {
                binding.newGroupButton.isEnabled = steps.last() !is RecipeStepGroup
            }
        }
    }

    /**
     * Builds a new adapter and layout manager on each change instead of notifying the old adapter;
     * the adapter gets an array copy of the list.
     */
    internal fun resetRecyclerView() {

        context?.let {
            stepsAdapter = NewRecipeStepsAdapter(it, steps.toTypedArray(), object : NewRecipeItemModifier {
                override fun itemClick(position: Int) {
                    // The click reads the live list by position, which matches the adapter's copy
                    // because every change to the list is followed by a rebuild.
                    when (val item = steps[position]) {
                        is RecipeStepGroup -> showGroupDialog(item)
                        is RecipeStep -> showAddStepDialog(item)
                    }
                }
            })
            binding.stepsRecyclerView.adapter = stepsAdapter

            linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            binding.stepsRecyclerView.layoutManager = linearLayoutManager

            // Shows the empty-state layout instead of the list when there are no entries.
            if (steps.isEmpty()) {
                binding.stepsRecyclerView.visibility = View.GONE
                binding.emptyStepsLayout.visibility = View.VISIBLE
            } else {
                binding.stepsRecyclerView.visibility = View.VISIBLE
                binding.emptyStepsLayout.visibility = View.GONE
            }
        }

    }


}
