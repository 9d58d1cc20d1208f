/*
 * Lets the user pick a file, copies it into a temporary zip in the cache directory and, if it
 * passes the CookBook archive check, imports its recipes. Control runs from the import button to
 * the file picker contract, then to createFile for the copy, then to
 * CookBookUtils.isCookBookArchive, and finally to launchCookBookImportProcess. That step extracts
 * and saves the recipes on the IO dispatcher while a progress dialog is shown. The temporary zip
 * is deleted when the check fails and after every import attempt.
 */
package com.cyrilio.cuisine.ui.recipes

import android.net.Uri
import android.os.Bundle
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityCookbookImportBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import com.cyrilio.cuisine.utils.CookBookUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CookBookImportActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityCookbookImportBinding
    /**
     * Runs on the main thread and is cancelled in onDestroy, so an import still running stops when
     * the activity is destroyed.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Registered as a field initializer because Android requires activity result registration
     * before the activity reaches the started state.
     */
    private val selectFileContractRegistration =
        registerForActivityResult(SelectFileResultContract())
        { uri ->
            if (uri != null) {
                val zipFile = try {
                    // createTempFile gives a unique name such as recipes<random>.zip, and the
                    // picked content is copied into it right away.
                    File.createTempFile("recipes", ".zip", cacheDir).also { createFile(it.path, uri) }
                } catch (e: Exception) {
                    // IOException when the provider fails, SecurityException when access was revoked
                    Timber.e(e)
                    showError(getString(R.string.error), e.localizedMessage.orEmpty())
                    return@registerForActivityResult
                }
                val validArchive = CookBookUtils.isCookBookArchive(zipFile)
                if (validArchive) {
                    launchCookBookImportProcess(zipFile)
                } else {
                    val title = getString(R.string.error)
                    val message = getString(R.string.notCookBookRecipeFile)
                    showError(title, message)
                    // The copy is never imported, so it is removed here.
                    zipFile.delete()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCookbookImportBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.importButton.setOnClickListener {
            launchImportProcess()
        }
    }

    override fun onDestroy() {
        uiScope.cancel()
        super.onDestroy()
    }

    private fun launchImportProcess() {
        selectFileContractRegistration.launch("")
    }

    private fun launchCookBookImportProcess(zipFile: File) {
        val progressDialog = createProgressDialog(getString(R.string.importingCookBook))

        progressDialog.show()

        uiScope.launch {
            try {
                // Extraction and saving run off the main thread, and control switches back to Main
                // only to touch the dialog and UI.
                withContext(Dispatchers.IO) {
                    val recipes = CookBookUtils.extractCookBookRecipes(this@CookBookImportActivity, zipFile)
                    for (recipe in recipes) {
                        CookBookUtils.convertAndSaveToCuisine(this@CookBookImportActivity, recipe)
                    }

                    CuisineAnalytics.pushEvent(
                        "Recipes",
                        "CookBook Recipe Import",
                        "Importing Recipes From CookBook",
                        ""
                    )

                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        val title = getString(R.string.success)
                        val message = getString(R.string.successImportingCookBookRecipes)
                        // The activity finishes only after the user dismisses the success message,
                        // and a review request follows.
                        showSuccess(title, message, completionListener = {
                            finish()
                            requestReview()
                        })
                    }
                }
            } catch (exception: Exception) {
                // A failure is logged, the dialog dismissed and an error shown to the user.
                if (exception is CancellationException) throw exception
                Timber.e(Exception("Unexpected error importing CookBook recipes - ${exception.localizedMessage}"))
                progressDialog.dismiss()
                showError(getString(R.string.error), exception.localizedMessage ?: exception.toString())
            } finally {
                // Runs on success, failure and cancellation alike, so the temporary zip never
                // outlives the import.
                zipFile.delete()
            }
        }
    }

    private fun createFile(outputFile: String, uri: Uri) {
        // use closes the output stream even when reading or writing throws, so the exception
        // reaches the caller's catch.
        FileOutputStream(outputFile).use { fOut ->
            val fIn: InputStream?
            val buffer = ByteArray(4096)
            fIn = contentResolver.openInputStream(uri)
            // When no stream can be opened, the file stays empty and the archive check decides
            // what happens next.
            if (fIn != null) fIn.use {
                while (true) {
                    val available = fIn.read(buffer)
                    if (available <= 0) break
                    // A partial read leaves stale bytes from the previous read at the end of the
                    // buffer, so only the bytes just read are written. For a 10000-byte file, the
                    // reads give 4096, 4096 and 1808 bytes, and the last chunk is written from a
                    // 1808-byte copy.
                    if (4096 == available) {
                        fOut.write(buffer)
                    } else {
                        val newSizeBuffer = ByteArray(available)
                        System.arraycopy(buffer, 0, newSizeBuffer, 0, available)
                        fOut.write(newSizeBuffer)
                    }
                }
            }
            fOut.flush()
        }
    }
}
