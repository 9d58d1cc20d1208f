package com.cyrilio.cuisine.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtils {

    /**
     * Create a new empty temporary image file to be used to take a photo.
     */
    private fun createFile(context: Context): File {
        // Create an image filename
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            .format(Date())
        // createTempFile appends random characters to this prefix, so two photos taken in the same
        // second still get distinct names.
        val imageFileName = "IMG_${timeStamp}_"
        // getExternalFilesDir returns null when shared storage is unavailable.
        val storageDir: File = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: throw IllegalStateException("Dir not found")

        return File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */
    )
    }

    fun createPhotoTakenUri(context: Context): Uri {
        // This authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(context, "com.cyrilio.cuisine.provider", createFile(context))
    }
}
