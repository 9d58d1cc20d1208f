/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common): ML Kit's recognizers run
 * native code built for Android and can't run on a JVM (see ../text/TextRecognition.kt). An image
 * to recognize: a Bitmap and the clockwise rotation that makes it upright.
 */
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(internal val bitmap: Bitmap, internal val rotationDegrees: Int) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            require(rotationDegrees % 90 == 0) { "Invalid rotation: only 0, 90, 180 and 270 are supported" }
            return InputImage(bitmap, (rotationDegrees % 360 + 360) % 360)
        }
    }
}
