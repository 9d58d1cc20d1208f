/*
 * Lets the user pick a Paprika export, copies it into a temporary file in cacheDir and imports its
 * recipes. A tap on the import button starts the picker. The picker callback copies the content
 * through createFile, checks the copy with PaprikaUtils.isPaprikaArchive, and then either starts
 * the import or deletes the file. The import runs in uiScope: extraction and saving happen on
 * Dispatchers.IO, while the progress, success and error dialogs run on Main. onDestroy cancels
 * that scope, and the finally block deletes the temporary file in every outcome.
 */
package com.cyrilio.cuisine.ui.recipes

import android.net.Uri
import android.os.Bundle
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityPaprikaImportBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.PaprikaUtils
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class PaprikaImportActivity : CuisineAppCompatActivity() {
    private val selectFileContractRegistration = registerForActivityResult(SelectFileResultContract()) { uri ->
        uri?.let {
            // createTempFile adds a unique suffix, so repeated imports never overwrite each
            // other's copy in cacheDir.
            // The picked content is copied into a real file because the archive check and
            // extraction below take a File, not a Uri.
            val file = try {
                File.createTempFile("recettes", ".paprikarecipes", cacheDir).also { createFile(it.path, uri) }
            } catch (e: Exception) {
                // IOException when the provider fails, SecurityException when access was revoked
                Timber.e(e)
                // A missing exception message becomes an empty string, so the error dialog still
                // shows its title.
                showError(getString(R.string.error), e.localizedMessage.orEmpty())
                return@registerForActivityResult
            }

            // The file is deleted here only when the check rejects it; an accepted file is deleted
            // by the finally block in launchPaprikaImportProcess.
            if (PaprikaUtils.isPaprikaArchive(file)) launchPaprikaImportProcess(file)
            else {
                showError(getString(R.string.error), getString(R.string.notPaprikaRecipeFile))
                file.delete()
            }
        }
     }

    private lateinit var binding: ActivityPaprikaImportBinding

    /**
     * This scope is tied to the activity's lifetime by the cancel call in onDestroy, so an import
     * in progress stops when the screen is destroyed.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaprikaImportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.importButton.setOnClickListener { launchImportProcess() }
    }

    override fun onDestroy() {
        uiScope.cancel()
        super.onDestroy()
    }

    private fun launchImportProcess() {
        selectFileContractRegistration.launch("")
    }

    private fun launchPaprikaImportProcess(file: File) {
        // The dialog is created and shown on the main thread before the coroutine starts, and each
        // exit path of the coroutine dismisses it.
        val progressDialog = createProgressDialog(getString(R.string.importingPaprika))
        progressDialog.show()

        uiScope.launch {
            try {
                // Launch the import process on a background thread to keep UI smooth
                withContext(Dispatchers.IO) {
                    val paprikaRecipeList = PaprikaUtils.extractPaprikaRecipes(file)

                    // Recipes are saved one at a time, so an exception part way stops the loop and
                    // this code does not undo the recipes already saved.
                    for (recipe in paprikaRecipeList) PaprikaUtils.convertAndSaveToCuisine(this@PaprikaImportActivity, recipe)

                    // Analytics event about the Paprika import
                    CuisineAnalytics.pushEvent(
                        "Recipes",
                        "Paprika Recipe Import",
                        "Importing Recipes From Paprika",
                        "",
                    )

                    // The dialog calls must run on the main thread, so execution switches back
                    // from IO here.
                    withContext(Dispatchers.Main) {
                        // Info back to UI
                        progressDialog.dismiss()
                        // The callback runs from the success dialog, so the activity finishes and
                        // a review is requested only after the user responds.
                        showSuccess(getString(R.string.success), getString(R.string.successImportingPaprikaRecipes)) {
                            finish()
                            requestReview()
                        }
                    }
                }
            }
            catch (exception: Exception) {
                // Cancellation from onDestroy is rethrown so it is not reported to the user as an
                // import error.
                if (exception is CancellationException) throw exception
                Timber.e(Exception("Unexpected error importing Paprika recipes - ${exception.localizedMessage}"))
                progressDialog.dismiss()
                // When the exception has no localized message, its toString() is shown instead.
                showError(getString(R.string.error), exception.localizedMessage ?: exception.toString())
            }
            finally {
                // This runs after success, failure and cancellation, so the temporary copy never
                // outlives the import.
                file.delete()
            }
        }
    }

    /**
     * Copies the picked content into outputFile in chunks of 4096 bytes; if the provider returns
     * no stream, the file is left empty.
     */
    private fun createFile(outputFile: String, uri: Uri) {
        FileOutputStream(outputFile).use { out ->
            val buffer = ByteArray(4096)

            contentResolver.openInputStream(uri)?.use { inputStream ->
                while (true) {
                    // read returns -1 at end of stream, which falls through to the break.
                    val bytesRead = inputStream.read(buffer)
                    if (bytesRead > 0) {
                        when (bytesRead) {
                            // A full chunk is written as is; a short final read, for example 1000
                            // bytes, is first copied into an array of exactly 1000 bytes so no
                            // stale buffer bytes are written.
                            buffer.size -> out.write(buffer)
                            else -> {
                                val bytes = ByteArray(bytesRead)
                                System.arraycopy(buffer, 0, bytes, 0, bytesRead)
                                out.write(bytes)
                            }
                        }
                    } else break
                }
            }

            out.flush()
        }
    }

}
