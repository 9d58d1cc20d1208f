/*
 * Launches InventoryStorageSelectionActivity with the current storage name as the
 * "inventoryStorage" extra, then reads the chosen name back from the same key. A cancelled result
 * or a missing extra gives an empty string instead of null.
 */
package com.cyrilio.cuisine.ui.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class InventoryStorageContract : ActivityResultContract<String, String>() {
    override fun createIntent(context: Context, input: String): Intent {
        val intent = Intent(context, InventoryStorageSelectionActivity::class.java)
        intent.putExtra("inventoryStorage", input)
        return intent;
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        return if (resultCode == Activity.RESULT_OK) {
            intent?.getStringExtra("inventoryStorage") ?: ""
        } else {
            ""
        }
    }
}
