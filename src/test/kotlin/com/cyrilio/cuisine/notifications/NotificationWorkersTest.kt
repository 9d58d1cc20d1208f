package com.cyrilio.cuisine.notifications

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.cyrilio.cuisine.AppRunner
import com.cyrilio.cuisine.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The work the app enqueued with WorkManager (read back from WorkManager's own store), and a run of it as WorkManager
 * would start it when its delay is over: the worker class the request names, with the input data it carries.
 */
internal object EnqueuedWork {
    /** WorkManager outlives a test here (one instance a JVM), so each test starts from no work. */
    fun clear(context: Context) {
        val workManager = WorkManagerImpl.getInstance(context)
        workManager.cancelAllWork().result.get()
        workManager.pruneWork().result.get()
    }

    fun withTag(context: Context, tag: String): List<WorkSpec> {
        val workManager = WorkManagerImpl.getInstance(context)
        val ids = workManager.getWorkInfosByTag(tag).get().map { it.id.toString() }
        // Room refuses queries on the main thread, which is the test's thread.
        return Executors.newSingleThreadExecutor().submit(Callable {
            ids.map { workManager.workDatabase.workSpecDao().getWorkSpec(it)!! }
        }).get()
    }

    fun run(context: Context, spec: WorkSpec): ListenableWorker.Result {
        val workManager = WorkManagerImpl.getInstance(context)
        val configuration = workManager.configuration
        val parameters = WorkerParameters(
            UUID.fromString(spec.id), spec.input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            configuration.executor, workManager.workTaskExecutor, configuration.workerFactory,
            WorkProgressUpdater(workManager.workDatabase, workManager.workTaskExecutor),
            WorkForegroundUpdater(workManager.workDatabase, workManager.processor, workManager.workTaskExecutor)
        )
        val worker = configuration.workerFactory.createWorkerWithDefaultFallback(context, spec.workerClassName, parameters)
        return (worker as androidx.work.Worker).doWork()
    }

    fun postedNotifications(context: Context): List<Notification> =
        shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
}

@RunWith(AppRunner::class)
class NotificationWorkersTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun noWork() = EnqueuedWork.clear(context)

    @Test
    fun expiryReminderIsDueAtEightOnTheExpiryDayAndPostsTheProductName() {
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val expiry = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2); set(Calendar.HOUR_OF_DAY, 19) }
        Notifications.scheduleExpiryDateNotification(context, "Milk", expiry)

        val spec = EnqueuedWork.withTag(context, Notifications.ExpiryDateNotificationChannel).single()
        val eightOClock = (expiry.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        assertEquals((eightOClock.timeInMillis - System.currentTimeMillis()) / 1000.0, spec.initialDelay / 1000.0, 5.0)

        assertEquals(ListenableWorker.Result.success(), EnqueuedWork.run(context, spec))
        val notification = EnqueuedWork.postedNotifications(context).single()
        assertEquals("Milk", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(context.getString(R.string.expiryDateNotificationText, "Milk"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(Notifications.ExpiryDateNotificationChannel, notification.channelId)
    }

    @Test
    fun withoutTheNotificationPermissionBothWorkersFailAndPostNothing() {
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        Notifications.scheduleExpiryDateNotification(context, "Milk", tomorrow)
        Notifications.scheduleMenuNotification(context, "Buy bread", tomorrow)

        val specs = EnqueuedWork.withTag(context, Notifications.ExpiryDateNotificationChannel) +
            EnqueuedWork.withTag(context, Notifications.MenuNotificationChannel)
        assertEquals(2, specs.size)
        specs.forEach { assertEquals(ListenableWorker.Result.failure(), EnqueuedWork.run(context, it)) }
        assertTrue(EnqueuedWork.postedNotifications(context).isEmpty())
    }
}
