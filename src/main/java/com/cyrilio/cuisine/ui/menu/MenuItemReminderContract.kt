/*
 * Launches MenuItemNotificationActivity and ignores the Int input. It returns the raw result code,
 * for example RESULT_OK after a reminder is saved.
 */
package com.cyrilio.cuisine.ui.menu

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class MenuItemReminderContract: ActivityResultContract<Int, Int>() {

    override fun createIntent(context: Context, input: Int): Intent {
        return Intent(context, MenuItemNotificationActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return resultCode
    }
}
