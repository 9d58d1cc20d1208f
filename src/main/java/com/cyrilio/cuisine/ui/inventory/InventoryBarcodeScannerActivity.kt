/*
 * Shows a camera preview on a SurfaceView and decodes barcodes of every format from it. When a
 * barcode is found, it returns the first decoded value to the caller under the "barcode" extra
 * with RESULT_OK and finishes. initialiseDetectorsAndSources builds a new detector and camera
 * source, then registers a surface callback that starts the camera once the surface exists and
 * camera permission is granted, and asks for the permission otherwise. onPause releases and clears
 * the source, and onResume rebuilds it. The camera is started again by onResume while the surface
 * stays valid, or by onRequestPermissionsResult after a grant.
 */
package com.cyrilio.cuisine.ui.inventory

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceHolder
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.cyrilio.cuisine.R
import com.cyrilio.cuisine.databinding.ActivityBarcodeScannerBinding
import com.cyrilio.cuisine.ui.CuisineAppCompatActivity
import timber.log.Timber

class InventoryBarcodeScannerActivity : CuisineAppCompatActivity() {

    private lateinit var binding: ActivityBarcodeScannerBinding

    /**
     * Shared by the surface callback, the permission result and the lifecycle methods; it is null
     * between onPause and the next rebuild, so every use goes through a safe call.
     */
    private var cameraSource: CameraSource? = null

    private var barcodeDetector: BarcodeDetector? = null

    /**
     * Kept so a rebuild can remove the previous callback first; without that, each onResume would
     * add one more callback to the same holder.
     */
    private var surfaceCallback: SurfaceHolder.Callback? = null

    companion object {
        /**
         * Both permission requests in the surface callback use this code, and
         * onRequestPermissionsResult matches on it.
         */
        const val REQUEST_CAMERA_PERMISSION = 201
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBarcodeScannerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener {
            cameraSource?.release()
            onBackPressedDispatcher.onBackPressed()
        }
        initialiseDetectorsAndSources()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_CAMERA_PERMISSION -> {
                // Only the first result is checked because each request asks for CAMERA alone; an
                // empty array, as from a cancelled request, starts nothing.
                if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    try {
                        cameraSource?.start(binding.surfaceView.holder)
                    } catch (e: SecurityException) {
                        Timber.d(e.localizedMessage)
                    }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initialiseDetectorsAndSources() {
        // onCreate builds a source and the first onResume builds another, so this release frees
        // the one from onCreate before it is replaced.
        cameraSource?.release()
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.ALL_FORMATS).build()

        barcodeDetector?.let {
            // Asks for a 1920 by 1080 preview with autofocus; the detector is the one built just
            // above.
            cameraSource = CameraSource.Builder(this, it)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build()
        }

        surfaceCallback?.let { binding.surfaceView.holder.removeCallback(it) }
        surfaceCallback = object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                if (ContextCompat.checkSelfPermission(
                        this@InventoryBarcodeScannerActivity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Without permission nothing starts here; the camera is started later by
                    // onRequestPermissionsResult after a grant, or by onResume.
                    cameraSource?.start(binding.surfaceView.holder)
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showYesNoQuestion(
                        getString(R.string.warning),
                        getString(R.string.provideCameraRationale)
                    ) { accept ->
                        if (accept) {
                            ActivityCompat.requestPermissions(
                                this@InventoryBarcodeScannerActivity,
                                arrayOf(Manifest.permission.CAMERA),
                                REQUEST_CAMERA_PERMISSION
                            )
                        }
                    }
                } else {
                    ActivityCompat.requestPermissions(
                        this@InventoryBarcodeScannerActivity,
                        arrayOf(Manifest.permission.CAMERA),
                        REQUEST_CAMERA_PERMISSION
                    )
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            // Only stops the camera; releasing it is left to onPause.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource?.stop()
            }

        }
        surfaceCallback?.let { binding.surfaceView.holder.addCallback(it) }

        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
            }

            override fun receiveDetections(detectionsList: Detector.Detections<Barcode>) {
                val barcodes = detectionsList.detectedItems
                // Frames with no barcode are ignored so scanning continues; with several, only the
                // one at index 0 of the SparseArray is returned.
                if (barcodes.size() != 0) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("barcode", barcodes.valueAt(0).displayValue)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }

        })
    }


    override fun onPause() {
        super.onPause()
        supportActionBar?.hide()
        // Cleared after release so no later callback starts a released source before onResume
        // builds a new one.
        cameraSource?.release()
        cameraSource = null
    }

    override fun onResume() {
        super.onResume()
        supportActionBar?.hide()
        initialiseDetectorsAndSources()
        // A pause without stop (e.g. the permission prompt) keeps the surface, so surfaceCreated
        // will not fire again: start the new source here.
        if (binding.surfaceView.holder.surface?.isValid == true &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        ) {
            // Catches every exception, not just SecurityException, so a failed start is only
            // logged and the activity stays open.
            try {
                cameraSource?.start(binding.surfaceView.holder)
            } catch (e: Exception) {
                Timber.d(e.localizedMessage)
            }
        }
    }
}
