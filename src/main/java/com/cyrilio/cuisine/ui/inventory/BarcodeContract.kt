/*
 * Launches the barcode scanner screen and returns the scanned barcode string, or an empty string
 * when the result is not OK or has no barcode.
 */
package com.cyrilio.cuisine.ui.inventory

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

class BarcodeContract : ActivityResultContract<String, String>() {
    /**
     * The input string is ignored; the intent only names the scanner activity.
     */
    override fun createIntent(context: Context, input: String): Intent {
        return Intent(context, InventoryBarcodeScannerActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        return if (resultCode == Activity.RESULT_OK) {
            intent?.getStringExtra("barcode") ?: ""
        } else {
            ""
        }
    }

}
