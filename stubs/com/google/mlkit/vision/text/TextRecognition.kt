/*
 * Stand-in for ML Kit text recognition (com.google.mlkit.vision.text): ML Kit's recognizer runs
 * native code built for Android and can't run on a JVM. This one hands the image to Tesseract
 * (tess4j, over Debian's libtesseract) with its English and French data, and gives the text back
 * as ML Kit does: blocks of lines, the whole text being the blocks one after the other.
 *
 * The image's pixels are read from the Bitmap (Bitmap.getPixels: real pixels need Robolectric's
 * native graphics mode), turned upright, and recognized on a background thread; the Task's
 * listeners run on the main thread. The system property cuisine.tessdata (else the environment
 * variable TESSDATA_PREFIX, else /usr/share/tesseract-ocr/5/tessdata) is the folder of the
 * language data. Tesseract runs on one thread (OMP_THREAD_LIMIT=1 unless set): its OpenMP worker
 * threads wait by spinning, which on a busy machine made one recognition take minutes.
 */
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.sun.jna.Library
import com.sun.jna.Native
import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel
import net.sourceforge.tess4j.Tesseract
import java.awt.image.BufferedImage
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.Executors

class TextRecognition private constructor() {
    companion object {
        @JvmStatic
        fun getClient(options: TextRecognizerOptions): TextRecognizer = TesseractTextRecognizer()
    }
}

interface TextRecognizer : Closeable {
    fun process(image: InputImage): Task<Text>
}

/** The recognized text: [textBlocks] in reading order, [text] all of them, a line each. */
class Text internal constructor(val text: String, val textBlocks: List<TextBlock>) {

    class TextBlock internal constructor(val text: String, val lines: List<Line>)

    class Line internal constructor(val text: String)
}

private class TesseractTextRecognizer : TextRecognizer {

    override fun process(image: InputImage): Task<Text> {
        val picture = upright(image)
        return Tasks.call(executor) {
            try {
                Engine().recognize(picture)
            } catch (e: LinkageError) {
                // No Tesseract library to load: a failed recognition, as the callers expect one.
                throw IOException("Tesseract can't be loaded: ${e.message}", e)
            }
        }
    }

    /** Each recognition makes its own engine: nothing is held between calls. */
    override fun close() {
    }

    /** The pixels on white (for transparent ones), turned by the image's rotation. */
    private fun upright(image: InputImage): BufferedImage {
        val bitmap = image.bitmap
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val turned = image.rotationDegrees % 180 != 0
        val result = BufferedImage(if (turned) h else w, if (turned) w else h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val p = pixels[y * w + x]
                val a = p ushr 24
                fun channel(shift: Int) = (((p shr shift) and 0xFF) * a + 255 * (255 - a)) / 255
                val rgb = (channel(16) shl 16) or (channel(8) shl 8) or channel(0)
                when (image.rotationDegrees) {
                    90 -> result.setRGB(h - 1 - y, x, rgb)
                    180 -> result.setRGB(w - 1 - x, h - 1 - y, rgb)
                    270 -> result.setRGB(y, w - 1 - x, rgb)
                    else -> result.setRGB(x, y, rgb)
                }
            }
        }
        return result
    }

    /** One recognition: tess4j's setup, then Tesseract's result iterator read line by line. */
    private class Engine : Tesseract() {
        init {
            oneThread
            setDatapath(System.getProperty("cuisine.tessdata") ?: System.getenv("TESSDATA_PREFIX") ?: "/usr/share/tesseract-ocr/5/tessdata")
            setLanguage("eng+fra")
        }

        fun recognize(picture: BufferedImage): Text {
            init()
            try {
                setVariables()
                setImage(picture, null)
                val api = getAPI()
                val handle = getHandle()
                if (api.TessBaseAPIRecognize(handle, null) != 0) throw IOException("Tesseract could not recognize the image")
                val blocks = ArrayList<MutableList<String>>()
                val results = api.TessBaseAPIGetIterator(handle)
                if (results != null) {
                    try {
                        val page = api.TessResultIteratorGetPageIterator(results)
                        do {
                            if (blocks.isEmpty() || api.TessPageIteratorIsAtBeginningOf(page, TessPageIteratorLevel.RIL_BLOCK) != 0) {
                                blocks.add(ArrayList())
                            }
                            val pointer = api.TessResultIteratorGetUTF8Text(results, TessPageIteratorLevel.RIL_TEXTLINE)
                            if (pointer != null) {
                                val line = pointer.getString(0, "UTF-8").trim()
                                api.TessDeleteText(pointer)
                                if (line.isNotEmpty()) blocks.last().add(line)
                            }
                        } while (api.TessPageIteratorNext(page, TessPageIteratorLevel.RIL_TEXTLINE) != 0)
                    } finally {
                        api.TessResultIteratorDelete(results)
                    }
                }
                val textBlocks = blocks.filter { it.isNotEmpty() }
                    .map { lines -> Text.TextBlock(lines.joinToString("\n"), lines.map { Text.Line(it) }) }
                return Text(textBlocks.joinToString("\n") { it.text }, textBlocks)
            } finally {
                dispose()
            }
        }
    }

    private interface C : Library {
        fun setenv(name: String, value: String, overwrite: Int): Int
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "text-recognition").apply { isDaemon = true } }

        /** Set before libtesseract (and its OpenMP runtime) is loaded, which reads it once. */
        private val oneThread by lazy { Native.load("c", C::class.java).setenv("OMP_THREAD_LIMIT", "1", 0) }
    }
}
