/*
 * Stand-in for ML Kit language identification (com.google.mlkit.nl.languageid): the package
 * registry here doesn't serve it. This one hands the text to language-detector (n-gram profiles
 * of about 70 languages) and answers the most likely language's code, or "und" when no language
 * reaches a probability of one half (an empty text, or too little of it). The work runs on a
 * background thread; the Task's listeners run on the main thread.
 */
package com.google.mlkit.nl.languageid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.optimaize.langdetect.LanguageDetector
import com.optimaize.langdetect.LanguageDetectorBuilder
import com.optimaize.langdetect.ngram.NgramExtractors
import com.optimaize.langdetect.profiles.LanguageProfileReader
import com.optimaize.langdetect.text.CommonTextObjectFactories
import java.io.Closeable
import java.util.concurrent.Executors

class LanguageIdentification private constructor() {
    companion object {
        @JvmStatic
        fun getClient(): LanguageIdentifier = DetectorLanguageIdentifier()
    }
}

interface LanguageIdentifier : Closeable {
    fun identifyLanguage(text: String): Task<String>
}

private class DetectorLanguageIdentifier : LanguageIdentifier {

    override fun identifyLanguage(text: String): Task<String> = Tasks.call(executor) {
        val best = detector.getProbabilities(textObjects.forText(text)).maxByOrNull { it.probability }
        if (best != null && best.probability >= 0.5) best.locale.language else "und"
    }

    /** The detector is shared by every client: nothing to release. */
    override fun close() {
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "language-identification").apply { isDaemon = true } }
        private val detector: LanguageDetector by lazy {
            LanguageDetectorBuilder.create(NgramExtractors.standard())
                .withProfiles(LanguageProfileReader().readAllBuiltIn())
                .build()
        }
        private val textObjects by lazy { CommonTextObjectFactories.forDetectingOnLargeText() }
    }
}
