/*
 * Stand-in for Cloud Storage for Firebase's upload task (StorageTask, UploadTask): the SDK isn't
 * served by the package registry here (see FirebaseStorage.kt). A gms Task of the finished
 * upload; its listeners run as that Task's do, on the main thread.
 */
package com.google.firebase.storage

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

/**
 * Delegates to the wrapped Task. It lacks the SDK's pause, resume, cancel and progress listeners,
 * and Task members not overridden here, such as continueWith, throw UnsupportedOperationException
 * as Task's defaults do.
 */
abstract class StorageTask<R> internal constructor(private val task: Task<R>) : Task<R>() {

    override fun addOnSuccessListener(listener: OnSuccessListener<in R>): StorageTask<R> =
        apply { task.addOnSuccessListener(listener) }

    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in R>): StorageTask<R> =
        apply { task.addOnSuccessListener(activity, listener) }

    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in R>): StorageTask<R> =
        apply { task.addOnSuccessListener(executor, listener) }

    override fun addOnFailureListener(listener: OnFailureListener): StorageTask<R> =
        apply { task.addOnFailureListener(listener) }

    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener): StorageTask<R> =
        apply { task.addOnFailureListener(activity, listener) }

    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): StorageTask<R> =
        apply { task.addOnFailureListener(executor, listener) }

    override fun addOnCompleteListener(listener: OnCompleteListener<R>): StorageTask<R> =
        apply { task.addOnCompleteListener(listener) }

    override fun getException(): Exception? = task.exception

    override fun getResult(): R = task.result

    override fun <X : Throwable> getResult(exceptionType: Class<X>): R = task.getResult(exceptionType)

    override fun isCanceled(): Boolean = task.isCanceled

    override fun isComplete(): Boolean = task.isComplete

    override fun isSuccessful(): Boolean = task.isSuccessful
}

class UploadTask internal constructor(task: Task<TaskSnapshot>) : StorageTask<UploadTask.TaskSnapshot>(task) {

    class TaskSnapshot internal constructor(val bytesTransferred: Long, val totalByteCount: Long)
}
