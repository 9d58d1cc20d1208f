/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): the SDK isn't served by
 * the package registry here, and no storage bucket is reachable. Files are kept under a local
 * folder instead, with the members this app calls: the path of a reference is the file's path
 * below that folder, and its download URL is the file's file: Uri.
 *
 * The folder is the system property cuisine.firebase.storage.dir if set, else a new temporary
 * folder for the JVM. Uploads read file: Uris directly and other Uris through the running
 * application's ContentResolver.
 */
package com.google.firebase.storage

import android.app.Application
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files

class FirebaseStorage private constructor(internal val root: File) {

    fun getReference(location: String): StorageReference = StorageReference(this, parse(location))

    companion object {
        private val storage by lazy {
            val dir = System.getProperty("cuisine.firebase.storage.dir")?.let { File(it) }
                ?: Files.createTempDirectory("firebase-storage").toFile()
            FirebaseStorage(dir)
        }

        @JvmStatic
        fun getInstance(): FirebaseStorage = storage

        internal fun parse(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: List<String>) {

    private val file: File
        get() = path.fold(storage.root) { dir, name -> File(dir, name) }

    fun child(pathString: String): StorageReference = StorageReference(storage, path + FirebaseStorage.parse(pathString))

    /** Stores the content of [uri] here, replacing what was stored before. */
    fun putFile(uri: Uri): UploadTask {
        val task: Task<UploadTask.TaskSnapshot> = try {
            val size = open(uri).use { input ->
                val target = file
                target.parentFile?.mkdirs()
                target.outputStream().use { input.copyTo(it) }
            }
            Tasks.forResult(UploadTask.TaskSnapshot(size, size))
        } catch (e: IOException) {
            Tasks.forException(StorageException("The upload of $uri failed: ${e.message}", e))
        }
        return UploadTask(task)
    }

    /** The stored file's file: Uri; fails if nothing is stored here. */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(notFound())

    fun delete(): Task<Void> = if (file.delete()) Tasks.forResult(null) else Tasks.forException(notFound())

    private fun notFound() = StorageException("Object does not exist at location ${path.joinToString("/")}.")

    private fun open(uri: Uri): InputStream {
        if (uri.scheme == null || uri.scheme == "file") return File(uri.path ?: "").inputStream()
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        return app.contentResolver.openInputStream(uri) ?: throw IOException("Can't read $uri")
    }
}

class StorageException : FirebaseException {
    internal constructor(message: String) : super(message)
    internal constructor(message: String, cause: Throwable) : super(message, cause)
}
