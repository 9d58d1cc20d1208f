/*
 * Opens the barcode scanner screen and turns its result into the scanned code string.
 */
package com.cyrilio.cuisine.ui.pantry

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.cyrilio.cuisine.ui.inventory.InventoryBarcodeScannerActivity

class BarcodeContract : ActivityResultContract<String, String>() {

    /**
     * The input string is ignored, so the scanner starts with no extras.
     */
    override fun createIntent(context: Context, input: String): Intent {
        return Intent(context, InventoryBarcodeScannerActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        // A non-OK result or a missing "barcode" extra gives an empty string, so the result is
        // never null.
        return if (resultCode != Activity.RESULT_OK) "" else intent?.getStringExtra("barcode") ?: ""
    }
}
