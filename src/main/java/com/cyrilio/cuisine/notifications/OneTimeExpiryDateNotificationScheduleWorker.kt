/*
 * Runs when a job from Notifications.scheduleExpiryDateNotification comes due and posts one
 * reminder about the product. It reads the product name from the input data and builds the
 * notification on the expiry channel, inserting the name into the text resource. The work ends as
 * failed without posting when notification permission is not granted.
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

class OneTimeExpiryDateNotificationScheduleWorker(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        // A missing key gives an empty name, so the notification still posts, with a blank title.
        val productName = inputData.getString("productName") ?: ""

        val builder = NotificationCompat.Builder(context, Notifications.ExpiryDateNotificationChannel)
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setContentTitle(productName)
            .setContentText(String.format(context.getString(R.string.expiryDateNotificationText), productName))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
        val notificationManager = NotificationManagerCompat.from(context)
        // Without the permission nothing is posted and the work reports failure.
        when {
            ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED -> {
                return Result.failure()
            }
        }

        // A random id keeps each reminder separate instead of replacing an earlier one that used
        // the same id.
        notificationManager.notify(Random.nextInt(), builder.build())

        return Result.success()
    }
}
