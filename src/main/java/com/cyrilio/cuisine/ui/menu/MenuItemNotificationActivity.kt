/*
 * Lets the user enter reminder text, pick a date in a dialog and a time in a time picker, then
 * schedules a menu notification and returns RESULT_OK. The picked date lives in notificationDate.
 * It is set by the date dialog, kept across recreation as epoch millis, and gets its hour and
 * minute only at save time. Saving checks both text fields before createNotification runs. On API
 * 33 and up, onCreate also asks for the notification permission.
 */
package com.cyrilio.cuisine.ui.menu

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.analytics.CuisineAnalytics
import com.cyrilio.cuisine.databinding.ActivityMenuItemNotificationBinding
import com.cyrilio.cuisine.notifications.Notifications
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import java.text.DateFormat
import java.util.Calendar

class MenuItemNotificationActivity : CuisineAppCompatActivity() {

    /**
     * Null until a date is picked or restored. While it is null, createNotification schedules
     * nothing.
     */
    private var notificationDate: Calendar? = null

    private lateinit var binding: ActivityMenuItemNotificationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key is written only when a date was set, so its absence means no date was picked.
        if (savedInstanceState?.containsKey(STATE_NOTIFICATION_DATE) == true) {
            notificationDate = Calendar.getInstance().apply {
                timeInMillis = savedInstanceState.getLong(STATE_NOTIFICATION_DATE)
            }
        }

        binding = ActivityMenuItemNotificationBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.closeButton.setOnClickListener { finish() }
        binding.saveButton.setOnClickListener { saveNotification() }

        binding.reminderEditTextClearButton.setOnClickListener { binding.reminderEditText.setText("") }
        binding.dateTimeEditTextClearButton.setOnClickListener { binding.dateTimeEditText.setText("") }

        binding.dateTimeEditText.setOnClickListener { showDatePicker() }

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            verifyPostNotificationsPermissions()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        notificationDate?.let { outState.putLong(STATE_NOTIFICATION_DATE, it.timeInMillis) }
    }

    private fun showDatePicker() {
        // Opens the dialog on the previously picked date, or on today if there is none.
        val calendar = notificationDate ?: Calendar.getInstance()

        val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            notificationDate = Calendar.getInstance()

            // A fresh Calendar keeps the current time of day. createNotification overwrites the
            // hour and minute later. The month is 0-based, as DatePickerDialog passes it.
            notificationDate?.set(Calendar.YEAR, year)
            notificationDate?.set(Calendar.MONTH, month)
            notificationDate?.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            // Shows only the date in the locale's medium style. saveNotification checks this text,
            // not notificationDate.
            val date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(notificationDate?.time ?: Calendar.getInstance().time)
            binding.dateTimeEditText.setText(date)
        }

        DatePickerDialog(
            this,
            listener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun saveNotification() {
        // Both checks read the visible fields. On failure an error dialog is shown and the
        // activity stays open.
        if (binding.reminderEditText.text.isNullOrBlank()) {
            showError(getString(R.string.error), getString(R.string.ErrorEmptyReminder))
            return
        }

        if (binding.dateTimeEditText.text.isNullOrBlank()) {
            showError(getString(R.string.error), getString(R.string.ErrorEmptyReminderDate))
            return
        }

        createNotification()
        // MenuItemReminderContract hands this code to its caller. The empty Intent carries no
        // data.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun createNotification() {
        // With no picked date, nothing is scheduled and no analytics event is sent.
        val date = notificationDate ?: return

        // Changes notificationDate in place. For example, 5 March with the picker at 14:30 gives 5
        // March 14:30. Seconds and millis are kept from when the date was picked.
        date.set(Calendar.HOUR_OF_DAY, binding.reminderTimePicker.hour)
        date.set(Calendar.MINUTE, binding.reminderTimePicker.minute)

        Notifications.scheduleMenuNotification(this, binding.reminderEditText.text.toString(), date)

        CuisineAnalytics.pushEvent("Menu", "Menu", "Menu Item Reminder Added", "")
    }

    fun verifyPostNotificationsPermissions() {
        // If the permission is already granted, nothing happens. If the system asks for a
        // rationale, a yes/no dialog comes first and the request is made only on yes. Otherwise
        // the permission is requested directly.
        when {
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED -> {
                // Permission already granted.
            }

            shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS) -> {
                showYesNoQuestion(getString(R.string.warning), getString(R.string.provideNotificationsRationale)) {
                    if (it) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                            REQUEST_POST_NOTIFICATIONS
                        )
                    }
                }
            }

            else -> {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                    REQUEST_POST_NOTIFICATIONS
                )
            }
        }
    }

    companion object {
        /**
         * Request code passed to requestPermissions for the notification permission.
         */
        const val REQUEST_POST_NOTIFICATIONS: Int = 201
        /**
         * Bundle key for the picked date, stored as epoch millis.
         */
        private const val STATE_NOTIFICATION_DATE = "notificationDate"
    }
}
