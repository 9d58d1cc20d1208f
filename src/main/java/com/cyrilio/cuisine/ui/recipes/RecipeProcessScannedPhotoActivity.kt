/*
 * Walks the user through cropping one scanned recipe photo four times: title, dish photo,
 * ingredients and steps. It then runs on-device text recognition on the text crops and language
 * identification on the steps text, and opens the new-recipe wizard with the results. currentStep
 * drives saveCurrentStep, which stores the crop for the step being left, and processToStep, which
 * updates the prompt. Recognition runs through success and failure listeners in a fixed order
 * (title, ingredients, steps, language, launch), so each stage starts only after the previous task
 * finishes. A failed stage is logged and passed over rather than ending the chain.
 */
package com.cyrilio.cuisine.ui.recipes

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.canhub.cropper.CropImageView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentifier
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.data.RecipeLanguage
import com.cyrilio.cuisine.databinding.ActivityRecipeProcessScannedImageBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.ui.recipes.recipewizard.NewRecipeActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import timber.log.Timber

class RecipeProcessScannedPhotoActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityRecipeProcessScannedImageBinding

    /**
     * Step index from 1 to 4, while the dot indices start at 0, so dot n belongs to step n + 1.
     */
    private var currentStep = 1
    private var recipeTitle = ""
    private var recipeTitleImage : Bitmap? = null
    private var recipePhotoImage : Bitmap? = null
    private var recipeIngredients = ""
    private var recipeIngredientsImage : Bitmap? = null
    private var recipeSteps = ""
    private var recipeStepsImage : Bitmap? = null
    /**
     * Stays ALL_LANGUAGES unless language identification returns English or French.
     */
    private var recipeLanguage = RecipeLanguage.ALL_LANGUAGES

    /**
     * Created in onCreate and released and cleared in onDestroy.
     */
    private var textRecognizer: TextRecognizer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipeProcessScannedImageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        // The typed getParcelableExtra overload exists from Android 13 (TIRAMISU), so older
        // releases use the deprecated untyped call.
        val recipePhotoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("recipePhoto", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("recipePhoto")
        }

        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        if (recipePhotoUri != null) {
            binding.cropImageView.setImageUriAsync(recipePhotoUri)
        }
        binding.cropImageView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorMainBackground))

        binding.stepTextView.text = getString(R.string.recipeScanningStep1)
        binding.dotsIndicator.setDotSelection(0)
        // Tapping a dot saves the crop for the step being left, then maps the 0-based dot index to
        // a step: tapping dot 2 moves to step 3.
        binding.dotsIndicator.onSelectListener = {
            saveCurrentStep()
            currentStep = it + 1
            processToStep(currentStep)
        }
        binding.nextButton.setOnClickListener {
            saveCurrentStep()
            processNextStep()
        }
        // Skipping does not call saveCurrentStep, so that step's bitmap keeps its earlier value,
        // null if it was never saved, and a null bitmap makes the recognition chain pass over that
        // stage.
        binding.ignoreButton.setOnClickListener {
            processNextStep()
        }

        textRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    override fun onDestroy() {
        textRecognizer?.close()
        textRecognizer = null
        super.onDestroy()
    }

    /**
     * Crops at full resolution into the field for the current step, since RequestSizeOptions.NONE
     * with no target size means no resizing. Step 2 is the dish photo, which never goes to text
     * recognition. The crop rectangle is reset afterwards so the next step starts from the whole
     * image.
     */
    private fun saveCurrentStep() {
        when (currentStep) {
            1 -> recipeTitleImage = binding.cropImageView.getCroppedImage(0, 0, CropImageView.RequestSizeOptions.NONE)
            2 -> recipePhotoImage = binding.cropImageView.getCroppedImage(0, 0, CropImageView.RequestSizeOptions.NONE)
            3 -> recipeIngredientsImage = binding.cropImageView.getCroppedImage(0, 0, CropImageView.RequestSizeOptions.NONE)
            4 -> recipeStepsImage = binding.cropImageView.getCroppedImage(0, 0, CropImageView.RequestSizeOptions.NONE)
        }
        binding.cropImageView.resetCropRect()
    }

    /**
     * On steps 1 to 3 this advances one step. Because dots start at 0,
     * setDotSelection(currentStep) before the increment selects the new step's dot: from step 2 it
     * selects dot 2 and moves to step 3. On step 4 it starts the recognition chain instead.
     */
    private fun processNextStep() {
        if (currentStep < 4) {
            binding.dotsIndicator.setDotSelection(currentStep)
            processToStep(++currentStep)
        } else {
            processScannedImages()
        }
    }

    private fun processToStep(step: Int) {
        when (step) {
            1 -> binding.stepTextView.text = getString(R.string.recipeScanningStep1)
            2 -> binding.stepTextView.text = getString(R.string.recipeScanningStep2)
            3 -> binding.stepTextView.text = getString(R.string.recipeScanningStep3)
            // Only the last step relabels the next button, because pressing it there ends
            // scanning.
            4 -> {
                binding.stepTextView.text = getString(R.string.recipeScanningStep4)
                binding.nextButton.text = getString(R.string.done)
            }
        }
    }

    /**
     * The local InputImage shadows the Bitmap field and uses rotation 0. A null bitmap goes
     * straight to the ingredients stage.
     */
    private fun processScannedImages() {
        val recipeTitleImage = recipeTitleImage?.let { InputImage.fromBitmap(it, 0) }
        if (recipeTitleImage != null) {
            val task = textRecognizer?.process(recipeTitleImage)
            task?.addOnSuccessListener { recognizedText ->
                recipeTitle = recognizedText.text
                processIngredientsImage()
            }?.addOnFailureListener { e ->
                Timber.e(e)
                // Reports a new Exception carrying only the message to Crashlytics. It then
                // continues with the ingredients, so a failed title recognition leaves recipeTitle
                // empty without blocking the rest.
                FirebaseCrashlytics.getInstance().recordException(Exception(e.localizedMessage))
                processIngredientsImage()
            }
        } else {
            processIngredientsImage()
        }
    }

    private fun processIngredientsImage() {
        val recipeIngredientsImage = recipeIngredientsImage?.let { InputImage.fromBitmap(it, 0) }
        if (recipeIngredientsImage != null) {
            val task = textRecognizer?.process(recipeIngredientsImage)
            task?.addOnSuccessListener { recognizedText ->
                recipeIngredients = recognizedText.text
                processStepsImage()
            }?.addOnFailureListener { e ->
                Timber.e(e)
                FirebaseCrashlytics.getInstance().recordException(Exception(e.localizedMessage))
                processStepsImage()
            }
        } else {
            processStepsImage()
        }
    }

    /**
     * The last text stage, whose result is also the only input for language identification.
     */
    private fun processStepsImage() {
        val recipeStepsImage = recipeStepsImage?.let { InputImage.fromBitmap(it, 0) }
        if (recipeStepsImage != null) {
            val task = textRecognizer?.process(recipeStepsImage)
            task?.addOnSuccessListener { recognizedText ->
                recipeSteps = recognizedText.text
                processRecipeLanguage()
            }?.addOnFailureListener { e ->
                Timber.e(e)
                FirebaseCrashlytics.getInstance().recordException(Exception(e.localizedMessage))
                processRecipeLanguage()
            }
        } else {
            processRecipeLanguage()
        }
    }

    /**
     * Detects the language from the steps text alone. The identifier is closed once the task
     * completes, whether it succeeded or failed.
     */
    private fun processRecipeLanguage() {
        val languageIdentifier: LanguageIdentifier = LanguageIdentification.getClient()
        val task = languageIdentifier.identifyLanguage(recipeSteps)
        task.addOnCompleteListener { languageIdentifier.close() }
        task.addOnSuccessListener { languageCode ->
            if (languageCode == "und") {
                Timber.d("Can't identify language.")
            } else if (languageCode == "en") {
                recipeLanguage = RecipeLanguage.ENGLISH
            } else if (languageCode == "fr") {
                recipeLanguage = RecipeLanguage.FRENCH
            }
            launchNewRecipeActivityForScannedRecipe()
        }.addOnFailureListener { e ->
            Timber.e(e)
            FirebaseCrashlytics.getInstance().recordException(Exception(e.localizedMessage))
            // Even when detection fails the wizard still opens, with recipeLanguage left at its
            // default.
            launchNewRecipeActivityForScannedRecipe()
        }
    }

    private fun launchNewRecipeActivityForScannedRecipe() {
        val newRecipeActivityIntent = Intent(this, NewRecipeActivity::class.java)
        newRecipeActivityIntent.putExtra("isScannedRecipe", true)
        newRecipeActivityIntent.putExtra("scannedRecipeTitle", recipeTitle)
        // Only the dish photo travels as a file path. The other results are passed as plain
        // strings.
        if (recipePhotoImage != null) {
            val filename = bitmapToFile(recipePhotoImage!!)
            newRecipeActivityIntent.putExtra("scannedRecipeImage", filename)
        }
        newRecipeActivityIntent.putExtra("scannedRecipeIngredients", recipeIngredients)
        newRecipeActivityIntent.putExtra("scannedRecipeSteps", recipeSteps)
        newRecipeActivityIntent.putExtra("scannedRecipeLanguage", recipeLanguage.rawValue)
        startActivity(newRecipeActivityIntent)
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a fixed file name in the app's private Images
     * directory, so each scan overwrites the previous file. The "file:"-prefixed path is returned
     * even when writing failed, because IOException is only logged.
     */
    private fun bitmapToFile(bitmap:Bitmap): String {
        // Create imageDir
        val file = File(ContextWrapper(applicationContext).getDir("Images", Context.MODE_PRIVATE), "scannedRecipeImage.jpg")
        var fileOutputStream: OutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
        } catch (e: IOException) {
            Timber.e(e)
        } finally {
            try {
                // Closing in finally releases the stream whether compress succeeded or threw.
                fileOutputStream?.close()
            } catch (e: IOException) {
                Timber.e(e)
            }
        }
        return "file:${file.absolutePath}"
    }
}
