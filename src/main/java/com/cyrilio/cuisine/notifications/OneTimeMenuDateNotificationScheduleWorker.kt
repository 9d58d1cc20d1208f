/*
 * Runs when a job from Notifications.scheduleMenuNotification comes due and posts one reminder
 * showing the scheduled text. The text is read from input data and becomes the notification title.
 * The work ends as failed without posting when notification permission is not granted.
 */
package com.cyrilio.cuisine.notifications

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cyrilio.cuisine.R
import kotlin.random.Random

class OneTimeMenuDateNotificationScheduleWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        // A missing key gives an empty string, so the notification posts with a blank title.
        val notificationText = inputData.getString("notificationText") ?: ""

        val builder = NotificationCompat.Builder(context, Notifications.ExpiryDateNotificationChannel)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setContentTitle(notificationText)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
        val notificationManager = NotificationManagerCompat.from(context)

        // Without the permission nothing is posted and the work reports failure.
        when {
            ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED -> {
                return Result.failure()
            }
        }

        // A random id keeps each reminder separate instead of replacing an earlier one.
        notificationManager.notify(Random.nextInt(), builder.build())

        return Result.success()
    }
}
