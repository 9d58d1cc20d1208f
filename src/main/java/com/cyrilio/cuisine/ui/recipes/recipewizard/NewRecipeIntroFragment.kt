/*
 * Runs the first page of the new-recipe wizard, where the user enters the name, categories,
 * portions, preparation and cooking times and a photo. When the hosting NewRecipeActivity already
 * has a current recipe, its values are loaded into the fields and into the private state fields.
 * The state fields, not the widgets, are what getRecipeData copies into a Recipe, except the name,
 * which is read from its text field. A photo tap requests the camera permission, offers a retry
 * once after a refusal, then points a TakePicture contract at a fresh URI. If the capture is
 * cancelled, the photo URI from before the tap is restored.
 */
package com.cyrilio.cuisine.ui.recipes.recipewizard

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.Recipe
import com.cyrilio.cuisine.data.RecipeCategory
import com.cyrilio.cuisine.databinding.FragmentNewRecipeIntroPageBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.Constants
import com.cyrilio.cuisine.utils.FileUtils
import com.cyrilio.cuisine.utils.UserPreferencesManager
import com.cyrilio.cuisine.utils.Utils
import com.cyrilio.cuisine.utils.convertToDuration
import com.cyrilio.cuisine.utils.unaccent
import com.squareup.picasso.Picasso
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType

/**
 * Its inputs leave the page only through the getRecipeData override; the rest of the class keeps
 * the fields and their private state in step.
 */
