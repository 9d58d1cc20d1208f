/*
 * Stateless helpers: compose an email through the system chooser with an optional file attachment,
 * pack files into one zip archive, and run a block only when its arguments are non-null.
 */
package com.cyrilio.cuisine.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import timber.log.Timber

object Utils {
    fun sendEmail(activity: AppCompatActivity, toEmail: String, subject: String?, body: String?, zipFilename: String?) {
        val i = Intent()
        i.action = Intent.ACTION_SENDTO
        i.data = Uri.parse("mailto:")
        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(toEmail))
        i.putExtra(Intent.EXTRA_SUBJECT, subject)
        i.putExtra(Intent.EXTRA_TEXT, body)
        // A null or empty name adds no attachment; otherwise the file URI is built directly from
        // the path.
        if(!zipFilename.isNullOrEmpty()) i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(zipFilename)))
        try {
            activity.startActivity(Intent.createChooser(i, null))
        } catch (e : ActivityNotFoundException) {
            Timber.e(e)
        }
    }

    private const val BUFFER_SIZE: Int = 80_000

    /**
     * Each entry is named from the last "/" onward, e.g. "/data/logs/a.txt" becomes "/a.txt". A
     * name without "/" makes substring(-1) throw, and that or any I/O error is only logged,
     * leaving the entries written so far.
     */
    fun zipFiles(files: Array<String>, zipFileName: String?) {
        try {
            ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFileName))).use { out ->
                files.forEach { filename ->
                    FileInputStream(filename).use { fi ->
                        BufferedInputStream(fi).use { origin ->
                            val entry = ZipEntry(filename.substring(filename.lastIndexOf("/")))
                            out.putNextEntry(entry)
                            origin.copyTo(out, BUFFER_SIZE)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The result of code is discarded, so this is for side effects only.
     */
    fun<A, B, R> ifNotNull(a: A?, b: B?, code: (A, B) -> R) {
        if (a != null && b != null) {
            code(a, b)
        }
    }

    /**
     * Returns null if any argument is null: (1, null) gives null, while (1, 2) passes [1, 2] to
     * block. With no arguments, block gets an empty list.
     */
    fun <T, R> letIfAllNotNull(vararg arguments: T?, block: (List<T>) -> R): R? =
        if (arguments.any { it == null }) null
        else {
            @Suppress("UNCHECKED_CAST")
            block(arguments.filterNotNull())
        }

    val isScreenshotsMode: Boolean
        get() = false
}
