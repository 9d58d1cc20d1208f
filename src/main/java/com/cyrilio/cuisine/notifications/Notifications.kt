/*
 * Schedules one-shot WorkManager jobs that post a reminder later: an expiry reminder naming a
 * product, and a menu reminder carrying its own text. Each method turns the target Calendar into a
 * delay in seconds from now. It puts its text into the job's input data under the key its worker
 * reads back, tags the job with a channel constant and enqueues it. The channel constants are
 * public because the workers build their notifications with them.
 */
package com.cyrilio.cuisine.notifications

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.Calendar
import java.util.concurrent.TimeUnit

object Notifications {
    const val ExpiryDateNotificationChannel = "ExpiryDateNotificationChannel"
    const val MenuNotificationChannel = "MenuNotificationChannel"

    /**
     * Expiry reminders fire at this hour on the expiry day, whatever time of day the given date
     * holds.
     */
    private const val hourOfDayForNotification = 8

    fun scheduleExpiryDateNotification(context: Context, productName: String, date: Calendar) {
        val now = Calendar.getInstance()
        val dateForNotification = Calendar.getInstance().also {
            it.time = date.time
            // Only hour, minute and second are replaced, so the date's day and milliseconds are
            // kept.
            it.set(Calendar.HOUR_OF_DAY, hourOfDayForNotification)
            it.set(Calendar.MINUTE, 0)
            it.set(Calendar.SECOND, 0)
        }

        // A target of 08:00 when now is 07:30 the same day gives 1,800,000 ms, then 1800 s. The
        // division drops leftover milliseconds, and a target already past gives a negative value.
        val timeDiffInMSec = dateForNotification.timeInMillis - now.timeInMillis
        val timeDiffInSec = timeDiffInMSec / 1000

        val workRequest = OneTimeWorkRequest.Builder(OneTimeExpiryDateNotificationScheduleWorker::class.java)
            .setInitialDelay(timeDiffInSec, TimeUnit.SECONDS)
            .addTag(ExpiryDateNotificationChannel)
            .setInputData(workDataOf(
                "productName" to productName
            ))
            .build()

        WorkManager.getInstance(context).enqueue(workRequest)
    }

    fun scheduleMenuNotification(context: Context, notificationText: String, date: Calendar) {
        val now = Calendar.getInstance()
        // Unlike the expiry reminder, the time of day is kept exactly as given.
        val dateForNotification = Calendar.getInstance().also {
            it.time = date.time
        }

        val timeDiffInMSec = dateForNotification.timeInMillis - now.timeInMillis
        val timeDiffInSec = timeDiffInMSec / 1000

        val workRequest = OneTimeWorkRequest.Builder(OneTimeMenuDateNotificationScheduleWorker::class.java)
            .setInitialDelay(timeDiffInSec, TimeUnit.SECONDS)
            .addTag(MenuNotificationChannel)
            .setInputData(workDataOf(
                "notificationText" to notificationText
            ))
            .build()

        WorkManager.getInstance(context).enqueue(workRequest)
    }
}
