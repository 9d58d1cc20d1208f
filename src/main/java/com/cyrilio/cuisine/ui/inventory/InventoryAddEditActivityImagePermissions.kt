/*
 * Builds a callback that requests the camera permission with the activity's request code when
 * given true, and does nothing on false.
 */
package com.cyrilio.cuisine.ui.inventory

import android.Manifest

import androidx.core.app.ActivityCompat

fun InventoryAddEditActivity.cameraPermissionResultHandler(): (Boolean) -> Unit {
    return { granted ->
        if (granted) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                InventoryAddEditActivity.REQUEST_CAMERA_PERMISSION)
        }
    }
}
