/*
 * Launches StoreSelectionActivity and returns the "store" extra of an OK result, or an empty
 * string when the result is cancelled or the extra is absent; the input string is not added to the
 * intent.
 */
package com.cyrilio.cuisine.ui.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.cyrilio.cuisine.ui.stores.StoreSelectionActivity

class StoreContract : ActivityResultContract<String, String>() {
    override fun createIntent(context: Context, input: String): Intent {
        return Intent(context, StoreSelectionActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        return if (resultCode == Activity.RESULT_OK) {
            intent?.getStringExtra("store") ?: ""
        } else {
            ""
        }
    }
}