class NewRecipeIntroFragment : NewRecipeFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding getter below throws if it
     * is used while no view exists.
     */
    private var _binding: FragmentNewRecipeIntroPageBinding? = null

    /**
     * URI of the photo to save with the recipe; it is written into the saved-instance bundle so an
     * unfinished capture survives recreation.
     */
    private var photoUri: Uri? = null
    /**
     * Value of photoUri just before the latest capture started, used to undo the swap when the
     * camera returns without an image.
     */
    private var previousPhotoUri: Uri? = null
    /**
     * Kept at 1 or more by the minus button listener.
     */
    private var portionsValue = Constants.defaultRecipePortions
    /**
     * Raw RecipeCategory values; getRecipeData joins them with commas, the same format that is
     * parsed when an existing recipe is loaded.
     */
    private var categories = arrayListOf<Int>()
    /**
     * Stored in seconds: the time dialog splits it with / 3600 for hours and % 3600 / 60 for
     * minutes.
     */
    private var preparationTime = Constants.defaultRecipePrepTime
    private var cookingTime = Constants.defaultRecipeCookTime

    private val binding get() = _binding!!

    /**
     * An empty result from the category picker is ignored, so the previous selection and its text
     * stay as they were.
     */
    private val recipeCategoriesContractRegistration = registerForActivityResult(
        RecipeCategoriesContract()) { categories ->
        if ( categories.isNotEmpty() ) {
            this.categories = categories
            val categoriesString = categories.map { RecipeCategory.from(it)?.let { category -> getString(category.stringId) } }
            binding.recipeCategoryEditText.setText(categoriesString.joinToString(", "))
        }
    }

    // Re-request after the rationale: a second refusal is not asked again.
    private val newRecipeImagePermissionsRetryContract = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { granted ->
        if ( granted ) {
            launchNewRecipePhotoIntent()
        }
    }

    /**
     * First step of the photo flow; on refusal the user may choose to be asked once more through
     * the retry contract above.
     */
    private val newRecipeImagePermissionsContract = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { granted ->
        if ( granted ) {
            launchNewRecipePhotoIntent()
        } else { // If permission is not granted, ask whether to request it again
            (activity as? CuisineAppCompatActivity)?.apply {
                this.showYesNoQuestion(
                    this@NewRecipeIntroFragment.getString(R.string.warning),
                    this@NewRecipeIntroFragment.getString(R.string.provideCameraRationale)) { yes ->
                    if ( yes ) {
                        newRecipeImagePermissionsRetryContract.launch(Manifest.permission.CAMERA)
                    }
                }
            }
        }
    }

    /**
     * TakePicture writes into the URI it was launched with, which launchNewRecipePhotoIntent has
     * already stored in photoUri.
     */
    private val newRecipeImageContract = registerForActivityResult(
        ActivityResultContracts.TakePicture()) { savedImage ->
        if ( savedImage ) {
            photoUri?.let {
                binding.recipeImageView.setImageURI(it)
                binding.recipeImageView.isVisible = true
                binding.recipeImageButton.isVisible = false
            }
        } else {
            // The capture failed or was cancelled, so the URI swapped in before launch is rolled
            // back.
            photoUri = previousPhotoUri
        }
    }

    //region Lifecycle methods.

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here; the fragment framework adds the returned root
        // itself.
        _binding = FragmentNewRecipeIntroPageBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Fill the default values into the respective fields: default portions value.
        binding.portionsTextView.text = String.format(
            getString(R.string.portionsText),
            Constants.defaultRecipePortions
        )

        // Fill the default values into the respective fields: default category.
        binding.recipeCategoryEditText.setText(getString(RecipeCategory.OTHER.stringId))
        // Gives a new recipe one category by default; the picker result or a loaded recipe
        // replaces it.
        categories.add(RecipeCategory.OTHER.rawValue)

        // Fill the default values into the respective fields: default preparation and cooking time.
        context?.let {
            // convertToDuration needs a Context, so the default times are shown only while the
            // fragment is attached.
            binding.recipePreparationTimeEditText.setText(preparationTime.convertToDuration(
                it
            ))
            binding.recipeCookingTimeEditText.setText(cookingTime.convertToDuration(
                it
            ))
        }

        // Listener for the clear text button of the name field.
        binding.recipeNameClearButton.setOnClickListener {
            binding.recipeNameEditText.setText("")
        }

        // Listener for the clear text button of the name field.
        binding.recipeNameClearButton.setOnClickListener {
            binding.recipeNameEditText.setText("")
        }

        // Listener for selecting multiple recipe categories.
        binding.recipeCategoryEditText.setOnClickListener {
            // The current selection is passed as the contract input.
            recipeCategoriesContractRegistration.launch(categories)
        }

        // Launch the picture capture process by clicking the image button.
        binding.recipeImageButton.setOnClickListener {
            launchNewRecipeImageProcess()
        }

        // Launch the picture capture process by clicking the image view.
        binding.recipeImageView.setOnClickListener {
            launchNewRecipeImageProcess()
        }

        // Listener for the minus button.
        binding.minusPortionButton.setOnClickListener {
            // Never goes below 1. For example, going from 2 to 1 disables the button and switches
            // to the singular portionText string.
            if ( portionsValue > 1 ) portionsValue--
            binding.minusPortionButton.isEnabled = portionsValue > 1

            if ( portionsValue > 1 ) {
                binding.portionsTextView.text = String.format(
                    getString(R.string.portionsText),
                    portionsValue
                )
            } else {
                binding.portionsTextView.text = String.format(
                    getString(R.string.portionText),
                    portionsValue
                )
            }
        }

        // Listener for the plus button.
        binding.plusPortionButton.setOnClickListener {
            // After an increment the value is at least 2, so the plural string is always used and
            // minus can be enabled.
            portionsValue++
            binding.minusPortionButton.isEnabled = true

            binding.portionsTextView.text = String.format(
                getString(R.string.portionsText),
                portionsValue
            )
        }

        // Listener for preparation time dialog.
        binding.recipePreparationTimeEditText.setOnClickListener{
            showRecipeTimeDialog(getString(R.string.preparationTime), true)
        }

        // Listener for cooking time dialog.
        binding.recipeCookingTimeEditText.setOnClickListener{
            showRecipeTimeDialog(getString(R.string.cookingTime), false)
        }

        // Current recipe.
        val activity = activity
        if ( activity != null ) {
            // Unchecked cast: hosting this fragment in any other activity throws
            // ClassCastException here.
            val cuisineActivity = activity as NewRecipeActivity
            cuisineActivity.currentRecipe?.let {
                // Recipe name.
                binding.recipeNameEditText.setText(it.nameFrench)

                // Preparation and cooking time.
                binding.recipePreparationTimeEditText.setText(it.preparationTime.convertToDuration(cuisineActivity))
                binding.recipeCookingTimeEditText.setText(it.cookingTime.convertToDuration(cuisineActivity))
                // The state fields must match the loaded values, because getRecipeData reads these
                // fields rather than the text fields.
                preparationTime = it.preparationTime
                cookingTime = it.cookingTime

                // Recipe portions.
                binding.portionsTextView.text = String.format(
                    getString(if ( it.servicesQty > 1 ) R.string.portionsText else R.string.portionText),
                    it.servicesQty
                )
                portionsValue = it.servicesQty
                binding.minusPortionButton.isEnabled = portionsValue > 1

                // Recipe categories.
                categories.clear()
                // Parses stored ids: "3, 5," becomes "3", "5" and an empty piece, which is
                // skipped. Ids that RecipeCategory.from does not know are dropped and are not
                // added to the field. A non-numeric piece makes toInt throw. The local name
                // shadows the field, so the field is reached through this.categories.
                val categories = it.categories
                    .split(",")
                    .map(String::trim)
                    .mapNotNull { categoryId ->
                        if ( categoryId.isNotEmpty() ) RecipeCategory.from(categoryId.toInt())?.also { this.categories.add(categoryId.toInt()) }
                        else null
                    }

                val categoriesString = categories.joinToString(", ") { category ->
                    getString(category.stringId)
                }
                binding.recipeCategoryEditText.setText(categoriesString)

                // Recipe photo.
                val localPhotoDrawableId = if ( it.localDrawableId != 0 ) {
                    it.localDrawableId
                } else if ( it.localPhoto.isNotEmpty() ) {
                    val drawableName = it.localPhoto.split(".")[0]
                    resources.getIdentifier(drawableName, "drawable", cuisineActivity.packageName)
                } else {
                    0
                }
                if ( localPhotoDrawableId > 0 ) {
                    binding.recipeImageView.setImageDrawable(
                        ContextCompat.getDrawable(activity, localPhotoDrawableId)
                    )
                } else if ( it.photoUrl.isNotEmpty() ) {
                    // Keeping the remote URL in photoUri lets getRecipeData return it unchanged
                    // when no new picture is taken; the local drawable branch leaves photoUri as
                    // it is.
                    photoUri = Uri.parse(it.photoUrl)
                    Picasso.get()
                        .load(it.photoUrl)
                        .placeholder(R.drawable.cuisine_transparent)
                        .into(binding.recipeImageView)
                } else {
                    binding.recipeImageView.setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.cuisine_transparent)
                    )
                }
                // The image view replaces the add-photo button even when only the transparent
                // placeholder is shown.
                binding.recipeImageView.isVisible = true
                binding.recipeImageButton.isVisible = false
            }
        }

        // Runs after the recipe prefill, so URIs restored from the bundle win over the one taken
        // from photoUrl. API 33 added the typed getParcelable overload, which is why the two
        // branches differ.
        savedInstanceState?.apply {
            photoUri = if (Build.VERSION.SDK_INT >= 33) {
                this.getParcelable("photoUri", Uri::class.java)
            } else {
                this.getParcelable<Uri>("photoUri")
            }
            previousPhotoUri = if (Build.VERSION.SDK_INT >= 33) {
                this.getParcelable("previousPhotoUri", Uri::class.java)
            } else {
                this.getParcelable<Uri>("previousPhotoUri")
            }
        }; return root
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, but the preference flag limits the guide to a single showing.
        setupShowcases()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding reference once the view is gone.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoUri", photoUri)
        outState.putParcelable("previousPhotoUri", previousPhotoUri)
    }

    /**
     * Fills the recipe from this page. An empty name adds a localized error but does not stop the
     * other fields from being written. The one name is copied to the French and English fields,
     * plus an unaccented form in nameNormalized.
     */
    override fun getRecipeData(recipe: Recipe, errors: MutableList<String>) {
        // Get the name and check it.
        val nameValue = binding.recipeNameEditText.text.toString()
        if ( nameValue.isNotEmpty() ) {
            recipe.nameFrench = nameValue
            recipe.nameEnglish = nameValue
            recipe.nameNormalized = nameValue.unaccent()
        } else {
            errors.add(this.getString(R.string.errorNameRecipe))
        }

        // Get the categories.
        recipe.categories = this.categories.joinToString(",")

        // Get the preparation and cooking time.
        recipe.preparationTime = this.preparationTime
        // Both times are in seconds, e.g. 1 h 30 min is 5400.
        recipe.cookingTime = this.cookingTime

        // Get the recipe portions.
        recipe.servicesQty = this.portionsValue

        // Get the photo.
        recipe.photoUrl = this.photoUri?.toString() ?: ""
    }

    //endregion

    //region User interface initialization.

    private fun setupShowcases() {
        // Do not display a showcase if the screenshots are generated.
        if ( Utils.isScreenshotsMode ) return

        val context = context ?: return
        if ( !UserPreferencesManager.Showcases.getNewRecipeShowcasesDisplayed(context) ) {
            // The flag is stored before the guide is built, so the guide is not offered again even
            // if showing it fails.
            UserPreferencesManager.Showcases.setNewRecipeShowcasesDisplayed(true, context)

            val font = ResourcesCompat.getFont(context, R.font.fira_sans_regular)

            GuideView.Builder(context)
                .setTitle(getString(R.string.recipeCategory))
                .setContentText(getString(R.string.recipeCategoryTextFieldSpotlightText))
                .setTargetView(binding.recipeCategoryEditText)
                .setTitleTypeFace(font)
                .setContentTypeFace(font)
                .setDismissType(DismissType.anywhere)
                .build()
                .show()
        }
    }

    /**
     * Edits one of the two times in whole minutes; isPreparationTime picks which field and text
     * box the result goes to.
     */
    private fun showRecipeTimeDialog(title: String, isPreparationTime: Boolean) {
        val context = context ?: return
        val builder = AlertDialog.Builder(context, R.style.RoundedAlertDialog)
        val dialogView = layoutInflater.inflate(R.layout.dialog_recipe_time, null)

        // Retrieve the spinner which contains the hours.
        val hoursSpinner = dialogView.findViewById<AppCompatSpinner>(R.id.hoursSpinner)

        // Retrieve the spinner which contains the minutes.
        val minutesSpinner = dialogView.findViewById<AppCompatSpinner>(R.id.minutesSpinner)

        // Retrieve the hours text from the dialog.
        val hoursTextView = dialogView.findViewById<TextView>(R.id.hoursText)

        // Retrieve the minutes text from the dialog.
        val minutesTextView = dialogView.findViewById<TextView>(R.id.minutesText)

        // Initialize the hours content.
        val hours = ArrayList<Int>(24)
        // Values run 0 to 23, so each spinner position equals its value and can be used as a
        // number directly.
        for (index in 0..23) {
            hours.add(index)
        }
        hoursSpinner.adapter =
            ArrayAdapter(
                context,
                R.layout.spinner_item,
                hours
            )

        // Initialize the minutes content.
        val minutes = ArrayList<Int>(60)
        for (index in 0..59) {
            minutes.add(index)
        }
        minutesSpinner.adapter =
            ArrayAdapter(
                context,
                R.layout.spinner_item,
                minutes
            )

        if (isPreparationTime) {
            // Seconds are split into positions, e.g. 5400 gives hour position 1 and minute
            // position 30; any leftover seconds are not shown.
            hoursSpinner.setSelection(preparationTime / 3600)
            minutesSpinner.setSelection((preparationTime % 3600) / 60)
        } else {
            hoursSpinner.setSelection(cookingTime / 3600)
            minutesSpinner.setSelection((cookingTime % 3600) / 60)
        }

        // Create the dialog.
        builder.setView(dialogView)
        builder.setTitle(title)

        // Set a listener to manage when an item on the spinner is selected.
        hoursSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // One listener serves both spinners and tells them apart by the parent view.
                // Positions 0 and 1 use the singular word, higher ones the plural.
                if ( parent == minutesSpinner ) {
                    // Change the word minute in the views according to the spinners values.
                    if (position > 1) {
                        minutesTextView.text = getString(R.string.minutes)
                    } else {
                        minutesTextView.text = getString(R.string.minute)
                    }
                } else {
                    // Change the word hour in the views according to the spinners values.
                    if (position > 1) {
                        hoursTextView.text = getString(R.string.hours)
                    } else {
                        hoursTextView.text = getString(R.string.hour)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing.
            }
        }
        // Shares the one listener, so the minutes label is updated the same way.
        minutesSpinner.onItemSelectedListener = hoursSpinner.onItemSelectedListener

        // Add buttons to the dialog.
        builder.setPositiveButton(getString(R.string.save)) { dialog, _ ->
            val totalTime = hoursSpinner.selectedItemPosition * 3600 + minutesSpinner.selectedItemPosition * 60
            if ( isPreparationTime ) {
                preparationTime = totalTime
                binding.recipePreparationTimeEditText.setText(totalTime.convertToDuration(context))
            } else {
                cookingTime = totalTime
                binding.recipeCookingTimeEditText.setText(totalTime.convertToDuration(context))
            }

            // Cancel leaves both the stored time and its text field as they were.
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }

        // Create and show the dialog.
        builder.show()
    }

    // endregion

    //region Launch photo intent.

    private fun launchNewRecipeImageProcess() {
        // Every capture goes through the permission request first; the photo is taken only from
        // its granted callbacks.
        newRecipeImagePermissionsContract.launch(Manifest.permission.CAMERA)
    }

    private fun launchNewRecipePhotoIntent() {
        context?.let {
            // A new target URI per capture. The current one is kept in previousPhotoUri before it
            // is replaced, so the TakePicture callback can undo the change.
            val photoUri = FileUtils.createPhotoTakenUri(it)
            previousPhotoUri = this.photoUri
            this.photoUri = photoUri
            newRecipeImageContract.launch(photoUri)
        }
    }

    // endregion
}
