/*
 * Stand-in for ML Kit's Latin-script recognizer options (com.google.mlkit.vision.text.latin): ML
 * Kit's recognizer runs native code built for Android and can't run on a JVM (see
 * ../TextRecognition.kt). Tesseract reads English and French here.
 */
package com.google.mlkit.vision.text.latin

class TextRecognizerOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
