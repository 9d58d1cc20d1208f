/*
 * Lets the user pick a Recipe Keeper archive and imports its recipes. The picked content is copied
 * into a temporary zip in the cache directory and checked with RecipeKeeperUtils. An accepted file
 * goes to a coroutine on uiScope, which extracts, converts and saves the recipes on the IO
 * dispatcher, then returns to the main thread to report the result. The temporary file is deleted
 * when it is rejected, or when the import coroutine ends for any reason.
 */
package com.cyrilio.cuisine.ui.recipes

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityRecipeKeeperImportBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.RecipeKeeperUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class RecipeKeeperImportActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityRecipeKeeperImportBinding
    /**
     * Main-dispatcher scope tied to this activity; onDestroy cancels it, which stops a running
     * import.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts; a null uri means no file was chosen, and then nothing happens.
     */
    private val selectFileContractRegistration: ActivityResultLauncher<String> =
        registerForActivityResult(SelectFileResultContract()) { uri ->
            if (uri != null) {
                val file = try {
                    // Copying into a temp file gives RecipeKeeperUtils a File to read instead of a
                    // content Uri.
                    File.createTempFile("recipes", ".zip", cacheDir).also { createFile(it.path, uri) }
                } catch (e: Exception) {
                    // IOException when the provider fails, SecurityException when access was revoked
                    Timber.e(e)
                    showError(getString(R.string.error), e.localizedMessage.orEmpty())
                    return@registerForActivityResult
                }
                if (RecipeKeeperUtils.isRecipeKeeperArchive(file)) {
                    launchRecipeKeeperImportProcess(file)
                } else {
                    showError(
                        getString(R.string.error),
                        getString(R.string.notRecipeKeeperRecipeFile)
                    )
                    // Only this branch deletes the copy here; accepted files are deleted in the
                    // import coroutine's finally block.
                    file.delete()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecipeKeeperImportBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.importButton.setOnClickListener { launchImportProcess() }
    }

    private fun launchImportProcess() {
        selectFileContractRegistration.launch("")
    }

    override fun onDestroy() {
        uiScope.cancel()
        super.onDestroy()
    }

    private fun launchRecipeKeeperImportProcess(file: File) {
        val progressDialog = createProgressDialog(getString(R.string.importingRecipeKeeper))
        progressDialog.show()
        uiScope.launch {
            try {
                // Extraction, saving and the analytics event run off the main thread; the dialog
                // and messages are handled back on Main.
                withContext(Dispatchers.IO) {
                    val recipeKeeperRecipeList =
                        RecipeKeeperUtils.extractRecipeKeeperRecipes(this@RecipeKeeperImportActivity, file)
                    for (recipeKeeperRecipe in recipeKeeperRecipeList) {
                        RecipeKeeperUtils.convertAndSaveToCuisine(this@RecipeKeeperImportActivity, recipeKeeperRecipe)
                    }

                    CuisineAnalytics.pushEvent(
                        "Recipes",
                        "Recipe Keeper Recipe Import",
                        "Importing Recipes From Recipe Keeper",
                        ""
                    )

                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        showSuccess(
                            getString(R.string.success),
                            getString(R.string.successImportingRecipeKeeperRecipes)
                        ) {
                            // Runs from the success message's callback: the screen closes, then
                            // requestReview is called.
                            finish()
                            requestReview()
                        }
                    }
                }
            } catch (e: Exception) {
                // Cancellation from onDestroy is rethrown, so it is not shown as an import error;
                // the finally block still deletes the file.
                if (e is CancellationException) throw e
                Timber
                    .e(Exception("Unexpected error importing Recipe Keeper recipes - ${e.localizedMessage}"))
                // uiScope uses Dispatchers.Main, so this runs on the main thread and can dismiss
                // the dialog directly.
                progressDialog.dismiss()
                showError(getString(R.string.error), e.localizedMessage.orEmpty())
            } finally {
                file.delete()
            }
        }
    }

    /**
     * Copies the Uri's content into outputFile in 4096-byte reads, stopping when read returns 0 or
     * -1. For example, a 10000-byte stream reads as 4096, 4096 and 1808 bytes, and only the last
     * chunk is trimmed into a new array. If no stream opens, the file stays empty.
     */
    private fun createFile(outputFile: String, uri: Uri) {
        FileOutputStream(outputFile).use { fos ->
            val bufferSize = 4096
            val buffer = ByteArray(bufferSize)
            var len: Int
            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream != null) inputStream.use {
                while (inputStream.read(buffer).also { len = it } > 0) {
                    if (bufferSize == len) {
                        fos.write(buffer)
                    } else {
                        val temp = ByteArray(len)
                        System.arraycopy(buffer, 0, temp, 0, len)
                        fos.write(temp)
                    }
                }
            }
            fos.flush()
        }
    }
}
