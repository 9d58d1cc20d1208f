/*
 * Fetches product data for a scanned barcode and passes it to the add/edit activity. The request
 * runs on the IO dispatcher, and each outcome switches to Main to dismiss the progress dialog
 * before touching the activity. An unsuccessful response, an empty body or any thrown exception
 * finishes the activity instead.
 */
package com.cyrilio.cuisine.ui.inventory

import androidx.appcompat.app.AlertDialog

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cyrilio.cuisine.services.barcodes.FoodItemApiClient

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

suspend fun InventoryAddEditActivity.getProductForBarcodeCoroutine(barcode: String, progressDialog: AlertDialog?) {
    try {
        withContext(Dispatchers.IO) {
            val service = FoodItemApiClient.apiService
            val response = service.getProductForBarcode(barcode)
            if (response.isSuccessful && response.body() != null) {
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    processScannedBarcode(barcode, response.body())
                }
            } else {
                Timber.d("Error getting product ${response.errorBody()}")
                withContext(Dispatchers.Main) {
                    progressDialog?.dismiss()
                    finish()
                }
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine ends as cancelled instead of being logged and
        // finishing the activity.
        if (e is CancellationException) throw e
        Timber.e(e)
        FirebaseCrashlytics.getInstance().recordException(e)
        withContext(Dispatchers.Main) {
            progressDialog?.dismiss()
            finish()
        }
    }
}
